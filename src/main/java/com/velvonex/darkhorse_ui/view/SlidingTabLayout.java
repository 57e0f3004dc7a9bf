/*
 * Builds one tab view per ViewPager page inside a horizontally scrolling strip and keeps the
 * chosen tab in step with the pager both ways: clicking a tab sets the pager's current item, and
 * the pager's page-selected event marks that tab, redraws the strip and scrolls to it. The inner
 * TabStrip paints the indicator bar under the selected child and the dividers between children in
 * its own onDraw, using the color arrays the two setters hand it. setCustomTabView must come
 * before setViewPager, because the tabs are inflated from its layout and text view ids at that
 * point.
 */
package com.velvonex.darkhorse_ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 公告页的标签栏: 每页一个标签, 选中的标签下画一条指示线, 标签之间画分隔线.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private final TabStrip mTabStrip;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Kept so a later setViewPager call can remove this listener from the pager before adding a
     * new one; without it, repeated calls would stack listeners on the same pager.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least the scroll view's width, and with weight 1
        // on every tab any spare width is shared out equally between the tabs.
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(@LayoutRes int layoutResId, @IdRes int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Colors repeat in order: divider i uses colors[i % length], and an empty array turns the
     * dividers off.
     */
    public void setDividerColors(int... colors) {
        mTabStrip.mDividerColors = colors;
        mTabStrip.invalidate();
    }

    /**
     * The selected position picks the color modulo the array length, so with two colors tab 3 gets
     * colors[1]; an empty array hides the indicator.
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.mIndicatorColors = colors;
        mTabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        // Old tabs are dropped first, so a null pager, or one without an adapter, leaves the strip
        // empty.
        mTabStrip.removeAllViews();
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // attachToRoot is false: the strip only supplies layout params for inflation, and the
            // tab is added below with its own weighted params.
            View tab = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tvTitle = (TextView) tab.findViewById(mTabViewTextViewId);
            tvTitle.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // On the first call mPageChangeListener is still null; on later calls this takes the
        // previous listener off the pager so each layout keeps one listener there.
        viewPager.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Marks the pager's current page straight away, since onPageSelected only fires on later
        // page changes.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * Selects exactly the child at position (none if it is out of range), stores the position for
     * onDraw, and smooth-scrolls toward the tab's left edge.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            mTabStrip.getChildAt(i).setSelected(i == position);
        }
        mTabStrip.mSelectedPosition = position;
        mTabStrip.invalidate();
        View tab = mTabStrip.getChildAt(position);
        if (tab != null) {
            smoothScrollTo(tab.getLeft(), 0);
        }
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mPaint = new Paint();
        private final float mDensity;
        private int[] mDividerColors = {0x20000000};
        private int[] mIndicatorColors = {0xFF33B5E5};
        private int mSelectedPosition;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing on so the indicator and
            // dividers appear.
            setWillNotDraw(false);
            mDensity = context.getResources().getDisplayMetrics().density;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            int count = getChildCount();
            View selected = getChildAt(mSelectedPosition);
            if (selected != null && mIndicatorColors.length > 0) {
                mPaint.setColor(mIndicatorColors[mSelectedPosition % mIndicatorColors.length]);
                // The indicator spans the selected child's width and the bottom 2 dp: at density 2
                // on a 48 px strip it covers y 44 to 48.
                canvas.drawRect(selected.getLeft(), height - 2 * mDensity, selected.getRight(), height, mPaint);
            }
            if (mDividerColors.length > 0) {
                mPaint.setStrokeWidth(mDensity);
                // Draws count - 1 dividers, 1 dp wide, at the right edge of each child but the
                // last, over the middle half of the height: with height 40 each runs from y 10 to
                // y 30.
                for (int i = 0; i < count - 1; i++) {
                    View child = getChildAt(i);
                    mPaint.setColor(mDividerColors[i % mDividerColors.length]);
                    canvas.drawLine(child.getRight(), height / 4f, child.getRight(), height * 3 / 4f, mPaint);
                }
            }
        }
    }
}
