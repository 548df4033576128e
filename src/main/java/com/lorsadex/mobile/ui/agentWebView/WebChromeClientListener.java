/*
 * Callback for a page title the WebView has received.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.webkit.WebView;

public interface WebChromeClientListener {

    void onReceivedTitle(WebView view, String title);
}
