/*
 * Applies a fixed set of WebSettings to a WebView: JavaScript and automatic window opening, wide
 * viewport, file access, zoom, narrow-column layout and DOM storage. On Lollipop and above it also
 * disallows mixed content and accepts third-party cookies. getInstance makes a new object on each
 * call, and getWebSettings returns null until toSetting has run.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class DefaultWebSetting implements IAgentWebSettings {
    public static DefaultWebSetting getInstance(){
        return new DefaultWebSetting();
    }
    public DefaultWebSetting (){ }
    private WebSettings webSettings;


    @Override
    public WebSettings getWebSettings() {
        return webSettings;
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode and third-party cookie settings exist only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        return this;
    }
}
