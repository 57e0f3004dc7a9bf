package com.velvonex.darkhorse_ui.view;

import android.support.annotation.IdRes;
import android.view.View;
import android.widget.EditText;

public abstract class IComponentEditText extends IComponentView {

    public abstract EditText getEditText();

    public abstract void setViewVisibility(@IdRes int res, int visibility);

    public abstract IComponentEditText setOnClearClickListener(View.OnClickListener onClearClickListener);
}
