/*
 * Maps WebView load progress onto a progress indicator and forwards page titles to an optional
 * listener; a null indicator or listener is skipped.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class DefaultWebChromeClient extends WebChromeClient {

    private BaseIndicatorSpec indicatorSpec;
    private WebChromeClientListener mWebChromeClientListener;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        final int MAX_VALUE = 100;
        final int Indicator_Start_Value = 10;
        // Progress 0 resets the indicator, 1 to 10 shows it, 11 to 94 sets the value, and 95 or
        // more sets it and hides it; for example 50 moves the bar to 50, and 97 moves it to 97 and
        // hides it.
        if (indicatorSpec != null) {
            if (newProgress == 0) {
                indicatorSpec.reset();
            } else if (newProgress > 0 && newProgress <= Indicator_Start_Value) {
                indicatorSpec.show();
            } else if (newProgress > Indicator_Start_Value && newProgress < MAX_VALUE - 5) {
                indicatorSpec.setIndicatorProgress(newProgress);
            } else {
                indicatorSpec.setIndicatorProgress(newProgress);
                indicatorSpec.hide();
            }
        }
    }

    public DefaultWebChromeClient(BaseIndicatorSpec mBaseIndicatorSpec, WebChromeClientListener listener) {
        this.indicatorSpec = mBaseIndicatorSpec;
        mWebChromeClientListener = listener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebChromeClientListener != null) {
            mWebChromeClientListener.onReceivedTitle(view, title);
        }
    }
}
