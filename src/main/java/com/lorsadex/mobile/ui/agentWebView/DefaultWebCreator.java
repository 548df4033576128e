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
    private boolean mIsCreated = false;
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

    private Object createLayout() {
        WebParentLayout mWebParentLayout = new WebParentLayout(this.mActivity);
        mWebParentLayout.setId(ResUtil.getId(mActivity,"veltarex_id_web_parent_layout"));
        mWebParentLayout.setBackgroundColor(this.bgColor);
        View targetView = null;
        if (mIWebLayout == null) {
            mWebView = createWebView();
            targetView = mWebView;
        } else {
            targetView = webLayout();
        }
        mWebParentLayout.addView(targetView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mWebParentLayout.bindWebView(mWebView);
        ViewStub mViewStub = new ViewStub(mActivity);
        mViewStub.setId(ResUtil.getId(mActivity,"veltarex_id_error_viewsub"));
        mWebParentLayout.addView(mViewStub, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (mIsNeedDefaultProgress) {
            WebIndicator  mWebIndicator = new WebIndicator(mActivity);
            FrameLayout.LayoutParams mLayoutParams = mWebIndicator.offerLayoutParams();
            mLayoutParams.gravity=Gravity.TOP;
            mBaseIndicatorSpec = mWebIndicator;
            mWebParentLayout.addView(mWebIndicator, mLayoutParams);
            mWebIndicator.setVisibility(View.GONE);
        }
        return mWebParentLayout;
    }

    private WebView createWebView() {
        return mWebView==null?new WebView(mActivity):mWebView;
    }

    private View webLayout() {
        WebView mWebView = mIWebLayout.getWebView();
        if (mWebView == null) {
            mWebView = createWebView();
            mIWebLayout.getLayout().addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        this.mWebView = mWebView;
        return mIWebLayout.getLayout();
    }

    @Override
    public WebCreator create() {
        if (mIsCreated) {
            return this;
        }
        mIsCreated = true;
        if (mViewGroup == null) {
            mFrameLayout = (FrameLayout) createLayout();
            this.mActivity.setContentView(mFrameLayout);
        } else {
            mFrameLayout = (FrameLayout) createLayout();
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
