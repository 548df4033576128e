/*
 * A ViewPager that takes no swipes, so its pages change only through code. After setMeasure(true),
 * onMeasure sizes it to its tallest attached page and clamps that to the parent's limit.
 */
package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager the user cannot swipe; pages change only through setCurrentItem. With
 * setMeasure(true) it wraps the height of its tallest page instead of filling the parent.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean isMeasure;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMeasure(boolean measure) {
        if (isMeasure != measure) {
            isMeasure = measure;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isMeasure) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Each attached child is measured at the pager's width with an unlimited height to
                // find its natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // With no children, or only zero heights, the given spec is kept. Example: pages of
            // 120 and 200 with 8 padding at top and bottom give 216, which is cut to 180 under an
            // AT_MOST of 180.
            if (height > 0) {
                height += getPaddingTop() + getPaddingBottom();
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
                }
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // It never intercepts, so touches still reach the page's own views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Not consuming the gesture hands it back to the parent and stops page swipes.
        return false;
    }
}
