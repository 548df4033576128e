package com.lorsadex.mobile.ui.agentWebView;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * BaseWebViewFragment applies these through DefaultWebSetting.getInstance().toSetting before
 * setting its clients.
 */
public interface IAgentWebSettings {

    WebSettings getWebSettings();

    /**
     * Applies the settings to the WebView.
     */
    IAgentWebSettings toSetting(WebView webView);
}
