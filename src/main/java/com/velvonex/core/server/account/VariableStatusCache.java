/*
 * Holds login and register form inputs in one process-wide singleton so they survive moves between
 * those screens. Every field is a plain getter and setter pair. clear restores the defaults, and
 * the constructor calls it, so a new cache starts in the same state as a cleared one. Nothing here
 * is persisted or synchronized.
 */
package com.velvonex.core.server.account;

/**
 * 登录、注册页面之间切换时保留的输入
 */
public class VariableStatusCache {
    private static VariableStatusCache sInstance;

    private String loginAccount;
    private String loginPsd;
    private boolean loginPsdShowed;
    private boolean canShowPsd;
    private String registerAccount;
    private String registerPsd;
    private boolean registerPsdShowed;
    private boolean portrolCheck;
    private boolean autoAccount;
    private String phoneLoginNum;
    private String phoneLoginSms;
    private String phoneRegisterNum;
    private String phoneRegisterSms;
    private boolean smsPortrolCheck;

    private VariableStatusCache() {
        // Running clear here means no string field ever starts null.
        clear();
    }

    /**
     * Created on first use; every later caller gets the same object, so values set on one screen
     * are seen on the next until clear runs.
     */
    public static VariableStatusCache getInstance() {
        if (sInstance == null) {
            sInstance = new VariableStatusCache();
        }
        return sInstance;
    }

    /**
     * Resets every string to empty and every flag to true except loginPsdShowed, which becomes
     * false; note that registerPsdShowed and canShowPsd start true.
     */
    public void clear() {
        loginAccount = "";
        loginPsd = "";
        loginPsdShowed = false;
        canShowPsd = true;
        registerAccount = "";
        registerPsd = "";
        registerPsdShowed = true;
        portrolCheck = true;
        autoAccount = true;
        phoneLoginNum = "";
        phoneLoginSms = "";
        phoneRegisterNum = "";
        phoneRegisterSms = "";
        smsPortrolCheck = true;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginPsd() {
        return loginPsd;
    }

    public void setLoginPsd(String loginPsd) {
        this.loginPsd = loginPsd;
    }

    public boolean isLoginPsdShowed() {
        return loginPsdShowed;
    }

    public void setLoginPsdShowed(boolean loginPsdShowed) {
        this.loginPsdShowed = loginPsdShowed;
    }

    public boolean canShowPsd() {
        return canShowPsd;
    }

    public void setCanShowPsd(boolean canShowPsd) {
        this.canShowPsd = canShowPsd;
    }

    public String getRegisterAccount() {
        return registerAccount;
    }

    public void setRegisterAccount(String registerAccount) {
        this.registerAccount = registerAccount;
    }

    public String getRegisterPsd() {
        return registerPsd;
    }

    public void setRegisterPsd(String registerPsd) {
        this.registerPsd = registerPsd;
    }

    public boolean isRegisterPsdShowed() {
        return registerPsdShowed;
    }

    public void setRegisterPsdShowed(boolean registerPsdShowed) {
        this.registerPsdShowed = registerPsdShowed;
    }

    public boolean isPortrolCheck() {
        return portrolCheck;
    }

    public void setPortrolCheck(boolean portrolCheck) {
        this.portrolCheck = portrolCheck;
    }

    /**
     * Named get rather than is, unlike the other boolean getters here.
     */
    public boolean getAutoAccount() {
        return autoAccount;
    }

    public void setAutoAccount(boolean autoAccount) {
        this.autoAccount = autoAccount;
    }

    public String getPhoneLoginNum() {
        return phoneLoginNum;
    }

    public void setPhoneLoginNum(String phoneLoginNum) {
        this.phoneLoginNum = phoneLoginNum;
    }

    public String getPhoneLoginSms() {
        return phoneLoginSms;
    }

    public void setPhoneLoginSms(String phoneLoginSms) {
        this.phoneLoginSms = phoneLoginSms;
    }

    public String getPhoneRegisterNum() {
        return phoneRegisterNum;
    }

    public void setPhoneRegisterNum(String phoneRegisterNum) {
        this.phoneRegisterNum = phoneRegisterNum;
    }

    public String getPhoneRegisterSms() {
        return phoneRegisterSms;
    }

    public void setPhoneRegisterSms(String phoneRegisterSms) {
        this.phoneRegisterSms = phoneRegisterSms;
    }

    public boolean isSmsPortrolCheck() {
        return smsPortrolCheck;
    }

    public void setSmsPortrolCheck(boolean smsPortrolCheck) {
        this.smsPortrolCheck = smsPortrolCheck;
    }
}
