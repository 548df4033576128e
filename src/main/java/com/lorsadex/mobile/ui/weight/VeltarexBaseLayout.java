package com.lorsadex.mobile.ui.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Container of the user centre's tabs and pager; hidden while a sub-page is shown over it.
 */
public class VeltarexBaseLayout extends LinearLayout {

    /**
     * Behaves as a plain LinearLayout; only the inflation constructor exists.
     */
    public VeltarexBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
