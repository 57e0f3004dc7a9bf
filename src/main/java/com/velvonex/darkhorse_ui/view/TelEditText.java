/*
 * Looks up the phone field and its clear image in the host activity and, in initListener, hands
 * both with an optional click listener to bindClearButton. The listener is read only there, so
 * setOnClearClickListener must be called first; SmsViewGroup creates this without one.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.darkhorse_res.R;

/**
 * 手机号输入行: 清除按钮只在有内容时显示.
 */
public class TelEditText extends IComponentEditText {

    private final Activity mActivity;
    private EditText mEtxTel;
    private ImageView mIvClear;
    private View.OnClickListener mOnClearClickListener;

    public TelEditText(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mEtxTel = (EditText) mActivity.findViewById(R.id.darkhorse_etx_tel);
        mIvClear = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_clear_tel);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
        bindClearButton(mEtxTel, mIvClear, mOnClearClickListener);
    }

    @Override
    public EditText getEditText() {
        return mEtxTel;
    }

    @Override
    public void setViewVisibility(@IdRes int res, int visibility) {
        // res must name a view in the activity's current layout, because the lookup result is used
        // without a null check.
        mActivity.findViewById(res).setVisibility(visibility);
    }

    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
        return this;
    }
}
