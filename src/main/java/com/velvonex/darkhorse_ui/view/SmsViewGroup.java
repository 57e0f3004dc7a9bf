/*
 * Binds a phone field, a code field and a get-code button that it finds in the host activity. On a
 * tap it validates the trimmed number, notifies an optional listener, then asks NewAccountManager
 * to send a code of the configured type. The button stays disabled while the request is pending.
 * After a success it also stays disabled through a 60-second countdown that shows the seconds
 * left, then gets back its original label. The hint and the clear-button flag are read in initView
 * and initListener, so their setters must be called before those run.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;
import com.velvonex.darkhorse_ui.activity.SmsRegisterActivity;
import com.velvonex.darkhorse_ui.present.LoginPresent;

/**
 * 手机号 + 验证码输入, 获取验证码按钮 60 秒倒计时.
 */
public class SmsViewGroup extends IComponentSmsView implements View.OnClickListener {

    /**
     * Countdown length in milliseconds: 60 × 1000 = 60000, shown on the button as 60s down to 1s.
     */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private final Activity mActivity;
    private EditText mEtxTel;
    private EditText mEtxSms;
    private Button mBtnVerifyCode;
    private CharSequence mBtnText;

    private String mPhoneHint;
    /**
     * Type sent with each code request unless setSmsType replaces it.
     */
    private String mSmsType = "loginOrRegister";
    private boolean mShowCloseView;
    private View.OnClickListener mOnSmsClickListener;

    public SmsViewGroup(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mEtxTel = (EditText) mActivity.findViewById(R.id.darkhorse_etx_tel);
        mEtxSms = (EditText) mActivity.findViewById(R.id.darkhorse_etx_verify_code);
        mBtnVerifyCode = (Button) mActivity.findViewById(R.id.darkhorse_btn_verify_code);
        // The tag, such as "sdk_first_smslogin_getcode", depends on whether LoginPresent reports a
        // first entry and on which activity hosts the view; under any other activity the button
        // gets no tag.
        String prefix = LoginPresent.isFirstIn(mActivity) ? "sdk_first_" : "sdk_second_";
        if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            mBtnVerifyCode.setTag(prefix + "smslogin_getcode");
        } else if (mActivity.getLocalClassName().equals(SmsRegisterActivity.class.getName())) {
            mBtnVerifyCode.setTag(prefix + "smsregister_getcode");
        }
    }

    @Override
    protected void initView() {
        if (mPhoneHint != null) {
            mEtxTel.setHint(mPhoneHint);
        }
        // Keeps the original label so onFinish can put it back after the countdown has replaced it
        // with "Ns" text; this needs initVariable to have already found the button.
        mBtnText = mBtnVerifyCode.getText();
    }

    @Override
    protected void initListener() {
        mBtnVerifyCode.setOnClickListener(this);
        // The clear-button row is built only if showCloseView(true) was called beforehand.
        if (mShowCloseView) {
            new TelEditText(mActivity).onCreate();
        }
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        String phone = getPhone();
        // An invalid number stops here: no listener callback and no request.
        if (!UiUtil.validateTel(mActivity, phone)) {
            return;
        }
        // Runs before the request is sent, and only for a number that passed validation.
        if (mOnSmsClickListener != null) {
            mOnSmsClickListener.onClick(v);
        }
        sendVerifyCode(phone);
    }

    private void sendVerifyCode(String phone) {
        // Disabled before the request so further taps cannot send again while it is pending;
        // failure re-enables it, while success leaves it off until the countdown ends.
        mBtnVerifyCode.setEnabled(false);
        new NewAccountManager().sendVerifyCode(phone, mSmsType, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                UiUtil.showShortToast(mActivity, "验证码已发送");
                startCountDown();
            }

            @Override
            public void onFailure(String msg) {
                mBtnVerifyCode.setEnabled(true);
                UiUtil.showShortToast(mActivity, msg);
            }
        });
    }

    private void startCountDown() {
        new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left gives (59001 + 999) / 1000 = 60, shown
                // as "60s", and 1 ms left gives "1s".
                mBtnVerifyCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                mBtnVerifyCode.setText(mBtnText);
                mBtnVerifyCode.setEnabled(true);
            }
        }.start();
    }

    @Override
    public SmsViewGroup setPhoneHintText(String hint) {
        mPhoneHint = hint;
        return this;
    }

    @Override
    public SmsViewGroup setSmsType(String smsType) {
        mSmsType = smsType;
        return this;
    }

    public SmsViewGroup setOnSmsClickListener(View.OnClickListener onSmsClickListener) {
        mOnSmsClickListener = onSmsClickListener;
        return this;
    }

    /**
     * 是否由本控件管理手机号的清除按钮 (onCreate 前调用).
     */
    public SmsViewGroup showCloseView(boolean show) {
        mShowCloseView = show;
        return this;
    }

    @Override
    public String getPhone() {
        // Trimmed so surrounding spaces neither fail validation nor reach the request.
        return mEtxTel.getText().toString().trim();
    }

    @Override
    public SmsViewGroup setPhone(String phone) {
        mEtxTel.setText(phone);
        return this;
    }

    @Override
    public String getSms() {
        return mEtxSms.getText().toString().trim();
    }

    @Override
    public SmsViewGroup setSms(String sms) {
        mEtxSms.setText(sms);
        return this;
    }
}
