/*
 * Drives the bottom action area shared by the account-login and SMS-login screens: the enter-game
 * button, the quick-register link and the link that switches login type. initVariable labels and
 * tags these views by screen and by whether this is a first visit, and creates the LoginPresent
 * that does the actual login, so it must run before any click or onActivityResult. Enter-game
 * validates the two fields as account/password or as phone/SMS code depending on the activity,
 * then shows a progress dialog and hands off to the presenter. Register and type switching are
 * passed out to listeners, with register also starting the one-key register screen.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.activity.SmsLoginActivity;
import com.velvonex.darkhorse_ui.present.IInputView;
import com.velvonex.darkhorse_ui.present.LoginPresent;

public class EnterGameByLoginView extends IComponentView implements View.OnClickListener {

    private Button mBtnEnterGame;
    /**
     * Must also implement IInputView, since it is cast to that type for the presenter.
     */
    private BaseEditTextActivity mActivity;
    private TextView mTvQuickRegister;
    private TextView mTvChangeType;
    private LoginPresent mLoginPresent;
    private OnChangeRegisterListener mChangeRegisterListener;
    private View.OnClickListener mOnChangeTypeListener;

    public EnterGameByLoginView(BaseEditTextActivity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mBtnEnterGame = mActivity.findViewById(R.id.darkhorse_btn_enter_game);
        mTvQuickRegister = mActivity.findViewById(R.id.darkhorse_tv_quick_register);
        mTvChangeType = mActivity.findViewById(R.id.darkhorse_tv_phone_login);
        if (mActivity.isFirstIn()) {
            mTvQuickRegister.setTag("sdk_first_fastregister");
        } else {
            mTvQuickRegister.setTag("sdk_second_fastregister");
        }
        // The switch link shows the other login type: "手机登录" (phone login) on the account screen
        // and "账号登录" (account login) on the SMS screen.
        if (mActivity.getLocalClassName().equals(LoginActivity.class.getName())) {
            mTvChangeType.setText("手机登录");
            // On a first visit to the account screen the switch link gets no tag; only the button
            // is tagged.
            if (mActivity.isFirstIn()) {
                mBtnEnterGame.setTag("sdk_first_accountlogin_in");
            } else {
                mTvChangeType.setTag("sdk_second_accountlogin_smslogin");
                mBtnEnterGame.setTag("sdk_second_accountlogin_in");
            }
        } else if (mActivity.getLocalClassName().equals(SmsLoginActivity.class.getName())) {
            mTvChangeType.setText("账号登录");
            if (mActivity.isFirstIn()) {
                mTvChangeType.setTag("sdk_first_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_first_smslogin_in");
            } else {
                mTvChangeType.setTag("sdk_second_smslogin_accountlogin");
                mBtnEnterGame.setTag("sdk_second_smslogin_in");
            }
        }
        mLoginPresent = new LoginPresent((IInputView) mActivity);

    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        mBtnEnterGame.setOnClickListener(this);
        mTvQuickRegister.setOnClickListener(this);
        mTvChangeType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        int id = v.getId();
        if (id == mTvQuickRegister.getId()) {
            // The listener runs before the current activity is finished and the register screen is
            // started.
            if (mChangeRegisterListener != null) {
                mChangeRegisterListener.onChangeRegister();
            }
            UiUtil.startAndFinishActivity(mActivity, OneKeyRegisterActivity.class);
            mActivity.overridePendingTransitionEnter();
        } else if (id == mBtnEnterGame.getId()) {
            login();
        } else if (id == mTvChangeType.getId()) {
            if (mOnChangeTypeListener != null) {
                // The switch link does nothing unless a listener is set; this class does not
                // change screens itself.
                mOnChangeTypeListener.onClick(mTvChangeType);
            }
        }
    }

    /**
     * Does nothing further when the diagnostic dialog was shown. Otherwise, an activity that is
     * neither LoginActivity nor SmsLoginActivity skips validation and goes straight to the
     * presenter.
     */
    private void login() {
        if (!showApkInfo()) {
            String account = mActivity.getAccount();
            String password = mActivity.getPassword();
            if (mActivity instanceof LoginActivity) {
                // A failed check returns before the progress dialog opens, so no dialog is left
                // waiting on a login that never starts.
                if (!UiUtil.validateInputAccountPsd(mActivity, account, password, false)) {
                    return;
                }
            } else if (mActivity instanceof SmsLoginActivity) {
                if (!UiUtil.validateSmsInput(mActivity, account, password)) {
                    return;
                }
            }
            UiUtil.showProgressDialog(mActivity);
            mLoginPresent.login(account, password, 1, UserInfo.IS_FROM_PAGE_LOGIN);
        }
    }


    /**
     * Returns true and shows a dialog of app id, SDK version, app version code, system version and
     * IMEI when both fields hold the literal "######"; any other input returns false and login
     * goes ahead.
     */
    private boolean showApkInfo() {
        String account = mActivity.getAccount();
        String password = mActivity.getPassword();
        if (account.equals("######") && password.equals("######")) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mActivity);
            builder.setMessage("AppId = " + SdkInfo.getInstance().getAppId() + "\n" +
                    "SdkVersion = " + SdkInfo.getInstance().getSdkVersion() + "\n" +
                    "application_version = " + DeviceInfo.getInstance().getVersionCode() + "\n" +
                    "SystemVersion = " + DeviceInfo.getInstance().getSystemVersion() + "\n" +
                    "IMEI = " + DeviceInfo.getInstance().getIMEI());
            builder.setTitle("Debug info");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return true;
        }
        return false;
    }

    /**
     * Forwards activity results to the presenter created in initVariable.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLoginPresent.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnChangeRegisterListener {
        void onChangeRegister();
    }

    public void setChangeRegisterListener(OnChangeRegisterListener onChangeRegisterListener) {
        this.mChangeRegisterListener = onChangeRegisterListener;
    }

    public void setOnChangeTypeListener(View.OnClickListener onChangeTypeListener) {
        this.mOnChangeTypeListener = onChangeTypeListener;
    }
}
