/*
 * Handles navigation and load errors for the page. Links with a non-web scheme are handed to other
 * apps through intents instead of being loaded. Every string-form navigation first stores the
 * page's WebView cookies in the app's cookie manager. A main-frame load error records the failing
 * URL and shows the parent layout's error page. When a page finishes, the error page is hidden
 * unless that URL failed, and the recorded URLs are cleared.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorsadex.mobile.dababases.VeltarexCookiesManager;
import com.lorsadex.mobile.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class DefaultWebViewClient extends WebViewClient {

    /**
     * URLs that failed since the last finished page; as a set it holds each URL once.
     */
    private Set<String> mErrorUrlsSet = new HashSet<>();
    private WebParentLayout webParentLayout;
    private Activity mActivity;

    public DefaultWebViewClient(WebParentLayout webParentLayout, Activity activity) {
        this.webParentLayout = webParentLayout;
        this.mActivity = activity;
    }

    /**
     * True means the URL was handed to another app, or launching failed, and the WebView must not
     * load it. http and https URLs, and any string without "://", return false, so "mailto:x" is
     * left to the WebView.
     */
    private boolean jumpUrlScheme(String url) {
        try {
            if (url.startsWith("android-app://")) { // 处理第三方app
                Intent intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                mActivity.startActivity(asBrowsableIntent(intent));
                return true;
            } else if (url.startsWith("intent://")) {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                mActivity.startActivity(asBrowsableIntent(intent));
                return true;
            } else if (url.contains("://") && !url.startsWith("http://") && !url.startsWith("https://")) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))); // 唤起第三方原声App
                return true;
            }
        } catch (Exception e) {
            // No app takes the link: it is not handed to the WebView, which can't load it either.
            e.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * With the browsable category added and component and selector cleared, the intent names no
     * specific component; only activities that accept browsable links can take it.
     */
    private Intent asBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private void showErrorPage(String failingUrl) {
        if (!mErrorUrlsSet.contains(failingUrl)) {
            mErrorUrlsSet.add(failingUrl);
        }
        if (webParentLayout!=null){
            webParentLayout.showErrorPage();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A page finishing with no error for its URL hides the error page; a failed one leaves it
        // shown.
        if (!mErrorUrlsSet.contains(url)) {
            if (webParentLayout!=null){
                webParentLayout.hideErrorPage();
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Clearing here keeps an error tied only to the load it came from.
        if (!mErrorUrlsSet.isEmpty()) {
            mErrorUrlsSet.clear();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil.i("onReceivedError error  " + error.getDescription() + "  " + error.getErrorCode());
        // Only main-frame failures show the error page; a failed subresource such as an image is
        // only logged.
        if (request.isForMainFrame()) {
            showErrorPage(request.getUrl().toString());
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (jumpUrlScheme(url)) return true;
        // Through the string form, which also keeps the page's cookies for the native requests.
        return shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Cookies are stored before the scheme check, so they are kept even for URLs handed to
        // another app.
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        VeltarexCookiesManager.getInstance().putCookie(url, cookies);
        if (jumpUrlScheme(url)) return true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.i("onReceivedError errorCode " + errorCode + " description  = " + description);
        showErrorPage(failingUrl);
    }
}
