/*
 * Controls the enter-game area shared by the two register screens. It finds the enter button,
 * agreement checkbox and links in the host Activity, tags them for click tracking, and routes
 * their clicks. Enter game first validates the input for the current screen type, then requires
 * the agreement box to be checked, then passes the account and password to RegisterPresent. The
 * host must implement IRegisterView, and onCreate must run after the host's layout is set, so
 * findViewById can find the views.
 */
package com.velvonex.darkhorse_ui.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.ProtocolActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.darkhorse_ui.present.IRegisterView;
import com.velvonex.darkhorse_ui.present.RegisterPresent;

/**
 * 注册界面 (一键注册 / 手机注册) 的进入游戏一栏.
 */
public class EnterGameByRegisterView extends IComponentView implements View.OnClickListener {

    private final BaseEditTextActivity mActivity;
    private Button mBtnEnterGame;
    private CheckBox mChkAgreement;
    private TextView mTvAgreement;
    private TextView mTvLogin;
    private TextView mTvRegistType;
    private RegisterPresent mRegisterPresent;
    private OnChangeLoginListener mChangeLoginListener;
    private View.OnClickListener mOnChangeTypeListener;

    public EnterGameByRegisterView(BaseEditTextActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mBtnEnterGame = mActivity.findViewById(R.id.darkhorse_btn_enter_game);
        mChkAgreement = mActivity.findViewById(R.id.darkhorse_chk_agreement);
        mTvAgreement = mActivity.findViewById(R.id.darkhorse_tv_agreement);
        mTvLogin = mActivity.findViewById(R.id.darkhorse_tv_login);
        mTvRegistType = mActivity.findViewById(R.id.darkhorse_tv_regist_type);
        // The prefix depends on isFirstIn. For example, sdk_first_ plus accountregister_ plus in
        // gives sdk_first_accountregister_in for the enter button on the one-key screen.
        String prefix = mActivity.isFirstIn() ? "sdk_first_" : "sdk_second_";
        // The screen type is chosen by comparing getLocalClassName with each class's full name. If
        // neither matches, the tags and the switch label stay unset.
        if (mActivity.getLocalClassName().equals(OneKeyRegisterActivity.class.getName())) {
            mTvRegistType.setText("手机注册");
            // The switch label names the other register type, and its tag ends in that type, for
            // example sdk_second_accountregister_smsregister.
            setTags(prefix + "accountregister_", "smsregister");
        } else if (mActivity.getLocalClassName().equals(SmsRegisterActivity.class.getName())) {
            mTvRegistType.setText("一键注册");
            setTags(prefix + "smsregister_", "accountregister");
        }
        // This cast requires the host Activity to implement IRegisterView.
        mRegisterPresent = new RegisterPresent((IRegisterView) mActivity);
    }

    private void setTags(String page, String otherType) {
        mBtnEnterGame.setTag(page + "in");
        mTvLogin.setTag(page + "login");
        mTvAgreement.setTag(page + "agreement");
        mTvRegistType.setTag(page + otherType);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        mBtnEnterGame.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mTvLogin.setOnClickListener(this);
        mTvRegistType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each click is first reported through UiUtil.onClick using the view's tag.
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        if (id == mBtnEnterGame.getId()) {
            register();
        } else if (id == mTvAgreement.getId()) {
            UiUtil.startActivity(mActivity, ProtocolActivity.class);
        } else if (id == mTvLogin.getId()) {
            // The listener runs before the login screen replaces this one and the exit animation
            // is applied.
            if (mChangeLoginListener != null) {
                mChangeLoginListener.onChangeLogin();
            }
            UiUtil.startAndFinishActivity(mActivity, LoginActivity.class);
            mActivity.overridePendingTransitionExit();
        } else if (id == mTvRegistType.getId()) {
            // Switching the register type is left entirely to the listener, so without one the
            // label does nothing.
            if (mOnChangeTypeListener != null) {
                mOnChangeTypeListener.onClick(v);
            }
        }
    }

    private void register() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        // On the SMS screen the account field holds the phone number and the password field holds
        // the code. A host of any other type skips the input checks.
        if (mActivity instanceof OneKeyRegisterActivity) {
            if (!UiUtil.validateInputAccountPsd(mActivity, account, password, true)) {
                return;
            }
        } else if (mActivity instanceof SmsRegisterActivity) {
            if (!UiUtil.validateSmsInput(mActivity, account, password)) {
                return;
            }
        }
        // The agreement is checked after the inputs, so input errors are shown first.
        if (!mChkAgreement.isChecked()) {
            UiUtil.showShortToast(mActivity, "请先阅读并同意用户协议");
            return;
        }
        mRegisterPresent.register(account, password);
    }

    public CheckBox getChkAgreement() {
        return mChkAgreement;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward its onActivityResult here, so RegisterPresent can handle results
        // of the screens it started.
        mRegisterPresent.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnChangeLoginListener {
        void onChangeLogin();
    }

    public void setChangeLoginListener(OnChangeLoginListener onChangeLoginListener) {
        mChangeLoginListener = onChangeLoginListener;
    }

    public void setOnTvChangeTypeClickListener(View.OnClickListener onChangeTypeListener) {
        mOnChangeTypeListener = onChangeTypeListener;
    }
}
