/*
 * Shows a short banner with the saved account and then logs that account in automatically. The
 * slide-in animation starts a delayed runnable, that runnable starts the slide-out, and the end of
 * the slide-out calls autoLogin, which sends the stored password and token to NewAccountManager.
 * After a successful login, a phone-binding check either opens BindTelActivity for a result or
 * completes the login straight away. Completing the login shows the success screen and passes the
 * stored LoginResponse to the SDK's inner login callback. A failed login, or a tap on the
 * change-account text, closes the banner and opens LoginActivity.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

public class AutoActivity extends BaseActivity {

    /**
     * Delay in milliseconds (3000) from the start of the slide-in animation to the start of the
     * slide-out, which leads into the login request.
     */
    private static final long SHOW_TIME = 3 * 1000;

    private TextView mTvAccount;
    private TextView mTvChange;
    private LinearLayout mRoot;
    /**
     * Holds only the delayed slide-out runnable; onDestroy and the change-account click both
     * cancel it.
     */
    private Handler mHandler;

    /**
     * SDK-wide login callback read in initVariable; it receives the final success or failure of
     * this screen.
     */
    private UnionCallBack<LoginResponse> unionCallBack;

    private static final int REQUEST_CODE_BIND_PHONE = Integer.MAX_VALUE - 1;

    private UserDao mUserDao;
    private String mAccount;

    /**
     * Response from a successful login, kept so the bind-phone result can change its display name
     * before handlerLoginSuccess reports it; null until login succeeds.
     */
    private LoginResponse mResultResponse;

    public AutoActivity() {
        mHandler = new Handler();
        mAccount = "";
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_second_login);
        mUserDao = UserDao.getInstance(this);
        unionCallBack = UnionSDK.sLoginInnerCallback;
    }

    @Override
    protected void initView() {
        mTvAccount = (TextView) findViewById(R.id.tv_auth_account);
        mTvChange = (TextView) findViewById(R.id.darkhorse_tv_change_account);
        mRoot = (LinearLayout) findViewById(R.id.ll_dialog_root);

        // The account to log in is the value UserDao stores under CUR_ACCOUNT, read through
        // findPassword; autoLogin then looks up the password and token for that account.
        mAccount = mUserDao.findPassword(UserDao.CUR_ACCOUNT);
        initLoginView();
        
        // start animation
        animationIn();
    }

    private void initLoginView() {
        mTvAccount.setText(mAccount + "  努力登录中...");
    }

    private void autoLogin() {
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin", this));

        String password = mUserDao.findPassword(mAccount);
        String token = mUserDao.findToken(mAccount);

        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(mAccount);
        userInfo.setPassword(password);
        userInfo.setAutoToken(token);
        userInfo.setIsFirstIn(UserInfo.FALSE);

        // A stored token marks the request as automatic; an empty or null token sets isAuto to
        // FALSE.
        if (TextUtils.isEmpty(token)) {
            userInfo.setIsAuto(UserInfo.FALSE);
        } else {
            userInfo.setIsAuto(UserInfo.TRUE);
        }
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);

        UiUtil.showProgressDialog(this);
        NewAccountManager.login(this, userInfo, 1, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage("sdk_second_autologin_success", getApplicationContext()));
                if (loginResponse != null) {
                    mResultResponse = loginResponse;
                    final String unionUserAccount = loginResponse.getUnionUserAccount();
                    // The token is looked up for the account the server returned, which can differ
                    // from the locally saved mAccount.
                    String token = mUserDao.findToken(unionUserAccount);
                    // True opens BindTelActivity and leaves completion to onActivityResult; false
                    // completes the login at once.
                    NewAccountManager.checkBindTel(unionUserAccount, token, new UnionCallBack<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {
                            UiUtil.hideProgressDialog(AutoActivity.this);
                            if (aBoolean) {
                                BindTelActivity.enter(AutoActivity.this, unionUserAccount, REQUEST_CODE_BIND_PHONE);
                            } else {
                                handlerLoginSuccess();
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            ObserverManager.getInstance().notifyObservers(
                                    new EventMessage("sdk_second_autologin_fail", getApplicationContext()));
                            UiUtil.hideProgressDialog(AutoActivity.this);
                            handlerLoginSuccess();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage("sdk_second_autologin_fail", getApplicationContext()));
                UiUtil.hideProgressDialog(AutoActivity.this);
                // The SDK callback is told of the failure before this screen closes and the login
                // page opens.
                unionCallBack.onFailure(errorMsg);

                finish();
                // empty message, data parse or network error: keep the saved password
                if (TextUtils.isEmpty(errorMsg)
                        || errorMsg.equals("数据解析失败")
                        || errorMsg.equals("网络错误～")) {

                    startLoginActivity(false);
                } else {
                    // Any other non-empty message opens the login page with psdClear set to true.
                    startLoginActivity(true);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels the queued slide-out so it cannot start the animation and the login after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void finishUI() {
        overridePendingTransition(0, R.anim.darkhorse_slide_top_out);
        finish();
    }

    private void animationIn() {
        //start animation
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_in);
        mRoot.startAnimation(animation);
        // animationOut runs SHOW_TIME after the slide-in starts, not after it ends.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animationOut();
            }
        }, SHOW_TIME);
    }

    private void animationOut() {
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.darkhorse_slide_top_out);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The login request starts only when the slide-out has finished.
                autoLogin();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Keeps the banner in its slid-out position after the animation ends, while the login
        // runs.
        animOut.setFillAfter(true);
        mRoot.startAnimation(animOut);
    }

    @Override
    protected void initListener() {
        mTvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_autologin_switch", AutoActivity.this));
                // Dropping the queued slide-out stops an automatic login from starting after the
                // user has chosen to switch accounts.
                mHandler.removeCallbacksAndMessages(null);
                finish();
                startLoginActivity(false);
            }
        });
    }

    /**
     * Opens the success screen before handing the response to the SDK callback; with no stored
     * response it only finishes.
     */
    private void handlerLoginSuccess() {
        if (mResultResponse != null) {
            showLoginSucView(mResultResponse.getUserShowName());
            unionCallBack.onSuccess(mResultResponse);
        }
        AutoActivity.this.finish();
    }

    /**
     * psdClear is true only after a login failure whose message is non-empty and not one of the
     * two listed strings.
     */
    private void startLoginActivity(boolean psdClear) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("psdClear", psdClear);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BindTelActivity returns RESULT_OK on close, on back and after a successful bind, so each
        // of these completes the login here; any other result code leaves this screen open.
        if (requestCode == REQUEST_CODE_BIND_PHONE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String phone = data.getStringExtra(BindTelActivity.EXTRA_DATA);
                if (mResultResponse != null) {
                    // Only a successful bind sends back a phone, which then replaces the display
                    // name shown and returned.
                    if (!TextUtils.isEmpty(phone)) {
                        mResultResponse.setUserShowName(phone);
                    }
                }
            }
            AutoActivity.this.handlerLoginSuccess();
        }
    }
}
