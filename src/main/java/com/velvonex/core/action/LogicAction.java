/*
 * Carries out the SDK's operations after UnionSDK has checked the arguments. init prepares SDK and
 * device info, preferences, the font, a helper service and the activation report; login, pay, exit
 * and notice open screens through UiAction. mContext is set by init and again by exit. The
 * non-static inner callback classes read it when they are called and post their results on that
 * Activity's UI thread, so it must be an Activity. Login works only after init has stored the
 * context, SdkInfo and DeviceInfo.
 */
package com.velvonex.core.action;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;

import com.velvonex.core.UnionApplication;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.AccountHttpHelper;
import com.velvonex.core.interfaces.ExitCallBack;
import com.velvonex.core.interfaces.ILogicAction;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.server.push.PushManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.TimeUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogicAction implements ILogicAction {

    /**
     * Integer.MAX_VALUE - 1 = 2147483646. It marks the notice screen shown before login, so
     * UnionSDK.onActivityResult can tell its result apart from request code 0, which is used for
     * the notice after login.
     */
    public static int NOTICE_REQUEST_CODE = Integer.MAX_VALUE - 1;

    private SdkInfo mSdkInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Set by init and exit; the inner callbacks cast it to Activity.
     */
    private Context mContext;

    @Override
    public void init(Context context, UnionCallBack initInnerCallback) {
        // Stored first so the inner callbacks have a context to post to once activation reports
        // back.
        mContext = context;
        checkAndRequestPermisson(context);
        // isSDKInit requires both info objects to be non-null.
        mSdkInfo = SdkInfo.getInstance().init(context.getApplicationContext());
        mDeviceInfo = DeviceInfo.getInstance().init(context.getApplicationContext());
        setDebugMode(mSdkInfo.isDebugEnable());
        // Every init resets is_login to false and turns is_remember_password on.
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_login", false);
        PreferenceUtil.putBoolean(context.getApplicationContext(), "is_remember_password", true);
        setHttpsCertificates(context);
        startService(context);
        replaceFont(context);
        // The activation result goes to the init wrapper, which is how the game learns whether
        // init succeeded or failed.
        activate(initInnerCallback);
        // UnionSDK.login later checks this notice text to decide whether to show the notice first.
        new PushManager().loadNoticeInfo();
    }

    private void setHttpsCertificates(Context context) {
    }

    private void setDebugMode(boolean isDebugEnable) {
        if (isDebugEnable) {
            LogUtil.d("UnionSDK had open debug model");
            LogUtil.enableLog();
        } else {
            LogUtil.d("UnionSDK had close debug model");
            LogUtil.disableLog();
        }
    }

    private void startService(Context context) {
        try {
            // The helper class is looked up by name at runtime. If it or its method is missing,
            // the exception is printed and init carries on.
            Class clazz = Class.forName("com.sdk.invoke.InvokeUi");
            Method m = clazz.getDeclaredMethod("startService", Context.class);
            m.invoke(clazz.newInstance(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 用assets中的字体替换系统的SERIF字体
     *
     * @param context
     */
    private void replaceFont(Context context) {
        try {
            Typeface assetTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/fz.ttf");
            // Replaces the static Typeface.SERIF field for the whole process, so later uses of
            // SERIF get the asset font. Failures, such as a missing asset or field, are printed
            // and ignored.
            Field field = Typeface.class.getDeclaredField("SERIF");
            field.setAccessible(true);
            field.set(null, assetTypeface);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报激活(start)事件
     *
     * @param initInnerCallback 初始化调用
     */
    private void activate(UnionCallBack initInnerCallback) {
        // Payload: app_data holds the app id, the channel, action_type "start" and a Unix
        // timestamp string; extra_data holds the device data.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("union_app_id", SdkInfo.getInstance().getAppId());
        dataMap.put("union_channel", SdkInfo.getInstance().getUnionChannel());
        dataMap.put("action_type", "start");
        dataMap.put("time", TimeUtil.unixTimeString());

        Map<String, Object> params = new HashMap<>();
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());
        params.put("app_data", dataMap);

        AccountHttpHelper.getInstance().activate(params, initInnerCallback);
    }

    private void checkAndRequestPermisson(Context context) {
        // Only permissions not yet granted are requested; when both are already granted, no
        // request is made.
        List<String> needRequestPermissonList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needRequestPermissonList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (needRequestPermissonList.size() != 0) {
            UiUtil.requestSelfPermission(context,
                    needRequestPermissonList.toArray(new String[0]));
        }
    }

    @Override
    public void login(Context context, UnionCallBack<LoginResponse> loginInnerCallback) {
        // Needs the context, SdkInfo and DeviceInfo that init stores.
        if (isSDKInit()) {
            LogUtil.d("UnionSDK invokeLoginUI");
            new UiAction().invokeLoginUI(context);
        } else {
            String msg = "UnionSDK not init yet";
            LogUtil.e(msg);
            loginInnerCallback.onFailure(msg);
        }
    }

    @Override
    public void logout(Context context, UnionCallBack unionCallBack) {
        final UnionCallBack logoutInnerCallback = unionCallBack;
        // The result depends only on the stored is_login flag. Success goes through
        // LogoutInnerCallback, which clears that flag.
        if (PreferenceUtil.getBoolean(UnionApplication.getContext(), "is_login")) {
            LogUtil.d("UnionSDK logout onSuccess");
            logoutInnerCallback.onSuccess(null);
        } else {
            LogUtil.d("UnionSDK logout onFailure");
            logoutInnerCallback.onFailure("没有登录");
        }
    }

    @Override
    public void pay(final Context context, final UnionUserInfo unionUserInfo, final PayInfo payInfo) {
        LogUtil.d("UnionSDK invokePayUI");
        // PayManager keeps the user and the order so the anti-addiction check and the later
        // payment steps can use them.
        PayManager.getInstance().init(unionUserInfo, payInfo);
        PayManager.getInstance().isAntiAddiction(new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isDialogShow) {
                // true shows the anti-addiction dialog in place of payment, and no payment screen
                // opens.
                if (isDialogShow) {
                    new UiAction().invokeAntiAddictionDialog(context);
                } else {
                    new UiAction().invokePayUI(context, unionUserInfo, payInfo);
                }
            }

            @Override
            public void onFailure(String message) {
                LogUtil.d(message);
                // Fails through the wrapper that UnionSDK.pay stored just before calling this.
                UnionSDK.sPayInnerCallback.onFailure(message);
            }
        });

    }

    @Override
    public void exit(Context context) {
        LogUtil.d("UnionSDK invokeExitUI");
        // Exit overwrites the stored context, so later inner callbacks post to this one.
        mContext = context;
        new UiAction().invokeExitUI(context);
    }

    @Override
    public void notice(Context context, int requestCode) {
        // The request code passes through unchanged: UnionSDK uses NOTICE_REQUEST_CODE before
        // login and 0 after login.
        new UiAction().invokeNoticeUI(context, requestCode);
    }

    private boolean isSDKInit() {
        return mContext != null && mSdkInfo != null && mDeviceInfo != null;
    }

    /**
     * Non-static, so each callback reads the enclosing LogicAction's mContext at the moment it
     * runs.
     */
    public class LogoutInnerCallback implements UnionCallBack {

        private UnionCallBack unionCallBack;


        public LogoutInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {
            LogUtil.d("LogoutInnerCallback onSuccess");
            // The flag is cleared before the game is told, so a second logout then fails with the
            // not-logged-in message.
            PreferenceUtil.putBoolean(UnionApplication.getContext(), "is_login", false);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("LogoutInnerCallback onFailure : " + msg);
            // A failure also shows a short toast with the same message.
            UiUtil.showShortToastOnUiThread(mContext, msg);
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                }
            });
        }
    }

    public class ExitInnerCallback implements ExitCallBack {

        private ExitCallBack unionCallBack;

        public ExitInnerCallback(ExitCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onExitGame() {
            LogUtil.d("ExitInnerCallback onExitGame");
            // The broadcast goes out before the game's callback runs.
            mContext.sendBroadcast(new Intent().setAction("com.dalan.onExit"));
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onExitGame();
                }
            });
        }

        @Override
        public void onContinueGame() {
            LogUtil.d("ExitInnerCallback onContinueGame");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onContinueGame();
                }
            });
        }
    }

    public class InitInnerCallback implements UnionCallBack {
        private UnionCallBack unionCallBack;

        public InitInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object t) {
            LogUtil.d("InitInnerCallback onSuccess");
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("InitInnerCallback onFailure : " + msg);
            // No stored context means there is no UI thread to post to, so the game is called
            // directly and no dialog is shown.
            if (mContext == null) {
                unionCallBack.onFailure(msg);
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onFailure(msg);
                    // The game's callback runs first. Then a dialog that cannot be cancelled
                    // appears, and its only button calls System.exit(0).
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("提示");
                    builder.setMessage("初始化失败,退出游戏");
                    builder.setCancelable(false);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    });
                    builder.create().show();
                }
            });
        }
    }

}
