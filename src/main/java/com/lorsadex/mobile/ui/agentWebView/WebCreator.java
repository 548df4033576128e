package com.lorsadex.mobile.ui.agentWebView;

import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Builds the web page's parent layout, WebView and progress indicator.
 */
public interface WebCreator {

    /**
     * Builds the views and returns itself; the getters are meant for use after create.
     */
    WebCreator create();

    FrameLayout getWebParentLayout();

    WebView getWebView();

    BaseIndicatorSpec getIndicator();
}
