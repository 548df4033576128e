/*
 * Web page fragment that loads the URL handed to newInstance, but only once it is visible to the
 * user and the inherited loadError flag is set. Both init and setUserVisibleHint re-check those
 * two conditions, so the page loads from whichever of them runs with both true. init also keeps
 * the WebView exactly as tall as the base_rl container on every layout pass.
 */
package com.lorsadex.mobile.ui.activity.redbag;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.lorsadex.mobile.ui.activity.BaseWebViewFragment;
import com.lorsadex.mobile.utils.ResUtil;

public class RedBagFragment extends BaseWebViewFragment {

    private boolean isVisible;

    /**
     * The URL comes from the arguments bundle written by newInstance; a fragment built any other
     * way has no arguments here.
     */
    private void loadUrl() {
        if (isVisible && loadError) {
            String url = getArguments().getString("url");
            loadUrl(url);
        }
    }

    public static RedBagFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        RedBagFragment fragment = new RedBagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    protected void init() {
        RelativeLayout baseRl = (RelativeLayout) getContentView().findViewById(ResUtil.getId(getActivity(), "base_rl"));
        // This fires on every layout pass, so the height check stops it from calling
        // setLayoutParams, which requests another layout, when the height already matches.
        baseRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
                if (layoutParams.height != baseRl.getMeasuredHeight()) {
                    layoutParams.height = baseRl.getMeasuredHeight();
                    mWebView.setLayoutParams(layoutParams);
                }
            }
        });
        loadUrl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the stored hint back from the superclass instead of using the parameter directly.
        isVisible = getUserVisibleHint();
        loadUrl();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
