/*
 * Maps a login type to an ILogin; every type, 1 or any other, gets a new UnionLogin.
 */
package com.velvonex.core.server.login;

import com.velvonex.core.interfaces.ILogin;

class LoginFactory {

    static ILogin getLoginInstance(int type) {
        switch (type) {
            case 1:
                return  new UnionLogin();
            default:
                return new UnionLogin();
        }
    }
}
