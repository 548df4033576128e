/*
 * Builds the view tree for the page once: a WebParentLayout holding the WebView, or a caller's
 * layout wrapping one, with an error ViewStub and a hidden top progress indicator. create() puts
 * that tree in the given parent group or, with none, makes it the activity's content view. The
 * getters then expose the parent layout, WebView and indicator; the layout and indicator are null
 * before create() runs.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorsadex.mobile.utils.ResUtil;

public class DefaultWebCreator implements WebCreator {

    private Activity mActivity;
    private ViewGroup mViewGroup;
    private ViewGroup.LayoutParams mLayoutParams = null;
    private WebView mWebView;
    private FrameLayout mFrameLayout;
    private IWebLayout mIWebLayout;
    private BaseIndicatorSpec mBaseIndicatorSpec;
    /**
     * Makes create() build and attach the tree only on its first call.
     */
    private boolean mIsCreated = false;
    /**
     * Set to true in the constructor and not changed afterwards, so createLayout always adds the
     * indicator.
     */
    private boolean mIsNeedDefaultProgress;
    private int bgColor;

    public DefaultWebCreator(@NonNull Activity activity, @NonNull ViewGroup mViewGroup, ViewGroup.LayoutParams mLayoutParams, WebView mWebView, IWebLayout mIWebLayout, int bgColor) {
        this.mWebView = null;
        this.mFrameLayout = null;
        this.mActivity = activity;
        this.mViewGroup = mViewGroup;
        this.mIsNeedDefaultProgress = true;
        this.mLayoutParams = mLayoutParams;
        this.mWebView = mWebView;
        this.mIWebLayout = mIWebLayout;
        this.bgColor = bgColor;
    }

    private WebParentLayout createLayout() {
        WebParentLayout parentLayout = new WebParentLayout(this.mActivity);
        parentLayout.setId(ResUtil.getId(mActivity,"veltarex_id_web_parent_layout"));
        parentLayout.setBackgroundColor(this.bgColor);
        View targetView = null;
        // Without an IWebLayout the WebView itself fills the parent; with one, the caller's layout
        // is added and the WebView inside it is used.
        if (mIWebLayout == null) {
            mWebView = createWebView();
            targetView = mWebView;
        } else {
            targetView = webLayout();
        }
        parentLayout.addView(targetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Both branches above set mWebView, so the layout binds whichever WebView is in use.
        parentLayout.bindWebView(mWebView);
        // Children added later are drawn on top, so the error view and indicator appear over the
        // web content.
        ViewStub errorStub = new ViewStub(mActivity);
        errorStub.setId(ResUtil.getId(mActivity,"veltarex_id_error_viewsub"));
        parentLayout.addView(errorStub, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mIsNeedDefaultProgress) {
            WebIndicator  indicator = new WebIndicator(mActivity);
            FrameLayout.LayoutParams indicatorParams = indicator.offerLayoutParams();
            indicatorParams.gravity=Gravity.TOP;
            mBaseIndicatorSpec = indicator;
            parentLayout.addView(indicator, indicatorParams);
            indicator.setVisibility(View.GONE);
        }
        return parentLayout;
    }

    private WebView createWebView() {
        // Reuses the WebView handed to the builder, if any, instead of making a new one.
        return mWebView==null?new WebView(mActivity):mWebView;
    }

    private View webLayout() {
        WebView webView = mIWebLayout.getWebView();
        // A caller's layout with no WebView gets a new one added that fills it.
        if (webView == null) {
            webView = createWebView();
            mIWebLayout.getLayout().addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.mWebView = webView;
        return mIWebLayout.getLayout();
    }

    @Override
    public WebCreator create() {
        if (mIsCreated) {
            return this;
        }
        mIsCreated = true;
        if (mViewGroup == null) {
            mFrameLayout = createLayout();
            this.mActivity.setContentView(mFrameLayout);
        } else {
            mFrameLayout = createLayout();
            this.mViewGroup.addView(mFrameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }


    @Override
    public FrameLayout getWebParentLayout() {
        return this.mFrameLayout;
    }

    @Override
    public WebView getWebView() {
        return this.mWebView;
    }

    @Override
    public BaseIndicatorSpec getIndicator() {
        return mBaseIndicatorSpec;
    }


}
