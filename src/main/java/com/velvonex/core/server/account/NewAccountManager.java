/*
 * Turns account actions into flat string maps and sends them through the AccountHttpHelper
 * singleton, which posts them with isSign true. register and forgetPassword hash the plain
 * password with AccountManager.md5Password before sending, while registerByPassword expects a hash
 * already. Login, bind checks and password reset are static; the other calls need an instance,
 * though none of them reads instance state.
 */
package com.velvonex.core.server.account;

import android.content.Context;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.httpServer.AccountHttpHelper;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册、手机验证码、绑定手机与找回密码
 */
public class NewAccountManager {

    public static void login(Context context, UserInfo userInfo, int type, UnionCallBack<LoginResponse> callBack) {
        // Delegates unchanged to the LoginManager singleton.
        LoginManager.getInstance().login(context, userInfo, type, callBack);
    }

    public static void checkBindTel(String account, String token, UnionCallBack<Boolean> callBack) {
        AccountHttpHelper.getInstance().checkBindTel(
                params("union_user_account", account, "auto_login_token", token), callBack);
    }

    public static void bindTel(String account, String tel, String sms, String token, UnionCallBack callBack) {
        AccountHttpHelper.getInstance().bindTel(params("union_user_account", account, "phone", tel,
                "verify_code", sms, "auto_login_token", token), callBack);
    }

    public static void forgetPassword(String phone, String password, String sms, UnionCallBack callBack) {
        AccountHttpHelper.getInstance().forgetPassword(params("phone", phone,
                "union_password", AccountManager.md5Password(password), "verify_code", sms), callBack);
    }

    public void getRegisterInfo(UnionCallBack<UserInfo> callBack) {
        // Sends an empty parameter map.
        AccountHttpHelper.getInstance().getRegisterInfo(params(), callBack);
    }

    public void register(String account, String password, String isRandomAccount, String isFirstIn,
                         UnionCallBack callBack) {
        AccountHttpHelper.getInstance().register(params("union_user_account", account,
                "union_password", AccountManager.md5Password(password),
                "is_random_account", isRandomAccount, "is_first_in", isFirstIn), callBack);
    }

    public void verifyPhoneDuplicate(String phone, UnionCallBack<Boolean> callBack) {
        AccountHttpHelper.getInstance().verifyPhoneDuplicate(params("phone", phone), callBack);
    }

    public void sendVerifyCode(String phone, String smsType, UnionCallBack callBack) {
        AccountHttpHelper.getInstance().sendVerifyCode(params("phone", phone, "sms_type", smsType), callBack);
    }

    public void registerOrLoginByVerifyCode(String phone, String code, String isFirstIn, String pageTag,
                                            UnionCallBack<LoginResponse> callBack) {
        AccountHttpHelper.getInstance().registerOrLoginByVerifyCode(params("phone", phone, "verify_code", code,
                "is_first_in", isFirstIn, "page_tag", pageTag), callBack);
    }

    /**
     * md5Password is sent exactly as given, so the caller must hash it first, unlike register,
     * which hashes here.
     */
    public void registerByPassword(String phone, String md5Password, String isFirstIn, String pageTag,
                                   UnionCallBack<LoginResponse> callBack) {
        AccountHttpHelper.getInstance().registerByPassword(params("phone", phone, "union_password", md5Password,
                "is_first_in", isFirstIn, "page_tag", pageTag), callBack);
    }

    /**
     * Takes alternating keys and values, e.g. ("phone","123","sms_type","1") gives {phone=123,
     * sms_type=1}. An odd count throws ArrayIndexOutOfBoundsException at the last key, and a
     * repeated key keeps its last value.
     */
    private static Map<String, Object> params(String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }
}
