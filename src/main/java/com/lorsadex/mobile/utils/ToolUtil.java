package com.lorsadex.mobile.utils;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Small view and click helpers.
 */
public final class ToolUtil {

    /** Calls closer together than this count as a double click. */
    private static final long FAST_CLICK_WINDOW = 1000;

    /** Time of the last accepted call; -1 until the first one. Shared by every caller. */
    private static long lastClickTime = -1;

    private ToolUtil() {
    }

    /**
     * True when the previous accepted call was less than FAST_CLICK_WINDOW ms ago. Only accepted
     * calls move the window, so steady repeated taps still get one through per window.
     */
    public static synchronized boolean isFastDoubleClick() {
        // elapsedRealtime does not follow changes to the wall clock, so such a change cannot open
        // or close the window.
        long now = SystemClock.elapsedRealtime();
        // Taps at 0, 600 and 1100 ms: 0 is accepted, 600 is rejected, and 1100 is accepted because
        // 1100 − 0 ≥ 1000.
        if (lastClickTime >= 0 && now - lastClickTime < FAST_CLICK_WINDOW) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // +0.5 rounds to nearest. 10 dp at density 2.625 is 26.25 → 26, and 1 dp at 1.5 is 2.
        return (int) (dp * density + 0.5f);
    }

    /** Screen width in px for the current orientation. */
    public static int getWidth(Context context) {
        return screenMetrics(context).widthPixels;
    }

    /** Screen height in px for the current orientation. */
    public static int getHeight(Context context) {
        return screenMetrics(context).heightPixels;
    }

    private static DisplayMetrics screenMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                // Real metrics include the system bar areas. The resources' metrics used as the
                // fallback may be smaller.
                wm.getDefaultDisplay().getRealMetrics(dm);
                if (dm.widthPixels > 0 && dm.heightPixels > 0) {
                    return dm;
                }
            }
        } catch (Exception ignored) {
        }
        return context.getResources().getDisplayMetrics();
    }
}
