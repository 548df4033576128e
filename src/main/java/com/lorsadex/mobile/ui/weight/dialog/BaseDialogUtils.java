/*
 * Builds every dialog in code, with no layout files. newDialog makes a titleless, transparent,
 * dimmed window, and buildDialog lays out the shared card of title, message, divider line and up
 * to two buttons. The public factories wrap that card and only decide whether back or an outside
 * touch may cancel it. The consent prompt adds ClickableSpans through setLink, and a tap on one
 * opens a WebView page dialog from showPageDialog on top of the prompt. Sizes pass through dp and
 * cardWidth, and texts are looked up by resource name through string. Only UpdateDialog and
 * showPageDialog show their own dialog; every other factory returns it for the caller to show.
 */
package com.lorsadex.mobile.ui.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToolUtil;

/**
 * Factories of the SDK's plain dialogs, built in code. Every listener receives the dialog itself
 * as its DialogInterface. Unless a factory says otherwise the dialog is returned unshown and the
 * buttons leave dismissing to the listeners.
 */
public class BaseDialogUtils {

    /**
     * A shared palette. COLOR_TITLE also colours a lone message and a lone left button,
     * COLOR_CANCEL a left button placed beside a right one, COLOR_LINE the rules between parts,
     * and COLOR_LINK the default right button, link text and close control.
     */
    private static final int COLOR_TITLE = Color.parseColor("#333333");
    private static final int COLOR_MESSAGE = Color.parseColor("#666666");
    private static final int COLOR_CANCEL = Color.parseColor("#999999");
    private static final int COLOR_LINE = Color.parseColor("#E5E5E5");
    private static final int COLOR_LINK = Color.parseColor("#E98D38");

    /**
     * A modal spinner with a message and no buttons, returned unshown. It cannot be cancelled by
     * the user, so it ends only through the caller's dismiss.
     */
    public static Dialog LoadingDialog(Context context, String message) {
        Dialog dialog = newDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int pad = dp(context, 20);
        root.setPadding(pad, pad, pad, pad);
        root.setMinimumWidth(dp(context, 120));
        // A translucent dark box with rounded corners. newDialog has already made the window
        // background transparent, so this shape is all that gets drawn behind the spinner.
        root.setBackground(roundRect(Color.parseColor("#CC000000"), dp(context, 8)));
        ProgressBar progressBar = new ProgressBar(context);
        root.addView(progressBar, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
        // A null or empty message leaves the spinner alone in the box, with no text view and no
        // top margin.
        if (!TextUtils.isEmpty(message)) {
            TextView messageTv = new TextView(context);
            messageTv.setText(message);
            messageTv.setTextColor(Color.WHITE);
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            messageTv.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = dp(context, 12);
            root.addView(messageTv, lp);
        }
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // Wraps the box instead of taking the default dialog width. newDialog already set
            // FLAG_DIM_BEHIND, so the screen behind is only dimmed lightly.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setDimAmount(0.2f);
        }
        return dialog;
    }

