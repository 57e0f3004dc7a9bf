/*
 * Posts order and anti-addiction requests with isSign false. requestOrder returns the raw content
 * object. antiAddictionForPay reads content.is_show, which must be present and boolean or the call
 * fails as a parse error.
 */
package com.velvonex.core.httpServer;

import com.velvonex.core.interfaces.UnionCallBack;

import java.util.Map;

import org.json.JSONObject;

/**
 * 支付相关的请求, 参数由调用方签名
 */
public class PayHttpHelper {
    private static PayHttpHelper sInstance;

    private PayHttpHelper() {
    }

    public static PayHttpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PayHttpHelper();
        }
        return sInstance;
    }

    public void requestOrder(Map<String, Object> params, UnionCallBack<JSONObject> callBack) {
        HttpHelper.post("/v1/pay/order", params, false, answer -> answer.getJSONObject("content"), callBack);
    }

    public void antiAddictionForPay(Map<String, Object> params, UnionCallBack<Boolean> callBack) {
        HttpHelper.post("/v1/pay/antiAddiction", params, false,
                answer -> answer.getJSONObject("content").getBoolean("is_show"), callBack);
    }
}
