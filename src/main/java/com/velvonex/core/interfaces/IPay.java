/*
 * Payment contract: start a payment from order JSON, then receive the activity result the payment
 * flow returns.
 */
package com.velvonex.core.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

public interface IPay {

    void pay(Context context, JSONObject jsonObject, UnionCallBack unionCallBack);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
