package com.lorsadex.mobile.ui.agentWebView;

/**
 * A page-load progress indicator, driven by DefaultWebChromeClient.
 */
public interface BaseIndicatorSpec {

    /**
     * Back to 0.
     */
    void reset();

    /**
     * Loading has started.
     */
    void show();

    /**
     * Progress from 0 to 100.
     */
    void setIndicatorProgress(int newProgress);

    /**
     * Loading is (nearly) done.
     */
    void hide();
}
