/*
 * While locked, the pager neither intercepts nor handles touch events, so swipes never turn pages.
 * Page changes made from code still work.
 */
package com.velvonex.darkhorse_ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的 ViewPager.
 */
public class LockableViewPager extends ViewPager {

    private boolean mSwipeLocked;

    public LockableViewPager(Context context) {
        super(context);
    }

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeLocked(boolean swipeLocked) {
        mSwipeLocked = swipeLocked;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the check returns false before ViewPager's own handling is reached.
        return !mSwipeLocked && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mSwipeLocked && super.onInterceptTouchEvent(ev);
    }
}
