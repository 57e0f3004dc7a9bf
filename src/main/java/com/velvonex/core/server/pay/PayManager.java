/*
 * Coordinates a purchase. pay stores the order details, builds a signed request and asks the
 * server to create the order. On the UI thread it then passes the server's JSON to the
 * implementation that PayFactory picks for the platform number. State lives in one lazily created
 * instance plus a static soft reference to the latest Activity, which the callbacks use to reach
 * the UI thread. init must run before isAntiAddiction, and the launching Activity must forward
 * onActivityResult here.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.common.bean.ServiceInfo;
import com.velvonex.core.common.bean.UnionUserInfo;
import com.velvonex.core.httpServer.PayHttpHelper;
import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class PayManager {

    private static PayManager mInstance;
    private IPay mIPay;
    /**
     * The field is static so the nested callback class can read it without an outer instance. As a
     * SoftReference, get() can return null once the Activity has been collected.
     */
    private static SoftReference<Activity> mActivity;
    private PayInfo mPayInfo;
    private UnionUserInfo mUnionUserInfo;

    private PayManager() {
    }

    public static PayManager getInstance() {
        if (mInstance == null) {
            mInstance = new PayManager();
        }
        return mInstance;
    }

    public void init(UnionUserInfo unionUserInfo, PayInfo payInfo) {
        mUnionUserInfo = unionUserInfo;
        mPayInfo = payInfo;
    }


    public void pay(final Context context, PayInfo payInfo, final int platform, final UnionCallBack payCallBack) {
        LogUtil.d("PayManager pay, platform is = " + platform);
        mPayInfo = payInfo;
        mActivity = new SoftReference<>((Activity) context);
        // Params are built after mPayInfo is replaced, so the signed order reflects this call's
        // PayInfo.
        Map<String, Object> params = getPayParams();

        UiUtil.showProgressDialog(context);
        PayHttpHelper.getInstance().requestOrder(params, new UnionCallBack<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject jsonObject) {
                // Posting through runOnUiThread makes payPlatform, and any AliPay Handler it
                // constructs, run on the main thread.
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiUtil.hideProgressDialog(mActivity.get());
                        payPlatform(mActivity.get(), platform, jsonObject, payCallBack);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mActivity.get());
                UiUtil.showShortToastOnUiThread(mActivity.get(), msg);
                payCallBack.onFailure(msg);
            }
        });
    }

    public void payPlatform(final Context context, final int platform, final JSONObject jsonObject, final UnionCallBack payCallBack) {
        mActivity = new SoftReference<>((Activity) context);

        // A new implementation is created per call and kept in mIPay, so onActivityResult reaches
        // the one that started the current payment. An unlisted platform makes PayFactory return
        // null.
        mIPay = PayFactory.getPayInstance(platform);
        mIPay.pay(context, jsonObject, payCallBack);
    }

    public Map<String, Object> getPayParams() {
        Map<String, Object> params = ServiceInfo.getServerPublicParams();
        params.put("access_token", mPayInfo.getAccess_token());

        // order 加 sign
        Map<String, String> orderParams = new TreeMap<>();
        // The TreeMap keeps order fields sorted by key, and numeric fields are converted to
        // strings.
        orderParams.put("out_trade_no", mPayInfo.getOutTradeNo());
        orderParams.put("async_callback_url", mPayInfo.getAsync_callback_url());
        orderParams.put("product_amount", String.valueOf(mPayInfo.getProduct_amount()));
        orderParams.put("product_desc", mPayInfo.getProduct_desc());
        orderParams.put("product_id", mPayInfo.getProduct_id());
        orderParams.put("product_name", mPayInfo.getProduct_name());
        orderParams.put("rate", String.valueOf(mPayInfo.getRate()));
        orderParams.put("role_id", mPayInfo.getRole_id());
        orderParams.put("role_name", mPayInfo.getRole_name());
        orderParams.put("total_charge", String.valueOf(mPayInfo.getTotal_charge()));
        orderParams.put("currency_code", mPayInfo.getCurrency_code());
        orderParams.put("server_id", mPayInfo.getServer_id());
        orderParams.put("pay_type", "" + mPayInfo.getPay_type());

        // The sign covers public params, access_token and the thirteen order fields, merged into
        // one key-sorted map in which order fields override any equal public key. sign,
        // extra_data, extend and union_extend are added afterwards and are not signed.
        Map<String, Object> signParams = new TreeMap<>();
        signParams.putAll(params);
        signParams.putAll(orderParams);
        params.put("sign", ServiceInfo.getSign(signParams));
        params.put("extra_data", DeviceInfo.getInstance().getExtraData());

        orderParams.put("extend", mPayInfo.getExtend());

        // union_extend is sent only when it has content. An empty value or the literal {} leaves
        // the key out.
        if (!TextUtils.isEmpty(mPayInfo.getUnion_extend()) && !"{}".equals(mPayInfo.getUnion_extend())) {
            orderParams.put("union_extend", mPayInfo.getUnion_extend());
        }

        LogUtil.d("orderParams = " + new Gson().toJson(orderParams));
        params.put("order", orderParams);

        // 日志中不输出 access_token
        Map<String, Object> logParams = new TreeMap<>(params);
        logParams.remove("access_token");
        LogUtil.d("Pay Params = " + new Gson().toJson(logParams));
        return params;
    }

    /**
     * Forwards to whichever implementation payPlatform created last, and does nothing before any
     * payment. AliPay ignores it, while WXPay reads its result from it.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mIPay != null) {
            mIPay.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Returns null with a toast when init gave no user info. Otherwise it stamps the current app
     * id and channel onto the stored object in place on every call.
     */
    public UnionUserInfo getUnionUserInfo() {
        if (mUnionUserInfo == null) {
            UiUtil.showShortToast(mActivity.get(), "setUserInfo is null");
            return null;
        }
        mUnionUserInfo.setUnion_app_id(SdkInfo.getInstance().getAppId());
        mUnionUserInfo.setUnion_channel(SdkInfo.getInstance().getUnionChannel());
        LogUtil.d("getUnionUserInfo " + mUnionUserInfo);
        return mUnionUserInfo;
    }

    public PayInfo getPaymentInfo() {
        return mPayInfo;
    }

    /**
     * Always returns true; the actual verdict reaches unionCallBack through the HTTP helper. init
     * must run first because the stored user account is read.
     */
    public boolean isAntiAddiction(final UnionCallBack unionCallBack) {

        Map<String, Object> signParams = ServiceInfo.getServerPublicParams();

        signParams.put("union_user_account", mUnionUserInfo.getUnion_user_account());

        Map<String, Object> params = ServiceInfo.putSignAndExtraData(signParams);
        PayHttpHelper.getInstance().antiAddictionForPay(params, unionCallBack);
        return true;
    }

    /**
     * 支付回调封装
     */
    public static class PayInnerCallback implements UnionCallBack {
        /**
         * Wraps the caller's callback so its results run on the UI thread of the Activity last
         * stored in mActivity.
         */
        private UnionCallBack unionCallBack;

        public PayInnerCallback(UnionCallBack unionCallBack) {
            this.unionCallBack = unionCallBack;
        }

        @Override
        public void onSuccess(Object o) {
            LogUtil.d("PayInnerCallback onSuccess");
            mActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    unionCallBack.onSuccess(null);
                }
            });
            // Observers are told with event code 504 and the Activity reference on the current
            // thread, not through the post above.
            ObserverManager.getInstance().notifyObservers(new EventMessage(504, mActivity));
        }

        @Override
        public void onFailure(final String msg) {
            LogUtil.d("PayInnerCallback onFailure :" + msg);
            // Before any pay call mActivity is still null, so the failure is delivered directly on
            // the calling thread.
            if (mActivity == null) {
                unionCallBack.onFailure(msg);
            } else {
                mActivity.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unionCallBack.onFailure(msg);
                    }
                });

            }
        }
    }
}
