package com.lorsadex.mobile.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorsadex.mobile.dababases.VeltarexCookiesManager;
import com.lorsadex.mobile.ui.agentWebView.DefaultWebSetting;
import com.lorsadex.mobile.ui.agentWebView.DefaultWebViewClient;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;

/**
 * A user-centre tab that shows one web page. The WebView must be a direct child of the
 * RelativeLayout "base_rl": subclasses size it through RelativeLayout.LayoutParams.
 * getLayoutId() 0 means the default page, veltarex_fragment_base_webview.
 */
public abstract class BaseWebViewFragment extends Fragment {

    /**
     * Null before onCreateView and after onDestroyView; loadUrl checks for that.
     */
    protected WebView mWebView;

    /**
     * True until a load has been started, and again after a main-frame load error, so subclasses
     * load (or retry) only when it is set.
     */
    protected boolean loadError = true;

    private View mContentView;

    protected abstract void init();

    /**
     * Return 0 for the default layout; any other layout must hold the id veltarex_base_webview or
     * base_rl.
     */
    protected abstract int getLayoutId();

    protected View getContentView() {
        return mContentView;
    }

    public WebView getWebView() {
        return mWebView;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            layoutId = ResUtil.getLayoutId(getActivity(), "veltarex_fragment_base_webview");
        }
        mContentView = LayoutInflater.from(getActivity()).inflate(layoutId, container, false);
        // Touches stop here instead of reaching views beneath the page.
        mContentView.setClickable(true);
        // A WebView already in the layout is used as is; otherwise one is created to fill base_rl,
        // which must then exist.
        View webView = mContentView.findViewById(ResUtil.getId(getActivity(), "veltarex_base_webview"));
        if (webView instanceof WebView) {
            mWebView = (WebView) webView;
        } else {
            RelativeLayout baseRl = mContentView.findViewById(ResUtil.getId(getActivity(), "base_rl"));
            mWebView = new WebView(getActivity());
            baseRl.addView(mWebView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        // Settings and clients are set before init runs, so the first load a subclass starts
        // already uses them.
        initWebView();
        return mContentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs only once the WebView is set up, so subclasses may load from here.
        init();
    }

    private void initWebView() {
        DefaultWebSetting.getInstance().toSetting(mWebView);
        mWebView.setWebChromeClient(new WebChromeClient());
        // DefaultWebViewClient opens app links outside and keeps the cookies; with no
        // WebParentLayout it shows no error page, so the error only marks loadError.
        mWebView.setWebViewClient(new DefaultWebViewClient(null, getActivity()) {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors in images or scripts leave the page usable, so only the main frame marks
                // the load as failed.
                if (request.isForMainFrame()) {
                    loadError = true;
                }
            }

            // This older callback reports only main-page errors, so it always marks the load as
            // failed.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });
    }

    /**
     * Does nothing until the view exists; loadError then stays set, so a later call loads.
     */
    protected void loadUrl(String url) {
        if (mWebView == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.i("BaseWebViewFragment loadUrl " + url);
        // Cleared at once so a page in flight is not requested again; an error sets it back.
        loadError = false;
        // Cookies for this URL are synced before the request, so the first load already sends
        // them.
        VeltarexCookiesManager.getInstance().webCookieSync(url);
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            // The WebView is taken out of the view tree before destroy, as WebView.destroy
            // requires.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        mContentView = null;
        // A new view has to load its page again.
        loadError = true;
        super.onDestroyView();
    }
}
