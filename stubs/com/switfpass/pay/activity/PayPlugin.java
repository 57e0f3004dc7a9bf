// Stand-in for outside code that cannot be had: swiftpass's WeChat H5 pay page (com.switfpass.pay.activity.PayPlugin).
// unifiedH5Pay starts this page for a result with the token id and trade type as extras; the page does
// nothing else, so no payment happens: only a test answers the result (extra "resultCode", e.g. "success").
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin extends Activity {
    public static final int REQUEST_CODE_PAY = 0x5701;
    public static final String EXTRA_TOKEN_ID = "token_id";
    public static final String EXTRA_TRADE_TYPE = "trade_type";

    public static void unifiedH5Pay(Activity activity, RequestMsg msg) {
        Intent intent = new Intent(activity, PayPlugin.class);
        intent.putExtra(EXTRA_TOKEN_ID, msg.getTokenId());
        intent.putExtra(EXTRA_TRADE_TYPE, msg.getTradeType());
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }
}
