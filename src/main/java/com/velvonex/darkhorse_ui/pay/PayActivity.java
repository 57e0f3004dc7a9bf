/*
 * A screen that shows a product name and price and lets the player pay with one of two pay types
 * through PayManager. The PayInfo comes from the intent extra pay_info and must be present,
 * because initView reads it without a check. The first outcome, either from PayManager's callback
 * or from the screen closing, is reported once to UnionSDK.sPayInnerCallback. mResultReported
 * blocks any second report.
 */
package com.velvonex.darkhorse_ui.pay;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.bean.PayInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.pay.PayManager;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseActivity;

import java.util.Locale;

/**
 * 选择支付方式 (支付宝 / 微信) 的界面, 结果经 UnionSDK.sPayInnerCallback 回给游戏.
 */
public class PayActivity extends BaseActivity {

    /**
     * These codes are set on PayInfo and passed to PayManager for the button that was tapped.
     */
    private static final int PAY_TYPE_ALIPAY = 1;
    private static final int PAY_TYPE_WECHAT = 6;

    private PayInfo mPayInfo;
    private TextView mTvProduct;
    private TextView mTvAmount;
    private Button mBtnAlipay;
    private Button mBtnWechat;
    private ImageView mIvClose;
    /**
     * Set on the first report, so later callbacks or onDestroy do not notify the game a second
     * time.
     */
    private boolean mResultReported;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_pay);
        mPayInfo = (PayInfo) getIntent().getSerializableExtra("pay_info");
    }

    @Override
    protected void initView() {
        mTvProduct = (TextView) findViewById(R.id.darkhorse_tv_pay_product);
        mTvAmount = (TextView) findViewById(R.id.darkhorse_tv_pay_amount);
        mBtnAlipay = (Button) findViewById(R.id.darkhorse_btn_pay_alipay);
        mBtnWechat = (Button) findViewById(R.id.darkhorse_btn_pay_wechat);
        mIvClose = (ImageView) findViewById(R.id.darkhorse_iv_close);
        // String tags let UiUtil.onClick report clicks on these views.
        mBtnAlipay.setTag("sdk_pay_alipay");
        mBtnWechat.setTag("sdk_pay_wechat");
        mIvClose.setTag("sdk_pay_close");
        mTvProduct.setText(mPayInfo.getProduct_name());
        // The total charge is in hundredths, so 1999 becomes 19.99元. Locale.US keeps the dot as
        // the decimal separator.
        mTvAmount.setText(String.format(Locale.US, "%.2f元", mPayInfo.getTotal_charge() / 100.0));
    }

    @Override
    protected void initListener() {
        mBtnAlipay.setOnClickListener(this);
        mBtnWechat.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == mBtnAlipay.getId()) {
            pay(PAY_TYPE_ALIPAY);
        } else if (id == mBtnWechat.getId()) {
            pay(PAY_TYPE_WECHAT);
        } else if (id == mIvClose.getId()) {
            finish();
        }
    }

    private void pay(int payType) {
        // The pay type is both stored on PayInfo and passed as an argument, so the two copies
        // agree.
        mPayInfo.setPay_type(payType);
        PayManager.getInstance().pay(this, mPayInfo, payType, new UnionCallBack() {
            @Override
            public void onSuccess(Object o) {
                reportResult(true, null);
            }

            @Override
            public void onFailure(String msg) {
                reportResult(false, msg);
            }
        });
    }

    // 只回调一次, 然后关闭界面
    private void reportResult(boolean success, String msg) {
        if (!mResultReported) {
            mResultReported = true;
            LogUtil.d("PayActivity pay result: " + (success ? "success" : msg));
            if (success) {
                UnionSDK.sPayInnerCallback.onSuccess(null);
            } else {
                UnionSDK.sPayInnerCallback.onFailure(msg);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result delivered to this screen is passed on to PayManager, together with the
        // Activity.
        PayManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // 没有结果就离开支付界面时告诉游戏
        if (isFinishing() && !mResultReported) {
            // isFinishing is false for a destroy caused by a configuration change, so a rotation
            // does not report a cancellation.
            reportResult(false, "取消支付");
        }
        super.onDestroy();
    }
}