    /**
     * A title/message dialog with a cancel side (leftText, leftListener) and a confirm side
     * (rightText, rightListener). An empty title, message or button text is hidden; rightColor 0
     * keeps the default confirm colour. Returned unshown; the listeners dismiss it.
     */
    public static Dialog CommonDialog(Context context, String title, String message, String leftText, String rightText,
                                      DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, int rightColor) {
        Dialog dialog = buildDialog(context, title, message, leftText, rightText, leftListener, rightListener, rightColor, false);
        // Back cancels it without calling either listener, since listeners are attached only to
        // the buttons; outside touches are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The consent prompt for the user agreement and privacy policy. The two names in the message
     * open their pages. Agree goes to agreeListener, disagree to disagreeListener; the dialog
     * never dismisses itself and cannot be cancelled, so the flow waits for a button.
     */
    public static Dialog UserProtocolDialog(final Context context, final String userProtocolUrl, final String privacyProtocolUrl,
                                              DialogInterface.OnClickListener agreeListener, DialogInterface.OnClickListener disagreeListener) {
        final String userName = string(context, "veltarex_str_dlg_user_protocol");
        final String privacyName = string(context, "veltarex_str_dlg_privacy_protocol");
        // The two names are passed as format arguments. setLink finds them again by text search,
        // so a message resource that omits a name just leaves that name unlinked.
        String text = context.getString(ResUtil.getStringId(context, "veltarex_str_dlg_protocol_message"), userName, privacyName);
        SpannableString message = new SpannableString(text);
        setLink(context, message, text, userName, userProtocolUrl);
        setLink(context, message, text, privacyName, privacyProtocolUrl);
        // Disagree takes the left (negative) slot and agree the right (positive) slot in the
        // default link colour. autoDismiss is false, so the prompt stays open until a listener
        // closes it.
        Dialog dialog = buildDialog(context, string(context, "veltarex_str_dlg_protocol_title"), message,
                string(context, "veltarex_str_dlg_disagree"), string(context, "veltarex_str_dlg_agree"),
                disagreeListener, agreeListener, 0, false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Explains that the game cannot be used without agreeing. "Exit" goes to exitListener; "read
     * again" only closes this dialog, back to the agreement dialog still open beneath it.
     */
    public static Dialog NotArgeeBuilder(Context context, DialogInterface.OnClickListener exitListener) {
        Dialog dialog = buildDialog(context, string(context, "veltarex_str_dlg_tips_title"),
                string(context, "veltarex_str_dlg_not_agree_message"),
                string(context, "veltarex_str_dlg_exit_game"), string(context, "veltarex_str_dlg_read_again"),
                exitListener, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This is the notice itself, because button() passes its own dialog to the
                        // listener; the agreement dialog beneath stays untouched.
                        dialog.dismiss();
                    }
                }, 0, false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The update prompt. Unlike the others it shows itself and dismisses itself on either button
     * before calling that button's listener; it cannot be cancelled, so init always goes on
     * through one of the listeners.
     */
    public static void UpdateDialog(Context context, String title, String content, String confirmText, String cancelText,
                                    DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        // Cancel goes to the left slot and confirm to the right. autoDismiss true makes button()
        // dismiss before the listener runs, so the dialog is already gone when either listener is
        // called.
        Dialog dialog = buildDialog(context, title, content, cancelText, confirmText, cancelListener, confirmListener, 0, true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // show can throw, for example a BadTokenException when the Activity's window is gone. The
        // error is only logged; the dialog never appears, so neither listener runs.
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.e("UpdateDialog: " + e.getMessage());
        }
    }

    /**
     * The anti-addiction time-limit notice; same arguments as CommonDialog. A button with empty
     * text is hidden. It cannot be cancelled: the player leaves only through a button.
     */
    public static Dialog AntiAddictionDialog(Context context, String title, String message, String leftText, String rightText,
                                             DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, int rightColor) {
        Dialog dialog = buildDialog(context, title, message, leftText, rightText, leftListener, rightListener, rightColor, false);
        // Neither back nor an outside touch can close it, unlike CommonDialog, which allows back.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Builds the common card: title, message, a line and up to two buttons side by side. With
     * autoDismiss a button dismisses the dialog before calling its listener.
     */
    static Dialog buildDialog(Context context, String title, CharSequence message, String leftText, String rightText,
                              final DialogInterface.OnClickListener leftListener, final DialogInterface.OnClickListener rightListener,
                              int rightColor, final boolean autoDismiss) {
        final Dialog dialog = newDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundRect(Color.WHITE, dp(context, 8)));

        // TextUtils.isEmpty treats null and "" alike, so a null part is hidden the same way as an
        // empty one.
        boolean hasTitle = !TextUtils.isEmpty(title);
        boolean hasMessage = !TextUtils.isEmpty(message);
        int side = dp(context, 20);
        if (hasTitle) {
            TextView titleTv = new TextView(context);
            titleTv.setText(title);
            titleTv.setTextColor(COLOR_TITLE);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            titleTv.setGravity(Gravity.CENTER);
            // Padding depends on which parts exist. A title followed by a message gets 18 dp above
            // and none below, because the message's own 14 dp top padding follows. A title alone
            // gets 28 dp on both sides to sit centred in the card.
            titleTv.setPadding(side, dp(context, hasMessage ? 18 : 28), side, dp(context, hasMessage ? 0 : 28));
            root.addView(titleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (hasMessage) {
            TextView messageTv = new TextView(context);
            messageTv.setText(message);
            // A message without a title stands in for it: title colour, centred, 28 dp above and
            // below. Under a title it is grey and start-aligned, with 14 dp above and 20 dp below.
            messageTv.setTextColor(hasTitle ? COLOR_MESSAGE : COLOR_TITLE);
            messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageTv.setLineSpacing(dp(context, 3), 1f);
            messageTv.setGravity(hasTitle ? Gravity.START : Gravity.CENTER);
            messageTv.setPadding(side, dp(context, hasTitle ? 14 : 28), side, dp(context, hasTitle ? 20 : 28));
            // Only a Spanned message, such as the consent text, gets LinkMovementMethod, without
            // which its ClickableSpans ignore taps. The transparent highlight hides the tap
            // background on a link.
            if (message instanceof Spanned) {
                messageTv.setMovementMethod(LinkMovementMethod.getInstance());
                messageTv.setHighlightColor(Color.TRANSPARENT);
            }
            root.addView(messageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        boolean hasLeft = !TextUtils.isEmpty(leftText);
        boolean hasRight = !TextUtils.isEmpty(rightText);
        // With no button text at all there is neither line nor button row, so the dialog ends only
        // through cancel or the caller's dismiss.
        if (hasLeft || hasRight) {
            View line = new View(context);
            line.setBackgroundColor(COLOR_LINE);
            // Height is one pixel, not dp, so the rule stays a hairline at every density.
            root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (hasLeft) {
                // A left button alone is dark instead of grey, since it is then the only action.
                // Each button has width 0 and weight 1, so two buttons split the row evenly and a
                // single one fills it.
                buttons.addView(button(context, dialog, leftText, hasRight ? COLOR_CANCEL : COLOR_TITLE,
                        leftListener, DialogInterface.BUTTON_NEGATIVE, autoDismiss),
                        new LinearLayout.LayoutParams(0, dp(context, 48), 1));
            }
            if (hasLeft && hasRight) {
                View divider = new View(context);
                divider.setBackgroundColor(COLOR_LINE);
                buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (hasRight) {
                // Any non-zero rightColor is used as given; 0 selects COLOR_LINK.
                buttons.addView(button(context, dialog, rightText, rightColor != 0 ? rightColor : COLOR_LINK,
                        rightListener, DialogInterface.BUTTON_POSITIVE, autoDismiss),
                        new LinearLayout.LayoutParams(0, dp(context, 48), 1));
            }
            root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The width comes from cardWidth, so the card fits portrait and landscape alike; the
            // height follows the content.
            window.setLayout(cardWidth(context), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Makes one flat text button. Its listener gets the dialog and which, BUTTON_NEGATIVE for the
     * left slot or BUTTON_POSITIVE for the right, as with AlertDialog buttons.
     */
    private static TextView button(Context context, final Dialog dialog, String text, int color,
                                   final DialogInterface.OnClickListener listener, final int which, final boolean autoDismiss) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        button.setClickable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With autoDismiss the dialog closes first, so the listener runs with it already
                // gone; the isShowing check skips dismissing a dialog that is not on screen.
                if (autoDismiss && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // A null listener leaves the button doing nothing, or only dismissing when
                // autoDismiss is set.
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        return button;
    }

    /** Marks name inside text as a link that opens url in a page dialog. */
    private static void setLink(final Context context, SpannableString message, String text, final String name, final String url) {
        // Only the first occurrence of name is linked. A 4-character name found at index 10 gets
        // the span 10 to 14, exclusive at both ends.
        int start = text.indexOf(name);
        if (start < 0) {
            return;
        }
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showPageDialog(context, name, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link in COLOR_LINK with no underline, replacing ClickableSpan's
                // default link look.
                ds.setColor(COLOR_LINK);
                ds.setUnderlineText(false);
            }
        }, start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows a web page in a dialog over the current one, with its name and a close control. Used
     * for the protocol links, since the consent prompt may sit on a plain Activity.
     */
    private static void showPageDialog(Context context, String title, String url) {
        // An empty or null url makes the link tap do nothing, and no dialog is built.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Dialog dialog = newDialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(roundRect(Color.WHITE, dp(context, 8)));

        FrameLayout bar = new FrameLayout(context);
        TextView titleTv = new TextView(context);
        titleTv.setText(title);
        titleTv.setTextColor(COLOR_TITLE);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleTv.setTypeface(Typeface.DEFAULT_BOLD);
        bar.addView(titleTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView closeTv = new TextView(context);
        closeTv.setText(string(context, "veltarex_str_dlg_close"));
        closeTv.setTextColor(COLOR_LINK);
        closeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        closeTv.setGravity(Gravity.CENTER);
        closeTv.setPadding(dp(context, 16), 0, dp(context, 16), 0);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bar.addView(closeTv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        // The bar is a fixed 46 dp high, with the title centred and the close control at the end
        // edge.
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 46)));
        View line = new View(context);
        line.setBackgroundColor(COLOR_LINE);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        final WebView webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on so script-driven pages render. A plain WebViewClient
        // keeps navigation inside this WebView instead of handing links to another app.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 lets the WebView fill whatever space is left under the bar
        // and the line.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        dialog.setContentView(root);
        // Back closes the page, since the consent prompt underneath still waits for its buttons.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The WebView is destroyed on every dismiss, whether the page closed through back
                // or through the close control.
                webView.destroy();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            // Each side is floored at 200 dp, then scaled: 90% of the width and 85% of the height.
            // A 1080x2400 px screen gives 972 by 2040 px; if ToolUtil reports 0, the page is 180
            // dp wide and 170 dp tall.
            int height = (int) (Math.max(ToolUtil.getHeight(context), dp(context, 200)) * 0.85f);
            window.setLayout((int) (Math.max(ToolUtil.getWidth(context), dp(context, 200)) * 0.9f), height);
        }
        // Loading starts before show, so the page may still be loading when the dialog appears.
        webView.loadUrl(url);
        try {
            dialog.show();
        } catch (Exception e) {
            LogUtil.e("showPageDialog: " + e.getMessage());
        }
    }

    private static Dialog newDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must run before any setContentView; every factory sets its content only after newDialog
        // returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets each card's rounded drawable show its corners;
            // FLAG_DIM_BEHIND dims the screen behind the dialog.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    /** About 80% of the screen's shorter side, so it fits in portrait and landscape games. */
    private static int cardWidth(Context context) {
        // Takes 85% of the shorter side, capped at 360 dp. A 1080x2400 px screen at density 3
        // gives min(918, 1080) = 918 px. A size of 0 or less, as when it is unknown, falls back to
        // 300 dp.
        int shorter = Math.min(ToolUtil.getWidth(context), ToolUtil.getHeight(context));
        if (shorter <= 0) {
            return dp(context, 300);
        }
        return Math.min((int) (shorter * 0.85f), dp(context, 360));
    }

    private static GradientDrawable roundRect(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Looks up a string resource by its name through ResUtil. It is package-visible because
     * VeltarexExitDialogFragment builds its texts with it.
     */
    static String string(Context context, String name) {
        return context.getString(ResUtil.getStringId(context, name));
    }

    private static int dp(Context context, float dp) {
        return ToolUtil.dp2px(context, dp);
    }
}
