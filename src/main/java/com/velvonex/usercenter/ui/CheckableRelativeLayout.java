/*
 * Row view for the tab list: it inflates its layout into itself and mirrors a Checkable state onto
 * both a CheckedTextView and a CheckBox, so the list can mark the selected tab.
 */
package com.velvonex.usercenter.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.velvonex.darkhorse_res.R;

public class CheckableRelativeLayout extends RelativeLayout implements Checkable {

    private CheckedTextView mText;
    private CheckBox mCheckBox;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CheckableRelativeLayout(Context context) {
        super(context);
        initView(context);

    }

    public CheckedTextView getTextView() {
        return mText;
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing true attaches the layout to this view, so the returned view is this layout and
        // the lookups search its children.
        View view = inflater.inflate(R.layout.dalan_uc_item_left_bar, this, true);
        mText = (CheckedTextView) view.findViewById(R.id.dalan_uc_item_ctv);
        mCheckBox = (CheckBox) view.findViewById(R.id.dalan_uc_item_cb_triangle);
    }

    @Override
    public boolean isChecked() {
        // Reads only the text view; setChecked keeps the check box in step.
        return mText.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mText.setChecked(checked);
        mCheckBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        // Toggles each child separately, so they stay matched only if they already matched.
        mText.toggle();
        mCheckBox.toggle();
    }
}
