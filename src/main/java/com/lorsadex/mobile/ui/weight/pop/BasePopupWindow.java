package com.lorsadex.mobile.ui.weight.pop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToolUtil;

/**
 * Base of the SDK's popups shown over an activity's window (pay, bind phone, real name). It is
 * not a View: it builds the popup's view through onCreatePopupView (called from this
 * constructor, before subclass fields are set) and wraps it in mPopupWindow. The hooks may
 * return null for "none".
 */
public abstract class BasePopupWindow {

    /** How often a show is retried while the activity's window is not attached yet. */
    private static final int SHOW_RETRIES = 20;
    /**
     * In milliseconds. With SHOW_RETRIES the show gives up after about 20 × 100 = 2000 ms.
     */
    private static final long SHOW_RETRY_DELAY = 100;

    protected InterceptPopupWindow mPopupWindow;
    private final Activity mContext;
    private final View mPopupView;
    private Dialog loading;

    public BasePopupWindow(Activity context, int width, int height) {
        mContext = context;
        // mContext is set first, so onCreatePopupView can already use getContext().
        mPopupView = onCreatePopupView();
        mPopupWindow = new InterceptPopupWindow(mPopupView, width, height);
        // Focusable so the popup's fields get the keyboard; the background lets back dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The popup is resized when the keyboard opens, so its fields stay visible.
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Asked for after the popup view exists, so the hook may return a view from it.
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through InterceptPopupWindow, so it is ignored while the intercept flag
                    // is set.
                    dismiss();
                }
            });
        }
    }

    /** No show animation unless a popup gives one. */
    protected Animation initShowAnimation() {
        return null;
    }

    /** No outside view that dismisses unless a popup gives one. */
    public View getClickToDismissView() {
        return null;
    }

    public abstract View onCreatePopupView();

    public View initAnimaView() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    /**
     * Shows the popup centred over the activity's window. If that window is not attached yet
     * (the activity is still starting) the show is retried shortly after.
     */
    public void showPopupWindow() {
        if (mContext == null) {
            return;
        }
        // The PopupWindow is touched only on the main thread; other threads hand the show over to
        // it.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tryShow(SHOW_RETRIES);
                }
            });
        } else {
            tryShow(SHOW_RETRIES);
        }
    }

    private void tryShow(final int retries) {
        // A second call while the popup is up, or a finishing activity, shows nothing.
        if (mContext.isFinishing() || mPopupWindow.isShowing()) {
            return;
        }
        final View anchor = mContext.getWindow().getDecorView();
        // showAtLocation needs the decor view's window token, which is null until the window
        // attaches.
        if (anchor.getWindowToken() == null) {
            if (retries > 0) {
                anchor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tryShow(retries - 1);
                    }
                }, SHOW_RETRY_DELAY);
            } else {
                LogUtil.e("BasePopupWindow: the activity window never attached");
            }
            return;
        }
        try {
            // On failure the error is logged and the show animation is skipped.
            mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            LogUtil.e("BasePopupWindow show: " + e.getMessage());
            return;
        }
        Animation animation = initShowAnimation();
        View animaView = initAnimaView();
        // The animation runs only when both hooks return something.
        if (animation != null && animaView != null) {
            animaView.startAnimation(animation);
        }
    }

    public void dismiss() {
        try {
            mPopupWindow.dismiss();
        } catch (Exception e) {
            LogUtil.e("BasePopupWindow dismiss: " + e.getMessage());
        }
    }

    /** The loading dialog over the activity, built once and reused for every later request. */
    public void showLoading() {
        if (mContext.isFinishing()) {
            return;
        }
        // Built once from mContext, so every later call shows the same dialog.
        if (loading == null) {
            loading = BaseDialogUtils.LoadingDialog(mContext, string(mContext, "veltarex_str_loading"));
        }
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    // ---- Views shared by the bind-phone and real-name popups, built in code. ----

    static final int COLOR_TITLE = Color.parseColor("#333333");
    static final int COLOR_TIPS = Color.parseColor("#999999");
    static final int COLOR_MAIN = Color.parseColor("#E98D38");

    /**
     * A dimmed full-screen root holding a centred white card with a title and, when closeTag is
     * not null, a close icon tagged closeTag. Returns the root; the card is tagged "card".
     */
    static FrameLayout buildCardRoot(Context context, String title, String closeTag) {
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.parseColor("#80000000"));
        // Touches on the dim area stop here instead of reaching the game.
        root.setClickable(true);

        LinearLayout card = new LinearLayout(context);
        // addToCard finds the card by this tag.
        card.setTag("card");
        card.setOrientation(LinearLayout.VERTICAL);
        // A clickable card consumes its own taps, so a click listener on root fires only for taps
        // outside the card.
        card.setClickable(true);
        int pad = dp(context, 20);
        card.setPadding(pad, dp(context, 8), pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        card.setBackground(bg);
        int shorter = Math.min(ToolUtil.getWidth(context), ToolUtil.getHeight(context));
        // Same width rule as the card dialogs. For example, a shorter side of 1080px gives 918px,
        // capped at 360dp, with 300dp when the size is unknown.
        int width = shorter > 0 ? Math.min((int) (shorter * 0.85f), dp(context, 360)) : dp(context, 300);
        root.addView(card, new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout header = new FrameLayout(context);
        TextView titleTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setTextColor(COLOR_TITLE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(titleTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        if (closeTag != null) {
            ImageView closeIv = new ImageView(context);
            // The subclass finds the close icon by this tag to attach its handler.
            closeIv.setTag(closeTag);
            closeIv.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeIv.setColorFilter(COLOR_TIPS, PorterDuff.Mode.SRC_IN);
            int size = dp(context, 32);
            header.addView(closeIv, new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        card.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 44)));
        return root;
    }

    static TextView buildTips(Context context, String text) {
        TextView tips = new TextView(context);
        tips.setText(text);
        tips.setTextColor(COLOR_TIPS);
        tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tips.setPadding(0, dp(context, 4), 0, dp(context, 8));
        return tips;
    }

    static EditText buildEditText(Context context, String tag, String hint, int inputType) {
        EditText editText = new EditText(context);
        editText.setTag(tag);
        editText.setHint(hint);
        editText.setSingleLine(true);
        editText.setInputType(inputType);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        editText.setTextColor(COLOR_TITLE);
        editText.setHintTextColor(Color.parseColor("#BBBBBB"));
        int pad = dp(context, 12);
        editText.setPadding(pad, 0, pad, 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F5F5F5"));
        bg.setCornerRadius(dp(context, 4));
        editText.setBackground(bg);
        return editText;
    }

    static Button buildButton(Context context, String tag, String text, boolean main) {
        Button button = new Button(context);
        button.setTag(tag);
        button.setText(text);
        button.setAllCaps(false);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, main ? 16 : 13);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(context, 8), 0, dp(context, 8), 0);
        // Button gets a minimum size from its style. Both the TextView and View minimums are
        // cleared, so the size set by the layout wins.
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setMinHeight(0);
        button.setMinimumHeight(0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(COLOR_MAIN);
        bg.setCornerRadius(dp(context, 4));
        button.setBackground(bg);
        return button;
    }

    /** Adds child to the card below what is there, with a top margin in dp and a fixed height in dp (0: wrap). */
    static void addToCard(FrameLayout root, View child, int topMarginDp, int heightDp) {
        // root must come from buildCardRoot; otherwise there is no "card" and card is null.
        LinearLayout card = (LinearLayout) root.findViewWithTag("card");
        Context context = root.getContext();
        // Any heightDp of 0 or less wraps the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightDp > 0 ? dp(context, heightDp) : ViewGroup.LayoutParams.WRAP_CONTENT);
        // For example, topMarginDp 12 becomes 12dp converted to pixels.
        lp.topMargin = dp(context, topMarginDp);
        card.addView(child, lp);
    }

    static String string(Context context, String name) {
        return context.getString(ResUtil.getStringId(context, name));
    }

    static int dp(Context context, float dp) {
        return ToolUtil.dp2px(context, dp);
    }

    /**
     * A PopupWindow that ignores dismiss requests, including back and outside touches, while its
     * intercept flag is set. The flag starts cleared.
     */
    public static class InterceptPopupWindow extends PopupWindow {

        /**
         * While set, every dismiss is ignored, including BasePopupWindow.dismiss(); clear it
         * before closing the popup from code.
         */
        private boolean intercept;

        public InterceptPopupWindow(View contentView, int width, int height) {
            super(contentView, width, height);
        }

        public void setIntercept(boolean intercept) {
            this.intercept = intercept;
        }

        @Override
        public void dismiss() {
            // Back and outside touches reach this same method, so they are blocked too.
            if (intercept) {
                return;
            }
            super.dismiss();
        }
    }
}
