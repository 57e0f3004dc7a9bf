/*
 * Starts a login and handles its outcome in the UI. login stores the calling Activity in a static
 * soft reference, picks an ILogin through LoginFactory and passes the caller's callback straight
 * on. LoginInnerCallback wraps a caller callback and uses that stored Activity to set the is_login
 * flag, show toasts and hide the progress dialog; on success it also sends event 505 through
 * ObserverManager. saveAccount and isFirstIn read and write the current-account record through
 * UserDao.
 */
package com.velvonex.core.server.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.ILogin;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.ref.SoftReference;

public class LoginManager {

    public static final String LOGIN_ON_BACK_PRESSED = "onBackPressed";

    private static LoginManager mInstance;
    /**
     * Shared by every LoginInnerCallback; because it is a soft reference, get() can return null
     * once the Activity is reclaimed.
     */
    private static SoftReference<Activity> mActivity;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    /**
     * context is cast to Activity, so any other Context type throws ClassCastException here,
     * before a login is attempted.
     */
    public void login(Context context, UserInfo userInfo, int type, UnionCallBack<LoginResponse> callBack) {
        LogUtil.d("LoginManager login, platform is = " + type);
        mActivity = new SoftReference<>((Activity) context);
        ILogin loginInstance = LoginFactory.getLoginInstance(type);
        loginInstance.login(context, userInfo, callBack);
    }

    public void setActivity(Activity activity) {
        mActivity = new SoftReference<>(activity);
    }


    /**
     * Does nothing unless is_remember_password is set; then it updates or adds the CUR_ACCOUNT row
     * with the account and token and stores the password through UserDao.savePassword.
     */
    public static void saveAccount(Context context,
                                   String account, String passwrod, String token) {
        if (PreferenceUtil.getBoolean(context.getApplicationContext(), "is_remember_password")) {
            UserDao userDao = UserDao.getInstance(context);
            if (userDao.findUserAccount(UserDao.CUR_ACCOUNT)) {
                userDao.update(UserDao.CUR_ACCOUNT, account, token);
            } else {
                userDao.add(UserDao.CUR_ACCOUNT, account, token);
            }
            userDao.savePassword(context, passwrod, token, account);
        }
    }

    /**
     * Returns true when the password stored for CUR_ACCOUNT is null or empty.
     */
    public static boolean isFirstIn(Context context) {
        UserDao userDao = UserDao.getInstance(context);
        String password = userDao.findPassword(UserDao.CUR_ACCOUNT);
        return TextUtils.isEmpty(password);
    }

    /**
     * An inner class, so each instance is created from a LoginManager, for example
     * getInstance().new LoginInnerCallback(cb).
     */
    public class LoginInnerCallback implements UnionCallBack<LoginResponse> {
        private UnionCallBack unionCallBack;

        public LoginInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(LoginResponse response) {
            LogUtil.d("LoginInnerCallback onSuccess");
            // UI steps are skipped when no Activity is held, but the caller's callback and the
            // broadcast below still run.
            if (mActivity != null && mActivity.get() != null) {
                PreferenceUtil.putBoolean(mActivity.get().getApplicationContext(), "is_login", true);
                UiUtil.showShortToast(mActivity.get(), "\u767b\u5f55\u6210\u529f\uff5e");
                UiUtil.hideProgressDialog(mActivity.get());
            }
            unionCallBack.onSuccess(response);
            // The message carries the soft reference itself, not the Activity.
            ObserverManager.getInstance().notifyObservers(
                    new EventMessage(505, mActivity));
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LoginInnerCallback onFailure : " + msg);
            // A back-press failure goes to the caller unchanged; any other failure only hides the
            // dialog and shows a toast on the UI thread, and the caller's callback is not called.
            if (msg.equals(LOGIN_ON_BACK_PRESSED)) {
                unionCallBack.onFailure(msg);
            } else {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.hideProgressDialog(mActivity.get());
                        UiUtil.showShortToast(mActivity.get(), "\u767b\u5f55\u5931\u8d25:" + msg);
                    }
                });
            }

        }
    }
}
