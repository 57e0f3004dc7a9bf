/*
 * Drives the one-key and SMS registration screens for whichever view owns it. getRegisterInfo
 * fetches a generated account and password and keeps the account in a static field, so a later
 * register call can report whether the user kept it. register branches on the host activity's
 * class name: the one-key path registers and then logs in through LoginPresent, and the SMS path
 * first checks for a duplicate phone number before calling toRegisterByVerifyCode. That call
 * either opens the set-password screen, whose result comes back through onActivityResult, or
 * finishes login directly. Each request shows a progress dialog, and each of its callbacks hides
 * it.
 */
package com.velvonex.darkhorse_ui.present;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_ui.activity.LoginSucActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.SetPwdActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.darkhorse_ui.view.AccountDupDialog;

public class RegisterPresent
{
    /**
     * Static, so it is shared by all presenters: set true only when getRegisterInfo succeeds and
     * false when it fails.
     */
    public static boolean IS_ONE_KEY_REGISTER = false;//区别是否是一键注册
    /**
     * Passed to SetPwdActivity.enter and matched again in onActivityResult, so both must use this
     * same constant.
     */
    private final static int REQUEST_CODE_SET_PASSWORD = Integer.MAX_VALUE - 1;
    /**
     * Static, so the generated account outlives this presenter; register compares the submitted
     * account against it.
     */
    private static String sRandomAccount = "";

    private NewAccountManager mAccountManager;

    private IRegisterView mRegisterView;
    final Activity mActivity;

    /**
     * The activity is read from the view once here and reused for every dialog, toast and launch,
     * so the view must already have its activity when constructed.
     */
    public RegisterPresent(IRegisterView registerView)
    {
        mRegisterView = registerView;
        mAccountManager = new NewAccountManager();
        mActivity = mRegisterView.getActivity();
    }

    public void getRegisterInfo()
    {
        //请求注册信息，自动获取一个账号和对应密码
        UiUtil.showProgressDialog(mActivity);
        mAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>()
        {
            @Override
            public void onSuccess(UserInfo userInfo)
            {
                IS_ONE_KEY_REGISTER = true;
                UiUtil.hideProgressDialog(mActivity);
                // Remembering the generated account lets register tell an untouched generated
                // account from one the user edited.
                sRandomAccount = userInfo.getUserAccount();
                mRegisterView.setAccount(userInfo.getUserAccount());
                mRegisterView.setPassword(userInfo.getPassword());
                VariableStatusCache.getInstance().setAutoAccount(false);
            }

            @Override
            public void onFailure(String msg)
            {
                IS_ONE_KEY_REGISTER = false;
                UiUtil.hideProgressDialog(mActivity);
                // No account was filled in, so the clear icon is hidden.
                mRegisterView.hideIvClear();
            }
        });
    }

    public void register(final String account, final String password)
    {
        UiUtil.showProgressDialog(mActivity);
        // Computed once and passed to the manager as the UserInfo.TRUE or UserInfo.FALSE string,
        // not as a boolean.
        String isFirstIn = LoginPresent.isFirstIn(mActivity) ? UserInfo.TRUE : UserInfo.FALSE;
        String className = mActivity.getLocalClassName();
        LogUtil.d("mActivity = " + className);
        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName()))
        {
            String isRandomAccount = "";
            // Example: generated "abc123" submitted unchanged gives TRUE, and an edit to "abc124"
            // gives FALSE; if getRegisterInfo never succeeded, sRandomAccount is "" and any
            // non-empty account gives FALSE.
            if (sRandomAccount.equals(account))
            {
                isRandomAccount = UserInfo.TRUE;
            } else
            {
                isRandomAccount = UserInfo.FALSE;
            }
            mAccountManager.register(account, password, isRandomAccount, isFirstIn,
                    new UnionCallBack() {
                        @Override
                        public void onSuccess(Object o) {
                            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountregister_in_success", mActivity));
                            UiUtil.hideProgressDialog(mActivity);
                            // Registration alone does not sign in, so the same credentials are
                            // logged in at once through a new LoginPresent tagged as coming from
                            // the register page.
                            LoginPresent loginPresent = new LoginPresent(mRegisterView);
                            loginPresent.login(account, password, 1, UserInfo.IS_FROM_PAGE_REGISTER);
                        }

                        @Override
                        public void onFailure(String msg) {
                            UiUtil.hideProgressDialog(mActivity);
                            UiUtil.showShortToastOnUiThread(mActivity, msg);
                        }
                    });
        } else if (mActivity.getLocalClassName().equals(SmsRegisterActivity.class.getName()))
        {
            //检测是否存在该手机账号，再判断登录还是注册
            mAccountManager.verifyPhoneDuplicate(account, new UnionCallBack<Boolean>() {
                @Override
                public void onSuccess(Boolean isDuplicate) {
                    // A new number registers straight away; for a known number the progress dialog
                    // is hidden while the confirm dialog is up and shown again on confirm, because
                    // toRegisterByVerifyCode hides it in both of its callbacks.
                    if (!isDuplicate) {
                        toRegisterByVerifyCode(account, password, isFirstIn);
                    } else {
                        //注册的账号存在
                        UiUtil.hideProgressDialog(mActivity);
                        AccountDupDialog.showAccountDupDialog(mActivity, account, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiUtil.showProgressDialog(mActivity);
                                toRegisterByVerifyCode(account, password, isFirstIn);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(String msg) {
                    UiUtil.hideProgressDialog(mActivity);
                    UiUtil.showShortToastOnUiThread(mActivity, msg);
                }
            });
        }
    }

    /**
     * Expects the caller to have shown the progress dialog; the server's authorize code decides
     * whether this was a new registration or a login.
     */
    void toRegisterByVerifyCode(final String account, final String password, String isFirstIn) {
        mAccountManager.registerOrLoginByVerifyCode(account, password, isFirstIn, UserInfo.IS_FROM_PAGE_REGISTER, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                UiUtil.hideProgressDialog(mActivity);
                String authorizeCode = loginResponse.getAuthorizeCode();
                if (TextUtils.isEmpty(authorizeCode)) {
                    //1.注册新账号 进入设置密码
                    SetPwdActivity.enter(mActivity, account, UserInfo.IS_FROM_PAGE_REGISTER, REQUEST_CODE_SET_PASSWORD);
                } else {
                    //2、账号已注册，手机验证码登录成功，进入登录成功页面
                    LogUtil.d("UnionSDK login onSuccess");
                    // The activity is set on LoginManager before the inner login callback fires,
                    // the account is saved with an empty password plus the auto-login token, and
                    // only then is this screen replaced by the success page.
                    LoginManager.getInstance().setActivity(mActivity);
                    UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                    LoginManager.saveAccount(mActivity, loginResponse.getUnionUserAccount(), "", loginResponse.getAutoLoginToken());
                    mRegisterView.finishActivity();
                    LoginSucActivity.enter(mActivity, account);
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mActivity);
                UiUtil.showShortToastOnUiThread(mActivity, msg);
            }
        });
    }

    /**
     * The host activity must forward its results here; only an OK result for the set-password
     * request code closes the screen, and any other result leaves it open.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_SET_PASSWORD && resultCode == Activity.RESULT_OK)
        {
            mActivity.finish();
        }
    }

}
