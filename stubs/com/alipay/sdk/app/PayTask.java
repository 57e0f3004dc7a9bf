// Stand-in for outside code that cannot be had: Alipay's client (com.alipay.sdk.app.PayTask), with only what
// AliPay calls. Nothing is paid: pay() answers a cancelled result (resultStatus 6001) unless a test's own call
// to setNextResult(...) set the next answer, which is used once.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
    private static final String TAG = "PayTask";
    private static final String CANCELLED = "resultStatus={6001};result={};memo={用户中途取消}";
    private static String sNextResult;

    public PayTask(Activity activity) {
    }

    /** Test hook: the full result string the next pay() returns, e.g. "resultStatus={9000};result={...};memo={}". */
    public static synchronized void setNextResult(String result) {
        sNextResult = result;
    }

    private static synchronized String takeResult() {
        String result = sNextResult != null ? sNextResult : CANCELLED;
        sNextResult = null;
        return result;
    }

    public String pay(String orderInfo) {
        Log.d(TAG, "pay " + orderInfo);
        String result = takeResult();
        Log.d(TAG, "result " + result);
        return result;
    }
}
