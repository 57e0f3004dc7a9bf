/*
 * Shows a non-cancelable two-button dialog for a duplicate-account case. Each button passes its
 * click to an optional listener set through chainable setters. showAccountDupDialog wires both
 * buttons. Back reports an event chosen by the activity's isFirstIn, finishes the activity, opens
 * LoginActivity with the phone number and dismisses the dialog. Sure reports its own event, runs
 * the caller's listener and then dismisses.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseActivity;
import com.velvonex.darkhorse_ui.activity.LoginActivity;

public class AccountDupDialog extends Dialog{
    private TextView mTvSure;
    private TextView mTvBackToLogin;
    private View.OnClickListener mOnSureClickListener;
    private View.OnClickListener mOnBackClickListener;

    public AccountDupDialog(@NonNull Context context) {
        this(context, R.style.sure_dialog);
    }

    /**
     * initView runs here, so the buttons are bound before any setter is called.
     */
    public AccountDupDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    private void initView() {
        setContentView(R.layout.darkhorse_account_duplication_dialog);
        mTvSure = findViewById(R.id.darkhorse_tv_darkhorse);
        mTvBackToLogin = findViewById(R.id.darkhorse_tv_back_to_login);
        // The wrapper reads the listener field at click time, so a listener set after construction
        // still takes effect, and a click with none set does nothing.
        mTvSure.setOnClickListener((view)->{
            if(mOnSureClickListener != null){
                mOnSureClickListener.onClick(view);
            }
        });
        mTvBackToLogin.setOnClickListener((view)->{
            if(mOnBackClickListener!=null){
                mOnBackClickListener.onClick(view);
            }
        });
        // With this off, the back key and outside touches cannot close the dialog, so only the two
        // buttons can close it.
        setCancelable(false);
    }

    public AccountDupDialog setOnBackClickListener(View.OnClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
        return this;
    }

    public AccountDupDialog setOnSureClickListener(View.OnClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
        return this;
    }

    /**
     * activity must be a BaseActivity, because both handlers cast it when clicked. onClickListener
     * may be null.
     */
    public static void showAccountDupDialog(Activity activity,String phoneNum,View.OnClickListener onClickListener){
        AccountDupDialog dupDialog = new AccountDupDialog(activity);
        dupDialog.setOnBackClickListener((view)->{
            if (((BaseActivity) activity).isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_sms_conflict_back",activity));
            }else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_sms_conflict_back",activity));
            }
            activity.finish();
            LoginActivity.enter(activity,phoneNum);
            dupDialog.dismiss();
        }).setOnSureClickListener((view)->{
            if (((BaseActivity)activity).isFirstIn()) {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_first_sms_conflict_generate",activity));
            }else {
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_sms_conflict_generate",activity));
            }
            // The caller's listener runs before dismiss, so the dialog is still showing while it
            // runs.
            if(onClickListener!=null){
                onClickListener.onClick(view);
            }
            dupDialog.dismiss();
        }).show();
    }
}
