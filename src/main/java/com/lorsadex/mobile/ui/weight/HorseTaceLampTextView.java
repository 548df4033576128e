package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose marquee (跑马灯) keeps scrolling without holding focus.
 */
public class HorseTaceLampTextView extends TextView {

    public HorseTaceLampTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        // Selection is one of the states that lets the marquee start; isFocused below covers the
        // other.
        setSelected(true);
    }

    /**
     * The marquee only runs on a focused or selected view; reporting focus keeps it running while
     * the user types in the fields around it.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
