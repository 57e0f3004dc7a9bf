/*
 * Implements IReflex by turning each call into an Intent that opens one of the SDK screens or
 * starts or stops AnalysisService. invokeMain picks between the register, login and auto-login
 * screens from the first-run state and the saved password. invokePay hands its two payment objects
 * to PayActivity in a Bundle. invokeExit and invokeGameNotice each ask a new PushManager for push
 * data and pass it on as JSON text. The game notice is opened for a result, so its answer comes
 * back through the caller's onActivityResult with the given request code.
 */
package com.sdk.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.IReflex;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.darkhorse_ui.activity.AutoActivity;
import com.velvonex.darkhorse_ui.activity.ExitActivity;
import com.velvonex.darkhorse_ui.activity.ExitPushActivity;
import com.velvonex.darkhorse_ui.activity.GameNoticeActivity01;
import com.velvonex.darkhorse_ui.activity.LoginActivity;
import com.velvonex.darkhorse_ui.activity.OneKeyRegisterActivity;
import com.velvonex.darkhorse_ui.pay.PayActivity;
import com.velvonex.darkhorse_ui.service.AnalysisService;

import org.json.JSONArray;

public class InvokeUi implements IReflex {

    @Override
    public void invokeMain(Context context, UserInfo userInfo) {
        Intent intent = new Intent();
        // Chooses the screen in a fixed order: a first run goes to one-key registration. Otherwise
        // an empty saved password for the current account goes to the login screen. Any stored
        // password goes to automatic login.
        if (LoginManager.isFirstIn(context)) {
            intent.setClass(context, OneKeyRegisterActivity.class);
        } else if (TextUtils.isEmpty(UserDao.getInstance(context).findPassword(
                UserDao.CUR_ACCOUNT))) {
            intent.setClass(context, LoginActivity.class);
        } else {
            intent.setClass(context, AutoActivity.class);
        }
        context.startActivity(intent);
    }

    @Override
    public void invokePay(Context context, UnionUserInfo unionUserInfo, PayInfo payInfo) {
        Intent intent = new Intent();
        intent.setClass(context, PayActivity.class);
        Bundle bundle = new Bundle();
        // Both objects go in as Serializable under these two keys, so PayActivity must read back
        // the same key names.
        bundle.putSerializable("pay_user_info", unionUserInfo);
        bundle.putSerializable("pay_info", payInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void invokeExit(Context context) {
        // A null or empty array means there is no exit push, and the plain ExitActivity is shown
        // instead.
        JSONArray exitInfo = new PushManager().getExitPushInfo();
        Intent intent = new Intent();
        if (exitInfo != null && exitInfo.length() > 0) {
            intent.setClass(context, ExitPushActivity.class);
            // The push array travels as its JSON string, because Intent extras cannot hold a
            // JSONArray directly.
            intent.putExtra("exit_push", exitInfo.toString());
            context.startActivity(intent);
        } else {
            intent.setClass(context, ExitActivity.class);
            context.startActivity(intent);
        }
    }

    public void invokeAntiAddictionDialog(Context context) {

    }

    @Override
    public void startService(Context context) {
        // Start and stop name the same AnalysisService component, so stopService ends the instance
        // that startService began.
        context.startService(new Intent(context, AnalysisService.class));
    }

    @Override
    public void stopService(Context context) {
        context.stopService(new Intent(context, AnalysisService.class));
    }

    public void invokeGameNotice(final Context context, final int requestCode) {
        // When there is no notice data, nothing is launched, the flag is left alone and nothing is
        // thrown.
        JSONArray result = new PushManager().getNoticeInfo();
        if (result != null && result.length() > 0) {
            // The shared flag is set before the context check, so it stays true even if the method
            // then throws.
            PushManager.sNoticeShowed = true;
            Intent intent = new Intent();
            intent.setClass(context, GameNoticeActivity01.class);
            intent.putExtra("notice_info", result.toString());
            // startActivityForResult exists only on Activity, so any other Context type ends in an
            // unchecked exception.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                throw new RuntimeException("please give Activity");
            }
        }
    }
}
