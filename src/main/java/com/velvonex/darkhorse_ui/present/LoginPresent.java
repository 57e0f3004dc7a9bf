/*
 * Turns a login request from an IInputView into either a LoginManager login or a register-or-login
 * by verify code, chosen by the screen's class name. On success, the LoginResponse goes to
 * UnionSDK.sLoginInnerCallback, then the screen closes and the success view shows. If a
 * verify-code login returns no authorize code, the set-password screen opens instead, and a
 * RESULT_OK from that screen later closes this one through onActivityResult.
 */
package com.velvonex.darkhorse_ui.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_ui.activity.SetPwdActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;

public class LoginPresent {

    /**
     * Matched in onActivityResult to recognise the return from the set-password screen.
     */
    private final static int REQUEST_CODE_SET_PASSWORD = Integer.MAX_VALUE - 1;

    private final IInputView mView;
    private final Activity mActivity;

    public LoginPresent(IInputView view) {
        mView = view;
        // Cached once, so getActivity must already return the host screen when the presenter is
        // constructed.
        mActivity = view.getActivity();
    }

    public static boolean isFirstIn(Context context) {
        return LoginManager.isFirstIn(context);
    }

    public void login(String account, String password, int type, String pageTag) {
        // First-run state is sent as the UserInfo TRUE or FALSE string constants, not as a
        // boolean.
        String isFirstIn = isFirstIn(mActivity) ? UserInfo.TRUE : UserInfo.FALSE;
        // The verify-code path runs only when the host's getLocalClassName equals
        // SmsLoginActivity's full class name. Otherwise the account and password path runs.
        if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            smsLogin(account, password, isFirstIn, pageTag);
        } else {
            accountLogin(account, password, type, isFirstIn, pageTag);
        }
    }

    private void accountLogin(String account, String password, int type, String isFirstIn, String pageTag) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        userInfo.setIsFirstIn(isFirstIn);
        userInfo.setIsAuto(UserInfo.FALSE);
        userInfo.setPageTag(pageTag);
        LoginManager.getInstance().login(mActivity, userInfo, type, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse response) {
                LogUtil.d("UnionSDK login onSuccess");
                // The game callback runs before the screen closes, and then the success view
                // receives the display name.
                UiUtil.hideProgressDialog(mActivity);
                UnionSDK.sLoginInnerCallback.onSuccess(response);
                mView.finishActivity();
                mView.showLoginSuccessView(response.getUserShowName());
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mActivity);
                // LoginInnerCallback 会提示失败原因
                UnionSDK.sLoginInnerCallback.onFailure(msg);
            }
        });
    }

    /**
     * On this path, the account argument carries the phone number and the password argument
     * carries the verify code.
     */
    private void smsLogin(final String phone, String code, String isFirstIn, String pageTag) {
        new NewAccountManager().registerOrLoginByVerifyCode(phone, code, isFirstIn, pageTag,
                new UnionCallBack<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse response) {
                        UiUtil.hideProgressDialog(mActivity);
                        // In the no-password branch this screen stays open. It closes only when
                        // onActivityResult sees RESULT_OK from the set-password screen.
                        if (TextUtils.isEmpty(response.getAuthorizeCode())) {
                            // 手机号帐号还没有密码: 先设置密码
                            SetPwdActivity.enter(mActivity, phone, UserInfo.IS_FROM_PAGE_LOGIN,
                                    REQUEST_CODE_SET_PASSWORD);
                        } else {
                            LogUtil.d("UnionSDK login onSuccess");
                            // This path registers the Activity with LoginManager itself and saves
                            // the account with an empty password and the auto-login token.
                            LoginManager.getInstance().setActivity(mActivity);
                            UnionSDK.sLoginInnerCallback.onSuccess(response);
                            LoginManager.saveAccount(mActivity, response.getUnionUserAccount(), "",
                                    response.getAutoLoginToken());
                            mView.finishActivity();
                            mView.showLoginSuccessView(response.getUserShowName());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(mActivity);
                        // Unlike account login, failures here are only shown as a toast and are
                        // not sent to sLoginInnerCallback.
                        UiUtil.showShortToast(mActivity, msg);
                    }
                });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled results are ignored, so the login screen stays open.
        if (requestCode == REQUEST_CODE_SET_PASSWORD && resultCode == Activity.RESULT_OK) {
            mView.finishActivity();
        }
    }
}
