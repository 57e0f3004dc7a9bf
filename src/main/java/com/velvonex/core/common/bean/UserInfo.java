/*
 * Holds one locally stored account: the account name, password and auto-login token, plus
 * first-in, auto and page-tag markers kept as strings. The account login screen's saved-account
 * list returns one instance per row.
 */
package com.velvonex.core.common.bean;

public class UserInfo {
    /**
     * TRUE and FALSE are the strings "1" and "0", and the two page constants are "login" and
     * "register"; the setters accept any string, so nothing here keeps isFirstIn, isAuto or
     * pageTag within these values.
     */
    public static final String TRUE = "1";
    public static final String FALSE = "0";
    public static final String IS_FROM_PAGE_LOGIN = "login";
    public static final String IS_FROM_PAGE_REGISTER = "register";

    /**
     * These three start as empty strings, so reading them before any set never yields null;
     * isFirstIn, isAuto and pageTag do start null.
     */
    private String userAccount = "";
    private String password = "";
    private String autoToken = "";
    private String isFirstIn;
    private String isAuto;
    private String pageTag;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAutoToken() {
        return autoToken;
    }

    public void setAutoToken(String autoToken) {
        this.autoToken = autoToken;
    }

    public String getIsFirstIn() {
        return isFirstIn;
    }

    public void setIsFirstIn(String isFirstIn) {
        this.isFirstIn = isFirstIn;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }

    public String getPageTag() {
        return pageTag;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }
}
