/*
 * Drives the phone-number SMS login screen. initVariable builds the layout, refills the phone
 * number and code from the VariableStatusCache singleton, and wires the EnterGameByLoginView
 * switch listeners. Each switch away goes through saveCache, which writes the current inputs back
 * and clears mNeedResetCache. Any other exit leaves the flag set, so onDestroy wipes the whole
 * cache. The IRegisterView methods expose the phone field as the account and the SMS code as the
 * password.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.present.LoginPresent;
import com.velvonex.darkhorse_ui.view.EnterGameByLoginView;
import com.velvonex.darkhorse_ui.view.IComponentSmsView;
import com.velvonex.darkhorse_ui.view.SmsViewGroup;

/**
 * 手机号登陆界面
 */
public class SmsLoginActivity extends BaseEditTextActivity implements View.OnClickListener, IRegisterView {

    private AccountManager mAccountManager;
    private LoginManager.LoginInnerCallback mUnionCallBack;
    private IComponentSmsView mSmsViewGroup;
    private EnterGameByLoginView mEnterView;
    private View mContent;
    private ImageView mIvCorner;
    private TextView mIvTips;
    private View mView30dp;
    /**
     * 是否需要重置缓存
     */
    private boolean mNeedResetCache = true;
    private View mTvTemp;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_sms_login);

        //初始化同id的各个布局
        mSmsViewGroup = new SmsViewGroup(this);
        // The hint text and the "loginOrRegister" type are set on the group before its onCreate
        // runs, in one chained call.
        mSmsViewGroup.setPhoneHintText("请输入手机号码").setSmsType("loginOrRegister").onCreate();
        mEnterView = new EnterGameByLoginView(this);
        mEnterView.onCreate();
        // Pre-fills both inputs from values that an earlier instance stored through saveCache
        // before switching away.
        mSmsViewGroup.setPhone(VariableStatusCache.getInstance().getPhoneLoginNum());
        mSmsViewGroup.setSms(VariableStatusCache.getInstance().getPhoneLoginSms());
        // Both listeners store the inputs, but only the change-type listener also moves on to
        // LoginActivity.
        mEnterView.setChangeRegisterListener(() -> saveCache());

        mEnterView.setOnChangeTypeListener((View v) -> saveCacheAndToLogin(v));

        mContent = findViewById(android.R.id.content);

        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);
        mIvTips = (TextView) findViewById(R.id.darkhorse_tv_sms_login_tips);
        mView30dp = findViewById(R.id.darkhorse_view_30dp);
        mTvTemp = findViewById(R.id.darkhorse_temp);

        // Each open posts an "_all" event. The matching "_single" event is posted only while its
        // static flag in UnionCode.VariableCode is still false, and the flag is set before
        // posting, so later opens skip it. The first or second pair is chosen by isFirstIn().
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smslogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenSmsLogin) {
                UnionCode.VariableCode.sIsFirstOpenSmsLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smslogin_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smslogin_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenSmsLogin) {
                UnionCode.VariableCode.sIsFirstSecondOpenSmsLogin = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smslogin_single", this));
            }
        }
        mAccountManager = new AccountManager();
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
    }

    /**
     * Saves before finishing, so onDestroy finds mNeedResetCache false and keeps the cache instead
     * of clearing it.
     */
    final void saveCacheAndToLogin(View v) {
        saveCache();
        toLoginActivity();

    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_USER);

        // When LoginPresent.isFirstIn returns true, the tips text is removed and the 30dp spacer
        // is shown in its place. mTvTemp is made invisible but still takes up layout space.
        if (LoginPresent.isFirstIn(this)) {

            mIvTips.setVisibility(View.GONE);
            mView30dp.setVisibility(View.VISIBLE);
            mTvTemp.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    protected void initListener() {
        mIvCorner.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the content again after onPause hid it.
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Content is hidden only when the activity pauses but stays alive. A finishing activity
        // keeps its content visible.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideIvClear() {

    }

    @Override
    public void setAccount(String account) {

    }

    @Override
    public void setPassword(String password) {

    }

    /**
     * Account and password map to the phone field and the SMS code for callers of IRegisterView.
     */
    @Override
    public String getAccount() {
        return mSmsViewGroup.getPhone();
    }

    @Override
    public String getPassword() {
        return mSmsViewGroup.getSms();
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void startActivity(Class<?> cls) {
        UiUtil.startActivity(SmsLoginActivity.this, cls);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String content) {
        showLoginSucView(content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void toLoginActivity() {
        UiUtil.startActivity(this, LoginActivity.class);
        // Zero enter and exit animations make the switch to the login screen instant.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Clearing mNeedResetCache here is what stops onDestroy from wiping the values stored on the
     * next two lines.
     */
    private void saveCache() {
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setPhoneLoginNum(getAccount());
        VariableStatusCache.getInstance().setPhoneLoginSms(getPassword());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is handed to mEnterView after the base class has handled it.
        mEnterView.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the entire cache, not only the login fields, unless saveCache ran during this
        // instance's life.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }
}
