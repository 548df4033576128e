/*
 * Draws page progress as a filled bar whose width is the progress share of the view's width. Each
 * of the four indicator calls first cancels a pending hide, so a new load is never hidden by the
 * end of an old one; hide fills the bar, then the delayed task makes it GONE and sets the progress
 * back to 0.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A thin progress bar along the top edge of a web page.
 */
public class WebIndicator extends View implements BaseIndicatorSpec {

    /**
     * How long the full bar stays before it is hidden.
     */
    private static final long HIDE_DELAY = 200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Held within 0 to 100 by setIndicatorProgress; show raises anything below 10 to 10 so some
     * bar is visible at once.
     */
    private int mProgress;
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
            mProgress = 0;
        }
    };

    public WebIndicator(Context context) {
        super(context);
        mPaint.setColor(Color.parseColor("#E98D38"));
        mPaint.setStyle(Paint.Style.FILL);
    }

    public FrameLayout.LayoutParams offerLayoutParams() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        // Two dp high, but at least one pixel, so the bar cannot vanish on a low-density screen.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.max(height, 1));
    }

    @Override
    public void reset() {
        removeCallbacks(mHideRunnable);
        mProgress = 0;
        invalidate();
    }

    @Override
    public void show() {
        removeCallbacks(mHideRunnable);
        setVisibility(View.VISIBLE);
        if (mProgress < 10) {
            mProgress = 10;
        }
        invalidate();
    }

    @Override
    public void setIndicatorProgress(int newProgress) {
        removeCallbacks(mHideRunnable);
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        mProgress = Math.max(0, Math.min(100, newProgress));
        invalidate();
    }

    @Override
    public void hide() {
        mProgress = 100;
        invalidate();
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, HIDE_DELAY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a width of 1080 at progress 45 gives right = 1080 * 45 / 100 = 486 pixels.
        float right = getWidth() * mProgress / 100f;
        canvas.drawRect(0, 0, right, getHeight(), mPaint);
    }
}
