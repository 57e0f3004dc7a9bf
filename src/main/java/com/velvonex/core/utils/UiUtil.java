/*
 * Static helpers shared by the SDK screens: toasts, a loading dialog per screen, activity and
 * browser launches, click tracking, and checks on account, password, phone and code input. Each
 * validator shows a toast for the first rule the input breaks and returns false, so callers only
 * need to stop on false. Loading dialogs are kept per Context, so showProgressDialog and
 * hideProgressDialog must be given the same Context object.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;

import java.util.Map;
import java.util.WeakHashMap;

public class UiUtil {
    private static final int PERMISSION_REQUEST_CODE = 100;
    /**
     * Weak keys let a destroyed Activity and its dialog be garbage-collected even if
     * hideProgressDialog was never called for it.
     */
    private static final Map<Context, ProgressDialog> sProgressDialogs = new WeakHashMap<>();

    /**
     * Only an Activity can host the permission prompt, so other Contexts are ignored. Results
     * arrive in that Activity's callback with request code 100.
     */
    public static void requestSelfPermission(Context context, String[] permissions) {
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToastOnUiThread(final Context context, final String msg) {
        // Posting to the main looper lets callbacks on background threads show a toast, which has
        // to be created on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> showShortToast(context, msg));
    }

    public static void showProgressDialog(Context context) {
        // A dialog needs a live Activity window, so any other Context, or an Activity that is
        // finishing, is skipped.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        ProgressDialog dialog = sProgressDialogs.get(context);
        // One non-cancelable dialog is reused per Activity, so repeated calls show the same dialog
        // instead of stacking new ones.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
            sProgressDialogs.put(context, dialog);
        }
        dialog.show();
    }

    public static void hideProgressDialog(Context context) {
        ProgressDialog dialog = sProgressDialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // Starting an activity from a Context that is not an Activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startAndFinishActivity(Activity activity, Class<?> cls) {
        startActivity(activity, cls);
        activity.finish();
    }

    public static void jumpToBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showShortToast(context, "没有找到浏览器");
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 以 String 为 tag 的 view 被点击时记录该点击事件
     */
    public static void onClick(Context context, View view) {
        // Views without a String tag are not tracked. Otherwise the tag and the Context are
        // wrapped in an EventMessage and sent to the observers.
        if (view.getTag() instanceof String) {
            ObserverManager.getInstance().notifyObservers(new EventMessage(view.getTag(), context));
        }
    }

    /**
     * An empty account or password is refused in both modes. Only registration also requires the
     * account to be 6 to 20 letters or digits and the password to pass validatePassword. For
     * example, abc12 passes a login check but fails registration.
     */
    public static boolean validateInputAccountPsd(Context context, String account, String psd, boolean isRegister) {
        if (TextUtils.isEmpty(account)) {
            return refuse(context, "请输入帐号");
        }
        if (TextUtils.isEmpty(psd)) {
            return refuse(context, "请输入密码");
        }
        if (isRegister) {
            if (!account.matches("[0-9a-zA-Z]{6,20}")) {
                return refuse(context, "帐号须为6-20位字母或数字");
            }
            return validatePassword(context, psd);
        }
        return true;
    }

    public static boolean validateSmsInput(Context context, String phone, String sms) {
        if (!validateTel(context, phone)) {
            return false;
        }
        if (TextUtils.isEmpty(sms)) {
            return refuse(context, "请输入验证码");
        }
        return true;
    }

    public static boolean validateTel(Context context, String tel) {
        if (TextUtils.isEmpty(tel)) {
            return refuse(context, "请输入手机号");
        }
        // The number must be exactly 11 digits and start with 1: 12345678901 passes, while the
        // 10-digit 1234567890 fails.
        if (!tel.matches("1\\d{10}")) {
            return refuse(context, "请输入正确的手机号");
        }
        return true;
    }

    public static boolean validatePassword(Context context, String password) {
        // Counts UTF-16 chars and allows any character. A null password is refused with the same
        // message as a wrong length.
        if (password == null || password.length() < 6 || password.length() > 20) {
            return refuse(context, "密码长度须为6-20位");
        }
        return true;
    }

    private static boolean refuse(Context context, String msg) {
        showShortToast(context, msg);
        return false;
    }
}
