/*
 * Holds a login result: the authorize code, the auto-login token, the union account and the
 * display name, each with a getter and a setter. UnionLogin reads the auto-login token to store it
 * for the current account.
 */
package com.velvonex.core.server.login;

public class LoginResponse {
    private String authorizeCode;
    private String autoLoginToken;
    private String unionUserAccount;
    private String userShowName;

    public String getAuthorizeCode() {
        return authorizeCode;
    }

    public void setAuthorizeCode(String authorizeCode) {
        this.authorizeCode = authorizeCode;
    }

    public String getUnionUserAccount() {
        return unionUserAccount;
    }

    public void setUnionUserAccount(String unionUserAccount) {
        this.unionUserAccount = unionUserAccount;
    }

    public String getUserShowName() {
        return userShowName;
    }

    public void setUserShowName(String userShowName) {
        this.userShowName = userShowName;
    }

    public String getAutoLoginToken() {
        return autoLoginToken;
    }

    public void setAutoLoginToken(String autoLoginToken) {
        this.autoLoginToken = autoLoginToken;
    }
}
