/*
 * Drives the phone-number SMS registration screen, following the same cache scheme as the login
 * screen. initVariable builds the layout, posts the open events, and restores the phone number,
 * SMS code and agreement checkbox state from VariableStatusCache. saveCache writes those three
 * values back and clears mNeedResetCache. It runs when switching to the one-key register screen or
 * through the change-login listener. Any other exit clears the whole cache in onDestroy. The phone
 * field and the SMS code serve as the account and password for IRegisterView.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.view.EnterGameByRegisterView;
import com.velvonex.darkhorse_ui.view.IComponentEditText;
import com.velvonex.darkhorse_ui.view.IComponentSmsView;
import com.velvonex.darkhorse_ui.view.SmsViewGroup;
import com.velvonex.darkhorse_ui.view.TelEditText;

/**
 * 手机号注册界面
 */
public class SmsRegisterActivity extends BaseEditTextActivity implements IRegisterView {

    private View mContent;
    private IComponentSmsView mSmsViewGroup;
    private AccountManager mAccountManager;
    private EnterGameByRegisterView mEnterView;
    private ImageView mIvCorner;
    private SmsRegisterActivity mContext;
    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_sms_register);

        IComponentEditText comEditText = new TelEditText(this);
        comEditText.onCreate();
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.setPhoneHintText("请输入手机号码").setSmsType("loginOrRegister").onCreate();
        mEnterView = new EnterGameByRegisterView(this);
        mEnterView.onCreate();
        // finish() inside toOneKeyRegisterActivity only schedules destruction. saveCache therefore
        // still runs, reading views that are still present, before onDestroy checks the flag.
        mEnterView.setOnTvChangeTypeClickListener(v -> {
            toOneKeyRegisterActivity();
            saveCache();
        });
        mContent = findViewById(android.R.id.content);

        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);
        mAccountManager = new AccountManager();
        // Used by startActivity, so it is null until this line has run.
        mContext = this;
        // Each open posts an "_all" event. The "_single" event is posted only while its static
        // flag is false, and the flag is set before posting so the event fires once.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smsregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenSmsRegister) {
                UnionCode.VariableCode.sIsFirstOpenSmsRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_smsregister_single", this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smsregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenSmsRegister) {
                UnionCode.VariableCode.sIsFirstSecondOpenSmsRegister = true;
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_smsregister_single", this));
            }
        }
        // Pre-fills the inputs from values that a previous instance stored through saveCache.
        mSmsViewGroup.setPhone(VariableStatusCache.getInstance().getPhoneRegisterNum());
        mSmsViewGroup.setSms(VariableStatusCache.getInstance().getPhoneRegisterSms());
        // The agreement checkbox is restored as well, so switching screens and coming back does
        // not reset it.
        mEnterView.getChkAgreement().setChecked(VariableStatusCache.getInstance().isSmsPortrolCheck());
        mEnterView.setChangeLoginListener(() -> saveCache());
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_USER);

    }

    @Override
    protected void initListener() {
        // The activity itself is the listener. Its onClick passes each click to the base class
        // handler first.
        mIvCorner.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            default:
                break;
        }
    }

    private void toOneKeyRegisterActivity() {
        UiUtil.startActivity(this, OneKeyRegisterActivity.class);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Unlike the login screen, this also stores the agreement checkbox state alongside the phone
     * number and code.
     */
    private void saveCache() {
        mNeedResetCache = false;
        VariableStatusCache.getInstance().setPhoneRegisterSms(getPassword());
        VariableStatusCache.getInstance().setPhoneRegisterNum(getAccount());
        VariableStatusCache.getInstance().setSmsPortrolCheck(mEnterView.getChkAgreement().isChecked());
    }
    @Override
    public void setAccount(String account) {

    }

    @Override
    public void setPassword(String password) {

    }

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
        // Uses mContext rather than this. Both are the same object once initVariable has run.
        UiUtil.startActivity(mContext, cls);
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
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Content is hidden only while the activity is paused but not finishing, and onResume
        // shows it again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void hideIvClear() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wipes the entire cache unless saveCache ran during this instance's life.
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the base class first, then mEnterView.
        mEnterView.onActivityResult(requestCode, resultCode, data);
    }
}
