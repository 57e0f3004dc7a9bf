/*
 * Asks a user who signed in or registered by SMS to set a password for that phone number, then
 * registers the password and completes login. Callers start it through enter, which passes the
 * phone number and a page type. The type is kept in sPageTag; it chooses which analytics event
 * fires on entry and which event name tags the confirm button, and it is sent with the
 * registration request. On success the account and auto-login token are saved, the SDK login
 * callback is notified, and the activity returns RESULT_OK to its caller.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.AccountManager;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.PasswordEditText;

public class SetPwdActivity extends BaseActivity {

    private PasswordEditText mPasswordEditText;
    private TextView mTvTips;
    private Button mBtnConfirm;
    private String mTel;
    private String mTips;
    private NewAccountManager mAccountManager;
    /**
     * Static, so it is shared by all instances and overwritten by each new SetPwdActivity;
     * smsLogin reads it when sending the request.
     */
    public static String sPageTag;

    /**
     * The context must be an Activity or the cast fails. requestCode comes back in the caller's
     * onActivityResult, with RESULT_OK after a successful registration.
     */
    public static void enter(Context context, String tel, String type, int requestCode) {
        Intent intent = new Intent(context, SetPwdActivity.class);
        intent.putExtra("darkhorse_tel", tel);
        intent.putExtra("type", type);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        inflaterLayout(R.layout.darkhorse_activity_set_password);

        mTel = getIntent().getStringExtra("darkhorse_tel");
        sPageTag = getIntent().getStringExtra("type");
        mPasswordEditText = new PasswordEditText(this);
        mPasswordEditText.onCreate();
        mTvTips = findViewById(R.id.darkhorse_tv_tips);
        mBtnConfirm = findViewById(R.id.darkhorse_btn_confirm);

        mAccountManager = new NewAccountManager();

        // 你的帐号fuck信息尚未完善，请尽快设置密码以保证帐号安全。
        mTips = "\u4f60\u7684\u5e10\u53f7fuck\u4fe1\u606f\u5c1a\u672a\u5b8c\u5584\uff0c\u8bf7\u5c3d\u5feb\u8bbe\u7f6e\u5bc6\u7801\u4ee5\u4fdd\u8bc1\u5e10\u53f7\u5b89\u5168\u3002"
                .replace("fuck", mTel);

        getIntent().getComponent().getClassName();
        // Only the login and register page types fire an entry event and tag the confirm button.
        // Any other type leaves both untouched, and sPageTag keeps the raw extra.
        if (UserInfo.IS_FROM_PAGE_LOGIN.equals(sPageTag)) {
            sPageTag = UserInfo.IS_FROM_PAGE_LOGIN;
            if (isFirstIn()) {
                ObserverManager.getInstance()
                        .notifyObservers(new EventMessage("sdk_first_smslogin_setpassword", this));
                mBtnConfirm.setTag("sdk_first_smslogin_setpassword_confirm");
            } else {
                ObserverManager.getInstance()
                        .notifyObservers(new EventMessage("sdk_second_smslogin_setpassword", this));
                mBtnConfirm.setTag("sdk_second_smslogin_setpassword_confirm");
            }
        } else if (UserInfo.IS_FROM_PAGE_REGISTER.equals(sPageTag)) {
            sPageTag = UserInfo.IS_FROM_PAGE_REGISTER;
            if (isFirstIn()) {
                ObserverManager.getInstance()
                        .notifyObservers(new EventMessage("sdk_first_smsregister_setpassword", this));
                mBtnConfirm.setTag("sdk_first_smsregister_setpassword_confirm");
            } else {
                ObserverManager.getInstance()
                        .notifyObservers(new EventMessage("sdk_second_smsregister_setpassword", this));
                mBtnConfirm.setTag("sdk_second_smsregister_setpassword_confirm");
            }
        }
    }

    @Override
    protected void initView() {
        // The template has four characters before its placeholder token, which initVariable
        // replaces with the phone number. The red span from index 4 to 4 plus the number's length
        // therefore covers exactly the number. mTel must not be null, both here and in the replace
        // call.
        SpannableString spannableString = new SpannableString(mTips);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")),
                4, 4 + mTel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTvTips.setText(spannableString);
    }

    @Override
    protected void initListener() {
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == mBtnConfirm.getId()) {
            smsLogin();
        }
    }

    private void smsLogin() {
        String pwd = mPasswordEditText.getEditText().getText().toString();
        // Nothing is sent when validation fails. Only the MD5 form from AccountManager goes to
        // registerByPassword and is later saved with the account.
        if (UiUtil.validatePassword(this, pwd)) {
            UiUtil.showProgressDialog(this);
            final String md5Password = AccountManager.md5Password(pwd);
            mAccountManager.registerByPassword(mTel, md5Password,
                    isFirstIn() ? UserInfo.TRUE : UserInfo.FALSE, sPageTag,
                    new UnionCallBack<LoginResponse>() {
                        @Override
                        public void onSuccess(LoginResponse response) {
                            UiUtil.hideProgressDialog(SetPwdActivity.this);
                            LogUtil.d("UnionSDK login onSuccess");

                            // The saved credentials reuse the same hashed password that was
                            // registered, together with the server's auto-login token.
                            LoginManager.saveAccount(SetPwdActivity.this, response.getUnionUserAccount(),
                                    md5Password, response.getAutoLoginToken());

                            LoginManager.getInstance().setActivity(SetPwdActivity.this);
                            UnionSDK.sLoginInnerCallback.onSuccess(response);

                            // The result is set before finish so the caller receives RESULT_OK;
                            // the success view is then requested with the server's display name.
                            setResult(RESULT_OK);
                            finish();
                            showLoginSucView(response.getUserShowName());
                        }

                        @Override
                        public void onFailure(String msg) {
                            // On failure the screen stays open for another attempt, and the server
                            // message is shown as a toast.
                            UiUtil.hideProgressDialog(SetPwdActivity.this);
                            UiUtil.showShortToast(SetPwdActivity.this, msg);
                        }
                    });
        }
    }
}
