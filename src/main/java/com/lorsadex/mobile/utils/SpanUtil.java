/*
 * Builds a SpannableString over the whole text and attaches one ClickableSpan for each keyword
 * found in it. It then installs the result on the TextView with a link movement method, so taps
 * reach the spans. A lazily created singleton provides the method and holds no other state, so
 * calls do not affect one another.
 */
package com.lorsadex.mobile.utils;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes keywords inside a TextView coloured and clickable.
 */
public class SpanUtil {

    private static volatile SpanUtil sInstance;

    public interface OnViewClick {
        /** item is the index of the clicked keyword among the clickTexts. */
        void onItemOnclick(View v, int item);
    }

    private SpanUtil() {
    }

    /**
     * Double-checked locking on the volatile field creates the single instance once, even when
     * threads race.
     */
    public static SpanUtil getInstance() {
        if (sInstance == null) {
            synchronized (SpanUtil.class) {
                if (sInstance == null) {
                    sInstance = new SpanUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Colours the first occurrence of each clickTexts[i] in text and makes it call
     * listener.onItemOnclick(view, i); a keyword not found in text is skipped. The result is set
     * on textView.
     */
    public void setOnClickAndColor(String text, final int color, TextView textView,
                                   final OnViewClick listener, String... clickTexts) {
        if (textView == null || text == null) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        if (clickTexts != null) {
            for (int i = 0; i < clickTexts.length; i++) {
                String keyword = clickTexts[i];
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                // Only the first occurrence counts. In "terms and terms", the keyword "terms"
                // spans 0 to 5 and the second occurrence stays plain.
                int start = text.indexOf(keyword);
                if (start < 0) {
                    continue;
                }
                // Copies the loop index for the anonymous span. Skipped keywords still use up
                // their index, so item always matches the position in the caller's clickTexts.
                final int item = i;
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (listener != null) {
                            listener.onItemOnclick(widget, item);
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(color);
                        // Keywords are shown in colour only, without the default link underline.
                        ds.setUnderlineText(false);
                    }
                }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(spannable);
        // Without a LinkMovementMethod the spans would draw but taps would never reach onClick.
        // The transparent highlight hides the tap background.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(Color.TRANSPARENT);
    }
}
