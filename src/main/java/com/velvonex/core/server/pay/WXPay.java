/*
 * Starts a payment through the switfpass PayPlugin H5 flow and reports its outcome later through
 * onActivityResult, which PayManager forwards. The stored callback links the two calls.
 */
package com.velvonex.core.server.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.core.interfaces.IPay;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.utils.LogUtil;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import org.json.JSONException;
import org.json.JSONObject;

class WXPay implements IPay {
    private UnionCallBack mUnionCallBack;

    @Override
    public void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack) {
        LogUtil.i(getClass().getSimpleName() + " jsonObject: " + jsonObject.toString());
        mUnionCallBack = unionCallBack;
        JSONObject payInfo = null;
        try {
            // getJSONObject throws when swiftpass_info is missing or not an object, and the catch
            // reports the exception message as the failure.
            payInfo = jsonObject.getJSONObject("swiftpass_info");
            invokeWxPay((Activity) context, payInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            mUnionCallBack.onFailure(e.getMessage());
        }
    }

    private void invokeWxPay(Activity context, JSONObject payInfo) {

        RequestMsg msg = new RequestMsg();
        // optString does not throw when token_id is absent.
        msg.setTokenId(payInfo.optString("token_id"));
        msg.setTradeType(MainApplication.PAY_WX_WAP);
        PayPlugin.unifiedH5Pay(context, msg);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // A null Intent produces no callback at all. Otherwise only a resultCode extra equal to
        // success, ignoring case, counts as success. Anything else, including a missing code, is
        // passed to onFailure as the message.
        if (data != null) {
            String respCode = data.getExtras().getString("resultCode");
            if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
                LogUtil.d("WXPay success");
                mUnionCallBack.onSuccess(null);
            } else {
                LogUtil.d("WXPay failed");
                mUnionCallBack.onFailure(respCode);
            }
        }
    }
}
