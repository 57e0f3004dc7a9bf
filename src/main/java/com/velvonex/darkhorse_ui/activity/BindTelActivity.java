/*
 * Asks a logged-in account to bind a phone number and returns the outcome to the activity that
 * started it for a result. The account id arrives as an intent extra, and the phone and SMS code
 * are read from an SmsViewGroup. The confirm button checks both before calling
 * NewAccountManager.bindTel with the account's stored token. Every way this screen finishes itself
 * sets RESULT_OK, and only a successful bind adds the phone under EXTRA_DATA, which AutoActivity
 * uses as the display name. Events go to ObserverManager on open, code request, confirm, success
 * and back.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.view.SmsViewGroup;

public class BindTelActivity extends BaseActivity {

    private ImageView mIvClose;
    private SmsViewGroup mSmsViewGroup;

    /**
     * Result-intent key for the bound phone, read by the caller in onActivityResult.
     */
    public static final String EXTRA_DATA = "extra_data_phone";
    private static final String UNION_USER_ACCOUNT = "union_user_account";
    private static final String UNION_USER_SHOW_ACCOUNT = "union_user_show_account";

    private String mUnionUserAccount;
    private Button mBtConfirm;

    /**
     * The context must be an Activity, because the screen is started for a result with the given
     * request code.
     */
    public static void enter(Context context, String unionUserAccount, int requestCode) {
        Intent intent = new Intent(context, BindTelActivity.class);
        intent.putExtra(UNION_USER_ACCOUNT, unionUserAccount);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_container);
        // The bind layout is added to the container of the layout set just before it, so these two
        // calls must stay in this order.
        inflaterLayout(R.layout.darkhorse_activity_bind_tel);
        mUnionUserAccount = getIntent().getStringExtra(UNION_USER_ACCOUNT);
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_all", this));
    }

    @Override
    protected void initView() {
        // Configured through chained setters and finished with onCreate; getPhone and getSms later
        // read its input.
        mSmsViewGroup = new SmsViewGroup(this);
        mSmsViewGroup.setPhoneHintText(getResources().getString(R.string.darkhorse_please_input_phone))
                .setSmsType("bindTel")
                .setOnSmsClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_getcode", BindTelActivity.this));
                    }
                })
                .showCloseView(true)
                .onCreate();

        mBtConfirm = (Button) findViewById(R.id.darkhorse_btn_confirm);

        mIvClose = (ImageView) findViewById(R.id.darkhorse_iv_close);
        mIvClose.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        mBtConfirm.setEnabled(true);
        mBtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_confirm", BindTelActivity.this));
                requestBindTel();
            }
        });
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAll();
            }
        });
    }

    private void requestBindTel() {
        String tel = mSmsViewGroup.getPhone();
        String sms = mSmsViewGroup.getSms();

        // Checks run in order: empty phone, empty code, then UiUtil.validateTel; the request is
        // sent only when all of them pass.
        if (TextUtils.isEmpty(tel)) {
            UiUtil.showShortToast(this, "请先输入手机号");
        } else if (TextUtils.isEmpty(mSmsViewGroup.getSms())) {
            UiUtil.showShortToast(this, "请先输入验证码");
        } else if (UiUtil.validateTel(this, tel)){
            UiUtil.showProgressDialog(this);
            // The token belongs to the union account passed in, the same account being bound.
            String token = UserDao.getInstance(this).findToken(mUnionUserAccount);
            NewAccountManager.bindTel(mUnionUserAccount, tel, sms, token, new UnionCallBack() {
                @Override
                public void onSuccess(Object o) {
                    ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_success", getApplicationContext()));
                    UiUtil.hideProgressDialog(BindTelActivity.this);
                    UiUtil.showShortToast(BindTelActivity.this, "绑定成功，可用此手机号直接登录～");
                    finishAll(true);
                }

                @Override
                public void onFailure(String msg) {
                    // On failure the message is shown and the screen stays open, so the user can
                    // try again.
                    UiUtil.hideProgressDialog(BindTelActivity.this);
                    UiUtil.showShortToast(BindTelActivity.this, msg);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it returns RESULT_OK without a phone, so the caller continues
        // the login just as it does after a close.
        ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_bindphone_out", this));
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void finishAll() {
        finishAll(false);
    }

    /**
     * Only resultOk true attaches the phone; both branches report RESULT_OK.
     */
    private void finishAll(boolean resultOk) {
        Intent intent = new Intent();
        if (resultOk) {
            intent.putExtra(EXTRA_DATA, mSmsViewGroup.getPhone());
            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_OK);
        }

        finish();
    }
}
