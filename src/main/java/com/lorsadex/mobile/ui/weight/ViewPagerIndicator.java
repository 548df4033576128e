/*
 * Builds a tab strip from a title list and keeps it in step with a ViewPager. setTabItemTitles
 * makes the tabs. setViewPager wires each tab's click to setCurrentItem and the page callbacks
 * back to highlight, the bar state and scrollToTab. onMeasure shares the available length, or the
 * host scroll view's viewport, among mVisibleTabCount tabs. dispatchDraw paints a marker bar over
 * the children that slides between tabs as the pager is dragged, reading mBarPosition and
 * mBarOffset.
 */
package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsadex.mobile.utils.ToolUtil;

import java.util.List;

/**
 * The user centre's tab strip: one TextView per title, each taking 1/visibleTabCount of the
 * strip's length (its width when horizontal, its height when vertical). Tapping a tab turns the
 * pager; turning the pager highlights the tab, moves the marker bar and scrolls the host
 * BounceScrollView so the tab stays visible.
 */
public class ViewPagerIndicator extends LinearLayout {

    private static final int COLOR_NORMAL = Color.parseColor("#666666");
    private static final int COLOR_SELECTED = Color.parseColor("#E98D38");

    private int mVisibleTabCount = 1;
    private ViewPager mViewPager;
    private BounceScrollView mScrollView;
    /**
     * Index of the highlighted tab; scrollToTab returns to this tab after the scroll view is
     * resized.
     */
    private int mSelected;
    /**
     * Page index and fraction from onPageScrolled; the bar is drawn that fraction of the way from
     * tab mBarPosition to the next tab.
     */
    private int mBarPosition;
    private float mBarOffset;
    private final Paint mBarPaint;
    private final int mBarThickness;
    /**
     * Length of a vertical tab while no viewport length is known yet.
     */
    private final int mMinTabLength;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBarPaint.setColor(COLOR_SELECTED);
        mBarThickness = ToolUtil.dp2px(context, 3);
        mMinTabLength = ToolUtil.dp2px(context, 48);
    }

    public void setVisibleTabCount(int count) {
        mVisibleTabCount = count > 0 ? count : 1;
        requestLayout();
    }

    public void setTabItemTitles(List<String> titles) {
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setSingleLine(true);
            tab.setTextColor(COLOR_NORMAL);
            // Each tab holds its own index; a click before setViewPager does nothing.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager != null) {
                        mViewPager.setCurrentItem(index);
                    }
                }
            });
            // These are placeholder sizes; onMeasure sets each tab's length on every measure pass.
            LayoutParams lp = getOrientation() == HORIZONTAL
                    ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            addView(tab, lp);
        }
        highlight(mSelected);
    }

    /**
     * Binds the pager. position is the tab to start on; -1 (a hidden tab) starts on the first.
     * Only ViewPager.setCurrentItem is used, which creates no page before the first layout, so
     * the adapter may still be empty of pages here.
     */
    public void setViewPager(ViewPager viewPager, BounceScrollView scrollView, int position) {
        mViewPager = viewPager;
        mScrollView = scrollView;
        if (mScrollView != null) {
            mScrollView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Tab lengths inside a scroll view depend on its viewport size.
                    if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                        // This is posted because the callback runs inside the scroll view's layout
                        // pass; the remeasure and the scroll happen afterwards.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                requestLayout();
                                scrollToTab(mSelected);
                            }
                        });
                    }
                }
            });
        }
        // A negative position still puts the highlight and the bar on the first tab but leaves the
        // pager where it is.
        int start = position < 0 ? 0 : position;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                    mBarPosition = pos;
                    mBarOffset = positionOffset;
                    invalidate();
                }

                @Override
                public void onPageSelected(int pos) {
                    highlight(pos);
                    scrollToTab(pos);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // The listener is added before this jump, so the page change it causes also reaches
            // highlight.
            if (position >= 0 && mViewPager.getCurrentItem() != position) {
                mViewPager.setCurrentItem(position, false);
            }
        }
        mBarPosition = start;
        mBarOffset = 0;
        highlight(start);
        // Deferred with post so the scroll uses tab positions from layout rather than positions of
        // tabs not yet placed.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(mSelected);
            }
        });
    }

    private void highlight(int position) {
        mSelected = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            }
        }
        // During a drag (nonzero offset) the bar keeps following onPageScrolled instead of jumping
        // to the new tab.
        if (mViewPager == null || mBarOffset == 0) {
            mBarPosition = position;
        }
        invalidate();
    }

    private void scrollToTab(int position) {
        // It also does nothing when a page has no matching tab.
        if (mScrollView == null || position < 0 || position >= getChildCount()) {
            return;
        }
        View tab = getChildAt(position);
        if (getOrientation() == HORIZONTAL) {
            // Centres the tab in the viewport, counting the strip's own offset in its parent.
            // Example: strip at 0, tab at 400 with width 100, viewport 300 gives x = 400 - 100 =
            // 300; for the first tabs a negative result clamps to 0.
            int x = getLeft() + tab.getLeft() - (mScrollView.getWidth() - tab.getWidth()) / 2;
            mScrollView.smoothScrollTo(Math.max(0, x), mScrollView.getScrollY());
        } else {
            int y = getTop() + tab.getTop() - (mScrollView.getHeight() - tab.getHeight()) / 2;
            mScrollView.smoothScrollTo(mScrollView.getScrollX(), Math.max(0, y));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        if (count > 0) {
            boolean horizontal = getOrientation() == HORIZONTAL;
            int spec = horizontal ? widthMeasureSpec : heightMeasureSpec;
            int length = 0;
            // A ScrollView measures its content with an UNSPECIFIED height, and then the size in
            // the spec carries no length.
            if (MeasureSpec.getMode(spec) != MeasureSpec.UNSPECIFIED) {
                length = MeasureSpec.getSize(spec);
            } else if (mScrollView != null) {
                // Inside the scroll view: its viewport is the length to share.
                length = horizontal
                        ? mScrollView.getWidth() - mScrollView.getPaddingLeft() - mScrollView.getPaddingRight()
                        : mScrollView.getHeight() - mScrollView.getPaddingTop() - mScrollView.getPaddingBottom();
            }
            length -= horizontal ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
            // Example: a 600 viewport, no padding and 4 visible tabs give 150 per tab, so 7 tabs
            // span 1050 and scroll; integer division drops any remainder. Before the scroll view
            // has a size the length is 0, and the fallback sizes apply.
            int tabLength = length > 0 ? length / mVisibleTabCount : 0;
            for (int i = 0; i < count; i++) {
                LayoutParams lp = (LayoutParams) getChildAt(i).getLayoutParams();
                // Weight is cleared so LinearLayout hands out no leftover space beyond the fixed
                // lengths.
                lp.weight = 0;
                if (horizontal) {
                    lp.width = tabLength > 0 ? tabLength : LayoutParams.WRAP_CONTENT;
                } else {
                    lp.height = tabLength > 0 ? tabLength : mMinTabLength;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the children, so it lies over the tabs.
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Clamped because the pager may report a page index that has no tab.
        int pos = Math.max(0, Math.min(mBarPosition, count - 1));
        View tab = getChildAt(pos);
        View next = pos + 1 < count ? getChildAt(pos + 1) : null;
        if (getOrientation() == HORIZONTAL) {
            float start = tab.getLeft();
            if (next != null) {
                // Example: tabs at 0 and 150 with offset 0.4 give a start of 60.
                start += (next.getLeft() - tab.getLeft()) * mBarOffset;
            }
            // A quarter of the tab is trimmed at each end, so the bar covers the middle half: a
            // 150 wide tab at start 60 draws from 97.5 to 172.5 along the bottom edge.
            float inset = tab.getWidth() / 4f;
            canvas.drawRect(start + inset, getHeight() - mBarThickness,
                    start + tab.getWidth() - inset, getHeight(), mBarPaint);
        } else {
            float start = tab.getTop();
            if (next != null) {
                start += (next.getTop() - tab.getTop()) * mBarOffset;
            }
            float inset = tab.getHeight() / 4f;
            canvas.drawRect(0, start + inset, mBarThickness, start + tab.getHeight() - inset, mBarPaint);
        }
    }
}
