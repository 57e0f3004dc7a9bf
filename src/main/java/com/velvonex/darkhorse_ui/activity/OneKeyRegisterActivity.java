/*
 * Drives the one-key account registration screen: it builds the account, password and register
 * sub-views, reports analytics events on entry, and refills the form from the shared
 * VariableStatusCache. The register presenter is given this activity as its IRegisterView, and the
 * getter and setter overrides let it read and fill the form. Form state outlives the screen only
 * when saveCache runs first. That happens on the change-login callback and before switching to SMS
 * registration; otherwise onDestroy clears the whole cache.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.velvonex.core.common.constants.UnionCode;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.present.RegisterPresent;
import com.velvonex.darkhorse_ui.view.AccountEditText;
import com.velvonex.darkhorse_ui.view.EnterGameByRegisterView;
import com.velvonex.darkhorse_ui.view.IComponentEditText;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

public class OneKeyRegisterActivity extends BaseEditTextActivity implements
        View.OnClickListener, IRegisterView {

    private IComponentEditText mAccountView;
    private PasswordEditText mPasswordView;
    private EnterGameByRegisterView mRegisterView;

    private RegisterPresent mRegisterPresent;
    private OneKeyRegisterActivity mContext;
    private View mContent;

    private ImageView mIvCorner;
    /**
     * Stays true until saveCache runs, and onDestroy clears the shared cache only while it is
     * true. A plain back-out therefore discards typed input, but a switch to another login or
     * register page keeps it.
     */
    private boolean mNeedResetCache = true;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_one_key_register);

        mAccountView = new AccountEditText(this);
        mAccountView.onCreate();

        mPasswordView = new PasswordEditText(this);
        mPasswordView.onCreate();

        mRegisterView = new EnterGameByRegisterView(this);
        mRegisterView.onCreate();
        // Both the change-login and change-type actions save the form first, so the next screen or
        // a later return to this one can restore it.
        mRegisterView.setChangeLoginListener(this::saveCache);
        mRegisterView.setOnTvChangeTypeClickListener(v -> {
            saveCache();
            toSmsRegisterActivity();
        });

        mContent = findViewById(android.R.id.content);
        mIvCorner = findViewById(R.id.darkhorse_iv_corner);

        // The _all event fires on every creation. The _single event fires only while its static
        // flag in UnionCode.VariableCode is false, and the flag is set before notifying, so within
        // one process each branch reports it at most once unless the flag is reset.
        if (isFirstIn()) {
            ObserverManager.getInstance().notifyObservers(
                    new EventMessage("sdk_first_accountregister_all", this));
            if (!UnionCode.VariableCode.sIsFirstOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage(
                                "sdk_first_accountregister_single",
                                this));
            }
        } else {
            ObserverManager.getInstance().notifyObservers(
                    new EventMessage(
                            "sdk_second_accountregister_all",
                            this));
            if (!UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister) {
                UnionCode.VariableCode.sIsFirstSecondOpenAccountRegister = true;
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage(
                                "sdk_second_accountregister_single",
                                this));
            }
        }
        mContext = this;
        mRegisterPresent = new RegisterPresent(this);
        // Restores the cached form values; the account and password views must already exist,
        // which is why these calls follow their creation above.
        setAccount(VariableStatusCache.getInstance().getRegisterAccount());
        setPassword(VariableStatusCache.getInstance().getRegisterPsd());
        mPasswordView.getChkShowPsd()
                .setChecked(VariableStatusCache.getInstance().isRegisterPsdShowed());
        mRegisterView.getChkAgreement()
                .setChecked(VariableStatusCache.getInstance().isPortrolCheck());
    }

    @Override
    protected void initView() {
        setConner(Conner.CONNER_PHONE);

        // The presenter fetches register info only on first entry with auto-account enabled; this
        // needs mRegisterPresent, which initVariable creates.
        if (isFirstIn() && VariableStatusCache.getInstance().getAutoAccount()) {
            mRegisterPresent.getRegisterInfo();
        }
    }

    @Override
    protected void initListener() {
        mIvCorner.setOnClickListener(this);
    }

    @Override
    public void setAccount(String account) {
        mAccountView.getEditText().setText(account);
    }

    @Override
    public void setPassword(String password) {
        mPasswordView.getEditText().setText(password);
    }

    @Override
    public String getAccount() {
        return mAccountView.getEditText().getText().toString();
    }

    @Override
    public String getPassword() {
        return mPasswordView.getEditText().getText().toString();
    }

    @Override
    public void finishActivity() {
        this.finish();
    }

    @Override
    public void startActivity(Class<?> clz) {
        UiUtil.startActivity(mContext, clz);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showLoginSuccessView(String userShowName) {
        showLoginSucView(userShowName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContent.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While finishing, the content stays visible so the closing transition still shows it;
        // otherwise it is hidden until onResume shows it again.
        if (!isFinishing()) {
            mContent.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    private void toSmsRegisterActivity() {
        UiUtil.startActivity(this, SmsRegisterActivity.class);
        // Zero animation ids suppress the transition, so the swap to SMS registration is instant.
        // Finishing afterwards triggers onDestroy, but saveCache has already cleared
        // mNeedResetCache, so the cache survives.
        overridePendingTransition(0, 0);
        finish();
    }

    private void saveCache() {
        VariableStatusCache.getInstance().setRegisterAccount(getAccount());
        VariableStatusCache.getInstance().setRegisterPsd(getPassword());
        VariableStatusCache.getInstance().setPortrolCheck(
                mRegisterView.getChkAgreement().isChecked());
        VariableStatusCache.getInstance().setRegisterPsdShowed(
                mPasswordView.getChkShowPsd().isChecked());
        mNeedResetCache = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mNeedResetCache) {
            VariableStatusCache.getInstance().clear();
        }
    }

    @Override
    public void hideIvClear() {
        mAccountView.setViewVisibility(R.id.darkhorse_iv_clear_account, View.GONE);
        mPasswordView.setViewVisibility(R.id.darkhorse_iv_clear_password, View.GONE);
    }
}
