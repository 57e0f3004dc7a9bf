/*
 * A password row that finds its field, clear icon and show-password checkbox in the host Activity,
 * and keeps the field's masking in step with the checkbox. Checkbox clicks are reported for click
 * tracking and passed to the listener set through setOnClearClickListener. The clear icon is
 * linked by bindClearButton with no extra listener.
 */
package com.velvonex.darkhorse_ui.view;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

/**
 * 密码输入行: 显示/隐藏密码, 清除.
 */
public class PasswordEditText extends IComponentEditText implements View.OnClickListener {

    private final Activity mActivity;
    private EditText mEtxPwd;
    private ImageView mIvClear;
    private CheckBox mChkShowPwd;
    private View.OnClickListener mOnClearClickListener;

    public PasswordEditText(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void initVariable() {
        mEtxPwd = (EditText) mActivity.findViewById(R.id.darkhorse_etx_pwd);
        mIvClear = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_clear_password);
        mChkShowPwd = (CheckBox) mActivity.findViewById(R.id.darkhorse_chk_show_pwd);
    }

    @Override
    protected void initView() {
        // Applies the starting checkbox state, because the change listener only fires on later
        // changes.
        showPassword(mChkShowPwd.isChecked());
    }

    @Override
    protected void initListener() {
        // The checked-change listener toggles the masking, while the click listener handles
        // tracking and the outside listener.
        mChkShowPwd.setOnCheckedChangeListener((buttonView, isChecked) -> showPassword(isChecked));
        mChkShowPwd.setOnClickListener(this);
        bindClearButton(mEtxPwd, mIvClear, null);
    }

    private void showPassword(boolean show) {
        mEtxPwd.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Puts the cursor back at the end of the text after the masking changes.
        mEtxPwd.setSelection(mEtxPwd.getText().length());
    }

    @Override
    public void onClick(View v) {
        UiUtil.onClick(mActivity, v);
        if (mOnClearClickListener != null) {
            mOnClearClickListener.onClick(v);
        }
    }

    @Override
    public EditText getEditText() {
        return mEtxPwd;
    }

    @Override
    public void setViewVisibility(@IdRes int res, int visibility) {
        // Any view in the host Activity can be targeted by id, not only views in this row.
        mActivity.findViewById(res).setVisibility(visibility);
    }

    /**
     * 点击显示密码的开关时回调.
     */
    @Override
    public IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener) {
        mOnClearClickListener = onClearClickListener;
        return this;
    }

    public void setChecked(boolean checked) {
        // Once initListener has run, setChecked also fires the change listener, which updates the
        // masking.
        mChkShowPwd.setChecked(checked);
    }

    public boolean isPsdChecked() {
        return mChkShowPwd.isChecked();
    }

    public CheckBox getChkShowPsd() {
        return mChkShowPwd;
    }
}
