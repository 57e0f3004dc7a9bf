/*
 * Runs the account login and keeps local storage in step with it. It settles the password in
 * userInfo, empties the stored password when remembering is off, posts the credentials and flags
 * to the account HTTP helper, and on the asynchronous result updates UserDao. userInfo is changed
 * along the way (password, then auto token), and the same object is read again in the callbacks.
 */
package com.velvonex.core.server.login;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.httpServer.AccountHttpFactory;
import com.velvonex.core.interfaces.ILogin;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class UnionLogin implements ILogin {

    @Override
    public void login(final Context context, final UserInfo userInfo,
                      final UnionCallBack<LoginResponse> unionCallBack) {
        final UserDao userDao = UserDao.getInstance(context);

        // If the password equals the escaped literal, the saved password for this account is
        // loaded instead. Otherwise a non-empty password whose length is not 32 is replaced by
        // AccountManager.md5Password, and an empty or 32-character value is sent unchanged; for
        // example, a typed 6-character password is hashed.
        if (userInfo.getPassword().equals("\u2605\u2605\u2605\u2605\u2605\u2605")) {
            userInfo.setPassword(userDao.findPassword(userInfo.getUserAccount()));
        } else if (!TextUtils.isEmpty(userInfo.getPassword())
                && userInfo.getPassword().length() != 32) {
            userInfo.setPassword(
                    AccountManager.md5Password(userInfo.getPassword()));
        }
        // This runs before the request, so with remembering off the stored password is emptied
        // even if the login then fails.
        if (!PreferenceUtil.getBoolean(context.getApplicationContext(), "is_remember_password")) {
            clearPassword(context, userInfo);
        }
        Map<String, Object> params = new HashMap<>();
        params.put("union_password", userInfo.getPassword());
        params.put("union_user_account", userInfo.getUserAccount());
        params.put("scope", "1");
        params.put("is_first_in", userInfo.getIsFirstIn());
        params.put("is_auto", userInfo.getIsAuto());
        params.put("page_tag", userInfo.getPageTag());
        params.put("auto_login_token", userInfo.getAutoToken());
        // In onSuccess the caller's callback runs before the token and password are stored, so it
        // still sees the old stored values.
        AccountHttpFactory.createAccountHelper().login(
                params,
                new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        unionCallBack.onSuccess(response);
                        // The new token goes into userInfo first, so savePassword below writes it
                        // next to the password.
                        userInfo.setAutoToken(response.getAutoLoginToken());
                        update(context, UserDao.CUR_ACCOUNT, userInfo.getUserAccount(), response.getAutoLoginToken());
                        if (PreferenceUtil.getBoolean(context.getApplicationContext(), "is_remember_password")) {
                            savePassword(context, userInfo);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure, the CUR_ACCOUNT row is rewritten with the token userInfo
                        // already held.
                        userDao.update(UserDao.CUR_ACCOUNT, userInfo.getUserAccount(), userInfo.getAutoToken());
                        unionCallBack.onFailure(error);
                    }
                }
        );
    }

    /**
     * Updates the row for flag if it exists, otherwise adds it.
     */
    private void update(Context context, String flag, String userAccount, String autoToken) {
        UserDao userDao = UserDao.getInstance(context);
        if (userDao.findUserAccount(flag)) {
            userDao.update(flag, userAccount, autoToken);
        } else {
            userDao.add(flag, userAccount, autoToken);
        }
    }

    /**
     * Updates or adds the row keyed by the account name, storing the sent (possibly hashed)
     * password and the auto token.
     */
    private void savePassword(Context context, UserInfo userInfo) {
        String account = userInfo.getUserAccount();
        String password = userInfo.getPassword();
        String autoToken = userInfo.getAutoToken();
        UserDao userDao = UserDao.getInstance(context);
        if (userDao.findUserAccount(account)) {
            userDao.update(account, password, autoToken);// 保存已登录用户密码
        } else {
            userDao.add(account, password, autoToken);
        }
    }

    /**
     * An existing row gets an empty password; a new row is added with an empty password and the
     * current auto token.
     */
    private void clearPassword(Context context, UserInfo userInfo) {
        String account = userInfo.getUserAccount();
        String password = "";
        UserDao userDao = UserDao.getInstance(context);
        if (userDao.findUserAccount(account)) {
            userDao.update(account, password);
        } else {
            userDao.add(account, password, userInfo.getAutoToken());
        }
    }
}
