package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * A vertical ScrollView with an elastic edge: pulling past the top or bottom moves the content
 * by half the finger distance, and it springs back on release.
 */
public class BounceScrollView extends ScrollView {

    private static final float DAMPING = 0.5f;
    private static final long SPRING_BACK_DURATION = 200;

    private float mLastY;
    private boolean mTracking;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Turns off the platform edge glow so only the moved content shows the pull past an edge.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View inner = getChildCount() > 0 ? getChildAt(0) : null;
        if (inner == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mTracking = true;
                // A new touch stops a running spring-back, so dragging continues from wherever the
                // content is now.
                inner.animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!mTracking) {
                    // The gesture began on a child; start measuring from here.
                    mLastY = y;
                    mTracking = true;
                    break;
                }
                float dy = y - mLastY;
                mLastY = y;
                float t = inner.getTranslationY();
                // Take over the move while content is already displaced, or when pulling down at
                // the top or up at the bottom where plain scrolling cannot go further.
                if (t != 0 || (dy > 0 && !canScrollVertically(-1)) || (dy < 0 && !canScrollVertically(1))) {
                    // The content follows at half the finger distance: a 40 px drag moves it 20
                    // px.
                    float nt = t + dy * DAMPING;
                    // Coming back, stop at the resting place and let normal scrolling go on.
                    if ((t > 0 && nt < 0) || (t < 0 && nt > 0)) {
                        nt = 0;
                    }
                    inner.setTranslationY(nt);
                    if (nt != 0) {
                        // Consuming the move keeps super from also scrolling while the content is
                        // displaced.
                        return true;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracking = false;
                if (inner.getTranslationY() != 0) {
                    inner.animate().translationY(0).setDuration(SPRING_BACK_DURATION).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
