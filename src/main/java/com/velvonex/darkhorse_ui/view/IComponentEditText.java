/*
 * The base for one input-row component. Subclasses expose their EditText, change the visibility of
 * views by id, and accept a click listener. They can call bindClearButton to link a clear icon to
 * the field.
 */
package com.velvonex.darkhorse_ui.view;

import android.support.annotation.IdRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

public abstract class IComponentEditText extends IComponentView {

    public abstract EditText getEditText();

    public abstract void setViewVisibility(@IdRes int res, int visibility);

    public abstract IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener);

    /**
     * 清除按钮只在输入框有内容时显示, 点击时清空输入框.
     */
    protected static void bindClearButton(final EditText editText, final View clearView,
                                          final View.OnClickListener onClearClickListener) {
        // Visibility is set once for any text already present, because the watcher only reacts to
        // later changes.
        clearView.setVisibility(editText.length() == 0 ? View.GONE : View.VISIBLE);
        clearView.setOnClickListener(v -> {
            // Clearing the text triggers afterTextChanged, which hides the icon, before the
            // optional listener runs.
            editText.setText("");
            if (onClearClickListener != null) {
                onClearClickListener.onClick(v);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearView.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
}
