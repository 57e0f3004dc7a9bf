/*
 * Maps each account action to a POST path under the configured server URL and turns the server's
 * content object into the callback's result type. Every call goes through HttpHelper.post with
 * isSign set to true. Actions that return no data use a parser that returns null, so their
 * onSuccess receives null.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帐号相关的请求, 参数在此加上公共参数和签名
 */
public class AccountHttpHelper {
    private static AccountHttpHelper sInstance;

    private AccountHttpHelper() {
    }

    public static AccountHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new AccountHttpHelper();
        }
        return sInstance;
    }

    public void activate(Map<String, Object> params, UnionCallBack callBack) {
        HttpHelper.post("/v1/activate", params, true, answer -> null, callBack);
    }

    public void login(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        HttpHelper.post("/v1/login", params, true, AccountHttpHelper::toLoginResponse, callBack);
    }

    public void getRegisterInfo(Map<String, Object> params, UnionCallBack<UserInfo> callBack) {
        // Both union_user_account and union_password are required; getString throws on a missing
        // key, and HttpHelper reports that as a parse failure.
        HttpHelper.post("/v1/getRegisterInfo", params, true, answer -> {
            JSONObject content = answer.getJSONObject("content");
            UserInfo userInfo = new UserInfo();
            userInfo.setUserAccount(content.getString("union_user_account"));
            userInfo.setPassword(content.getString("union_password"));
            return userInfo;
        }, callBack);
    }

    public void register(Map<String, Object> params, UnionCallBack callBack) {
        HttpHelper.post("/v1/register", params, true, answer -> null, callBack);
    }

    public void verifyPhoneDuplicate(Map<String, Object> params, UnionCallBack<Boolean> callBack) {
        // is_duplicate must be present and boolean; otherwise the call fails as a parse error.
        HttpHelper.post("/v1/verifyPhoneDuplicate", params, true,
                answer -> answer.getJSONObject("content").getBoolean("is_duplicate"), callBack);
    }

    public void sendVerifyCode(Map<String, Object> params, UnionCallBack callBack) {
        HttpHelper.post("/v1/sendVerifyCode", params, true, answer -> null, callBack);
    }

    public void registerOrLoginByVerifyCode(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        HttpHelper.post("/v1/registerOrLoginByVerifyCode", params, true, AccountHttpHelper::toLoginResponse, callBack);
    }

    public void registerByPassword(Map<String, Object> params, UnionCallBack<LoginResponse> callBack) {
        HttpHelper.post("/v1/registerByPassword", params, true, AccountHttpHelper::toLoginResponse, callBack);
    }

    public void checkBindTel(Map<String, Object> params, UnionCallBack<Boolean> callBack) {
        // need_bind must be present and boolean; otherwise the call fails as a parse error.
        HttpHelper.post("/v1/checkBindTel", params, true,
                answer -> answer.getJSONObject("content").getBoolean("need_bind"), callBack);
    }

    public void bindTel(Map<String, Object> params, UnionCallBack callBack) {
        HttpHelper.post("/v1/bindTel", params, true, answer -> null, callBack);
    }

    public void forgetPassword(Map<String, Object> params, UnionCallBack callBack) {
        HttpHelper.post("/v1/forgetPassword", params, true, answer -> null, callBack);
    }

    /**
     * Shared by login, verify-code login and password registration. Only union_user_account is
     * mandatory; the other fields default to empty strings. For example, content
     * {"union_user_account":"u1"} yields account u1 with an empty authorize code, token and show
     * name.
     */
    private static LoginResponse toLoginResponse(JSONObject answer) throws JSONException {
        JSONObject content = answer.getJSONObject("content");
        LoginResponse response = new LoginResponse();
        response.setAuthorizeCode(content.optString("authorize_code"));
        response.setAutoLoginToken(content.optString("auto_login_token"));
        response.setUnionUserAccount(content.getString("union_user_account"));
        response.setUserShowName(content.optString("user_show_name"));
        return response;
    }
}
