/*
 * Runs a payment through the Alipay SDK and turns its outcome into a UnionCallBack result. pay
 * pulls the order string out of the server response, and invokeAlipay runs PayTask.pay on a new
 * thread and waits there for its result string. That string is posted back to payHandler, which
 * parses it and calls the stored callback. The callback field is the only state shared between the
 * call and the later handler message, so each pay call replaces the target of any result still
 * pending.
 */
package com.velvonex.core.server.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

class AliPay implements IPay {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    private UnionCallBack mUnionCallBack;

    /**
     * The Handler is built with the no-argument constructor, so it delivers messages on the Looper
     * of the thread that constructs this AliPay. PayManager builds it inside runOnUiThread, so
     * results reach the callback on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    LogUtil.d("alipay payResult: " + payResult);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // Only 9000 reports success. 8000 (pending) and every other status go to
                    // onFailure with a null message, so a pending order looks the same as a
                    // failure to the caller.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        LogUtil.d("alipay success");
                        mUnionCallBack.onSuccess(null);
                    } else if (TextUtils.equals(resultStatus, "8000")) { // 代表支付结果待确认，
                        LogUtil.d("alipay in process");
                        mUnionCallBack.onFailure(null);
                    } else { // 代表支付失败
                        LogUtil.d("alipay fail");
                        mUnionCallBack.onFailure(null);
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    LogUtil.d("alipay, check result");
                    break;
                }
                default:
                    LogUtil.d("alipay fail.");
                    break;
            }
        }
    };

    @Override
    public void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack) {
        LogUtil.i(getClass().getSimpleName() + " jsonObject: " + jsonObject.toString());
        mUnionCallBack = unionCallBack;
        String payInfo = null;
        try {
            // getString throws JSONException when alipay_info is absent, and the catch turns that
            // into onFailure with the exception text. The cast below requires context to be an
            // Activity.
            payInfo = jsonObject.getString("alipay_info");
            invokeAlipay((Activity) context, payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            mUnionCallBack.onFailure(e.getMessage());
        }
    }

    private void invokeAlipay(final Activity context, final String payInfo) {
        LogUtil.i(getClass().getSimpleName() + " invokeAlipay, payInfo: " + payInfo);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(context);
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // doNothing
    }
}
