/*
 * Password reset screen: the user enters a bound phone number and SMS code in an SmsViewGroup and
 * a new password in a PasswordEditText, and the confirm button runs performRequest. That method
 * checks the fields in a fixed order, then the UiUtil format checks, and only then calls
 * NewAccountManager.forgetPassword with a progress dialog shown. User actions and the final
 * success each notify ObserverManager with their own event name. The two input components are
 * created in initVariable and then used by initView and the click handlers.
 */
package com.velvonex.darkhorse_ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.IComponentEditText;
import com.velvonex.darkhorse_ui.view.PasswordEditText;
import com.velvonex.darkhorse_ui.view.SmsViewGroup;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity {

    private RelativeLayout mRlytRoot;
    private ImageView mIvCorner;
    private FrameLayout mFlytContainer;
    private TextView mTvForgetAccount;
    private Button mBtConfirm;
    private TextView mTvBack;

    private SmsViewGroup mSmsViewGroup;
    private IComponentEditText mPasswordView;


    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_forget_password);

        mRlytRoot = (RelativeLayout) findViewById(R.id.darkhorse_rlyt_root);
        mIvCorner = (ImageView) findViewById(R.id.darkhorse_iv_corner);
        mFlytContainer = (FrameLayout) findViewById(R.id.darkhorse_flyt_container);
        mTvForgetAccount = (TextView) findViewById(R.id.darkhorse_tv_forget_account);
        mBtConfirm = (Button) findViewById(R.id.darkhorse_btn_confirm);
        mTvBack = (TextView) findViewById(R.id.drakhorse_tv_back);

        // Both components are built in code, and onCreate is called last in each chain, after the
        // hint, SMS type and listeners are set.
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.showCloseView(true).setPhoneHintText(getResources().getString(R.string.darkhorse_please_input_bind_phone)).
                setSmsType("forgetPassword").setOnSmsClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_getcode", ForgetPwdActivity.this));
        })
                .onCreate();
        mPasswordView = new PasswordEditText(this);
        // Tapping the clear control reports the password switch event.
        mPasswordView.setOnClearClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_password_switch", ForgetPwdActivity.this));
        }).onCreate();

        // Reported each time the screen's components have been set up.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_all", ForgetPwdActivity.this));
    }

    @Override
    protected void initView() {
        ViewGroup.LayoutParams layoutParams = mRlytRoot.getLayoutParams();
        // Grows the root by 20 dp converted to pixels; at density 3.0 that adds 60 px to the
        // height.
        layoutParams.height += 20 * UiUtil.getDensity(this);
        mRlytRoot.setLayoutParams(layoutParams);
        // Confirm is enabled from the start; empty fields are caught by performRequest instead of
        // by disabling the button.
        mBtConfirm.setEnabled(true);
        // Hides the clear icon inside the password component.
        mPasswordView.setViewVisibility(R.id.darkhorse_iv_clear_password, View.GONE);
    }

    @Override
    protected void initListener() {
        mBtConfirm.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_confirm", ForgetPwdActivity.this));
            // The confirm event is reported before any validation, so it fires even when a field
            // is empty.
            performRequest();
        });
        // 忘记账号
        mTvForgetAccount.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_forgetaccount", ForgetPwdActivity.this));
            // A forgotten account is handled on an external web page, not in this screen.
            UiUtil.jumpToBrowser(ForgetPwdActivity.this, "http://support.example/");
        });
        mTvBack.setOnClickListener(v -> {
            ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_return", ForgetPwdActivity.this));
            finish();
        });
    }

    /**
     * Checks run in order and only the first failure is shown: with an empty phone and code
     * "1234", only the phone prompt appears. UiUtil.validateTel runs before validatePassword, and
     * && skips the password check when the number fails, so no request is sent unless both pass.
     */
    private void performRequest() {
        String phone = mSmsViewGroup.getPhone();
        String sms = mSmsViewGroup.getSms();
        // The password is read from the inner EditText of the password component.
        String password = mPasswordView.getEditText().getText().toString();

        if (TextUtils.isEmpty(phone)) {
            UiUtil.showShortToast(this, "请先输入手机号");
        } else if (TextUtils.isEmpty(sms)) {
            UiUtil.showShortToast(this, "请先输入验证码");
        } else if (TextUtils.isEmpty(password)) {
            UiUtil.showShortToast(this, "请先输入密码");
        } else if (UiUtil.validateTel(this, phone) && UiUtil.validatePassword(this, password)) {
            UiUtil.showProgressDialog(this);
            // The arguments go in as phone, password, sms, which differs from the order the fields
            // are read above.
            NewAccountManager.forgetPassword(phone, password, sms, new UnionCallBack() {
                @Override
                public void onSuccess(Object object) {
                    // The activity is asked to close first; the success event, dialog hide and
                    // toast then use the same activity object.
                    ForgetPwdActivity.this.finish();
                    ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_forget_success", ForgetPwdActivity.this.getApplicationContext()));
                    UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                    UiUtil.showShortToast(ForgetPwdActivity.this, "密码修改成功～");
                }

                @Override
                public void onFailure(String message) {
                    // On failure the screen stays open and the server's message is shown
                    // unchanged.
                    UiUtil.hideProgressDialog(ForgetPwdActivity.this);
                    UiUtil.showShortToast(ForgetPwdActivity.this, message);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
