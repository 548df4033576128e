/*
 * Shrinks an activity's first content child to the visible window height while the soft keyboard
 * is up, and restores full height with immersive system UI flags once it goes down. attach builds
 * an instance whose global-layout listener holds it, so it lives as long as the view tree keeps
 * the listener. On every layout pass adjustContentHeight compares the visible frame height with
 * the last one seen and acts only on a change, changing the height in the layout params object
 * cached from the same content view.
 */
package com.test.chitusdk;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 键盘高度太高，遮挡内容，这个类是用来处理这种情况的，传入一个Activity，这个Activity中的内容会自动调整高度，不会被键盘遮挡
 */

public class KeyboardAdjuster {
    private Activity activity;
    private View contentView;
    private FrameLayout.LayoutParams contentLayoutParams;
    private int lastVisibleHeight;

    /**
     * Reads child 0 of android.R.id.content, so attach must run after setContentView; with no
     * child the listener registration fails on a null view.
     */
    private KeyboardAdjuster(Activity activity) {
        this.activity = activity;
        FrameLayout content = activity.findViewById(android.R.id.content);
        this.contentView = content.getChildAt(0);
        this.contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustContentHeight();
            }
        });
        // The same params object is changed later in place, so setting its height and calling
        // requestLayout is enough to resize the view.
        this.contentLayoutParams = (FrameLayout.LayoutParams) this.contentView.getLayoutParams();
    }

    public static void attach(Activity activity) {
        //将键盘监听器与Activity绑定
        new KeyboardAdjuster(activity);
    }

    //Activity可视布局高度，该高度不包含底部虚拟键，这里就是键盘顶部到布局顶部的距离
    private int getVisibleHeight() {
        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    private void adjustContentHeight() {
        int visibleHeight = getVisibleHeight();
        //如果可视布局高度 和上次不一致才进行调整
        if (visibleHeight != lastVisibleHeight) {
            //根布局高度，不会随着键盘的变化而变化
            int contentHeight = contentView.getRootView().getHeight();
            // Example: root height 2000 and visible height 1200 give a difference of 800, above
            // 2000 / 4 = 500, so the keyboard branch runs; visible 1900 gives 100 and the restore
            // branch runs.
            int heightDifference = contentHeight - visibleHeight;
            //如果高度差 大于 contentHeight / 4，认为键盘弹出了，重新调整contentView的高度，将其高度设为可视布局的高度
            if (heightDifference > contentHeight / 4) {
                // This equals visibleHeight, so the view ends exactly at the keyboard's top edge.
                contentLayoutParams.height = contentHeight - heightDifference;
            } else {
                contentLayoutParams.height = contentHeight;
                //键盘收起后恢复全屏
                enableImmersiveMode();
            }
            contentView.requestLayout();
            // Recording the height stops the layout pass that requestLayout triggers from
            // adjusting again for the same height.
            lastVisibleHeight = visibleHeight;
        }
    }

    /**
     * API 12 to 18 only hide the navigation bar, API 19 and up get sticky immersive full screen,
     * and API 11 or lower is left unchanged; any exception is swallowed.
     */
    public void enableImmersiveMode() {
        try {
            int currentApiLevel = Build.VERSION.SDK_INT;
            if (currentApiLevel > Build.VERSION_CODES.HONEYCOMB && currentApiLevel < Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (currentApiLevel >= Build.VERSION_CODES.KITKAT) {
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                );
            }
        } catch (Exception ignored) {
        }
    }
}
