/*
 * Exposes native operations to JavaScript running in the user-center WebView: it returns device
 * and user data as JSON strings, queues analytics events, copies text, opens a browser, closes the
 * user center on logout or account switch, and starts a payment. Every method except getDeviceInfo
 * gets its Context from the WebView passed to setWebView, so setWebView must run before any page
 * calls in. Several methods cast that context to UserCenterActivity, so the WebView must be hosted
 * by that activity. Methods called from JavaScript run off the UI thread, so toasts go through
 * UiUtil.showShortToastOnUiThread.
 */
package com.velvonex.usercenter.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.db.AnalysisEventDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * JS交互
 */

public class UserCenterJsInterface {
    public static final String INTERFACE_NAME = "UnionSDK";
    /**
     * Null until setWebView runs; any bridge call that reads it before then throws a
     * NullPointerException.
     */
    private BaseWebView mWebView;

    void setWebView(BaseWebView webView) {
        mWebView = webView;
    }



    // 获取设备信息
    @JavascriptInterface
    public String getDeviceInfo(){
        LogUtil.i("UserCenterJsInterface JS 调起 getDeviceInfo");
        // The device's extra data is serialized with Gson, so the page receives a JSON string
        // rather than an object.
        String deviceInfo = new Gson().toJson(DeviceInfo.getInstance().getExtraData());
        LogUtil.i("getDeviceInfo =  " + deviceInfo);
        return deviceInfo;
    }

    // 获取用户信息
    @JavascriptInterface
    public String getUserInfo() {
        LogUtil.i("UserCenterJsInterface JS 调起 getUserInfo");
        // This cast throws ClassCastException if the WebView was created with any context other
        // than UserCenterActivity.
        UserCenterActivity activity = (UserCenterActivity) mWebView.getContext();
        String userInfo = new Gson().toJson(activity.getUserInfo());
        LogUtil.i("getUserInfo =  " + userInfo);
        return userInfo;
    }

    // 上传数据
    @JavascriptInterface
    public void uploadData(String event){
        LogUtil.i("UserCenterJsInterface JS 调起 uploadData event = " + event);
        // The DAO is fetched by context on each call and receives the event string exactly as the
        // page sent it, without parsing.
        AnalysisEventDao analysisEventDao = AnalysisEventDao.getInstance(mWebView.getContext());
        analysisEventDao.add(event);
    }

    // 隐藏tab小红点提示
    @JavascriptInterface
    public void hideTabPoint(String event){
        LogUtil.i("UserCenterJsInterface JS 调起 hideTabPoint event = " + event);
        UserCenterActivity activity = (UserCenterActivity) mWebView.getContext();
        activity.hideTabPoint(event);
    }


    // 登出游戏
    @JavascriptInterface
    public void logout(String msg){
        LogUtil.i("UserCenterJsInterface JS 调起 " + " logout");
        UserCenterActivity activity = (UserCenterActivity) mWebView.getContext();
        // The user center closes before the SDK-level logout callback is told of success, and then
        // the message from the page is shown as a toast.
        activity.finish();
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        UiUtil.showShortToastOnUiThread(mWebView.getContext(), msg);
    }


    // 切换账号
    @JavascriptInterface
    public void backToLogin(String msg){
        LogUtil.i("UserCenterJsInterface JS 调起 backToLogin");
        UserCenterActivity activity = (UserCenterActivity) mWebView.getContext();
        // Unlike logout, this stores is_show_login_tab as true in preferences before closing; the
        // steps after it match logout.
        PreferenceUtil.putBoolean(activity, "is_show_login_tab", true);
        activity.finish();
        UnionSDK.sLogoutInnerCallback.onSuccess(null);
        UiUtil.showShortToastOnUiThread(mWebView.getContext(), msg);
    }


    // 复制文本
    @JavascriptInterface
    public void copyText(String text){
        LogUtil.i("UserCenterJsInterface JS 调起 copyText");
        // Replaces the current primary clip; the clip label is fixed, and only the text comes from
        // the page.
        ClipboardManager cm = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData mClipData = ClipData.newPlainText("Label", text);
        cm.setPrimaryClip(mClipData);
    }


    // 跳转浏览器
    @JavascriptInterface
    public void jumpToBrowser(String url){
        LogUtil.i("UserCenterJsInterface JS 调起 jumpToBrowser");
        UiUtil.jumpToBrowser(mWebView.getContext(), url);
    }

    @JavascriptInterface
    public void invokePayTypeByUc(int type, String extra) {
        LogUtil.i("PayJsInterface JS 调起 " + " invokePayType " + " type: " + type + ", extra: " + extra);

        try{
            // PayManager is looked up by name at run time instead of being referenced directly; a
            // missing class or method, or an exception thrown inside payPlatform, ends up in the
            // catch block below.
            Class cls = Class.forName("com.velvonex.core.server.pay.PayManager");
            Method getInstanceMethod = cls.getDeclaredMethod("getInstance");
            // getInstance is static, so the receiver argument passed to invoke is ignored.
            Object payManager = getInstanceMethod.invoke(cls);

            Method payPlatformMethod = cls.getDeclaredMethod("payPlatform", Context.class, int.class, JSONObject.class, UnionCallBack.class);
            // extra must be a JSON object string; malformed text throws JSONException before
            // payPlatform is reached and also ends up in the catch.
            payPlatformMethod.invoke(payManager, mWebView.getContext(), type, new JSONObject(extra), new UnionCallBack() {
                // Both callbacks only log, so the page gets no result back from this call.
                @Override
                public void onSuccess(Object obj) {
                    LogUtil.d("pay onSuccess");
                }

                @Override
                public void onFailure(String msg) {
                    LogUtil.d("pay onFailure");
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            // Any failure shows a short failure toast; the method returns nothing, so JavaScript
            // cannot see the error.
            UiUtil.showShortToastOnUiThread(mWebView.getContext(), "支付失败");
        }
    }
}
