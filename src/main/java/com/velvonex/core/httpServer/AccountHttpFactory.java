/*
 * Returns the shared AccountHttpHelper singleton.
 */
package com.velvonex.core.httpServer;

public class AccountHttpFactory {

    public static AccountHttpHelper createAccountHelper() {
        return AccountHttpHelper.getInstance();
    }
}
