/*
 * Wraps a WebView built by DefaultWebCreator and configured through a fluent AgentBuilder from
 * with(activity) or with(fragment). All setup runs in the private constructor. The creator builds
 * and attaches the view tree, and settings are applied, DefaultWebSetting when none were given.
 * Then the collected JavaScript objects are registered and the default chrome and view clients
 * attached. loadUrl and postUrl act on that WebView and return the same instance for chaining.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorsadex.mobile.dababases.VeltarexCookiesManager;

import java.util.Objects;
import java.util.Set;

public class AgentWeb {
    /**
     * Set to this instance in the constructor; it is what the chaining methods return.
     */
    private AgentWeb mAgentWeb = null;
    private Activity mActivity;
    private WebCreator mWebCreator;
    private WebView mWebview;

    public WebView getWebview() {
        return mWebview;
    }

    /**
     * The cookie sync for the URL runs before the load starts; with no WebView nothing loads and
     * the instance is still returned.
     */
    public AgentWeb loadUrl(String url) {
        if (mWebview != null) {
            VeltarexCookiesManager.getInstance().webCookieSync(url);
            mWebview.loadUrl(url);
        }
        return mAgentWeb;
    }

    /**
     * Unlike loadUrl, no cookie sync is done before the POST.
     */
    public AgentWeb postUrl(String url, byte[] postData) {
        if (mWebview != null) {
            mWebview.postUrl(url, postData);
        }
        return mAgentWeb;
    }

    private IAgentWebSettings mAgentWebSettings;

    public static AgentBuilder with(@NonNull Activity activity) {
        return new AgentBuilder(activity);
    }

    public static AgentBuilder with(@NonNull Fragment fragment) {
        // getActivity returns null for a fragment not attached to an activity, and requireNonNull
        // then throws NullPointerException.
        FragmentActivity activity = fragment.getActivity();
        Objects.requireNonNull(activity, "activity can not be null .");
        return new AgentBuilder(activity, fragment);
    }

    public static class AgentBuilder {
        private IWebLayout mIWebLayout;
        private Activity mActivity;
        private ViewGroup.LayoutParams mLayoutParams = null;
        private WebView mWebView;
        private ViewGroup mViewGroup;
        private WebChromeClientListener mWebChromeClientListener;
        private IAgentWebSettings mAgentWebSettings;
        private Fragment mFragment;
        /**
         * JavaScript objects keyed by interface name; adding another object under the same name
         * replaces the first.
         */
        private ArrayMap<String, Object> mJavaObject;
        /**
         * Background of the parent layout, white unless setBackgroundColor is called.
         */
        private int bgColor = Color.WHITE;

        public AgentBuilder(@NonNull Activity activity, @NonNull Fragment fragment) {
            mActivity = activity;
            mFragment = fragment;
        }

        public AgentBuilder addJavascriptInterface(Object object, String name) {
            if (mJavaObject == null) {
                mJavaObject = new ArrayMap<String, Object>();
            }
            mJavaObject.put(name, object);
            return this;
        }

        public AgentBuilder(@NonNull Activity activity) {
            this.mActivity = activity;
        }

        /**
         * With no parent group the creator makes the web layout the activity's whole content view.
         */
        public AgentBuilder setAgentWebParent(ViewGroup group) {
            this.mViewGroup = group;
            return this;
        }

        public AgentBuilder setWebChromeClientListener(WebChromeClientListener listener) {
            mWebChromeClientListener = listener;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings webSettings) {
            mAgentWebSettings = webSettings;
            return this;
        }

        /**
         * A WebView given here is used by the creator instead of a new one.
         */
        public AgentBuilder setWebView(WebView webView) {
            mWebView = webView;
            return this;
        }

        public AgentBuilder setLayoutParams(@NonNull ViewGroup.LayoutParams params) {
            mLayoutParams = params;
            return this;
        }

        /**
         * Building already creates and attaches the views, so every setter must be called before
         * this.
         */
        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }

        /**
         * Same as createAgentWeb followed by loadUrl on the result.
         */
        public AgentWeb loadUrl(String url) {
            AgentWeb agentWeb = new AgentWeb(this);
            agentWeb.loadUrl(url);
            return agentWeb;
        }

        public AgentBuilder setBackgroundColor(int color) {
            this.bgColor = color;
            return this;
        }
    }

    @SuppressLint("JavascriptInterface")
    private AgentWeb(AgentBuilder builder) {
        this.mActivity = builder.mActivity;
        // The builder's fields are copied into the creator here, so later changes to the builder
        // don't reach this instance.
        mWebCreator = new DefaultWebCreator(builder.mActivity,builder.mViewGroup,builder.mLayoutParams,builder.mWebView,builder.mIWebLayout,builder.bgColor);
        mAgentWeb = this;
        // create() builds and attaches the layout; the WebView is read from the creator only after
        // it.
        mWebview = mWebCreator.create().getWebView();
        mAgentWebSettings = builder.mAgentWebSettings == null ? DefaultWebSetting.getInstance() : builder.mAgentWebSettings;
        mAgentWebSettings.toSetting(mWebview);
        if (builder.mJavaObject != null && !builder.mJavaObject.isEmpty()) {
            Set<String> keySet = builder.mJavaObject.keySet();
            for (String key : keySet) {
                mWebview.addJavascriptInterface(builder.mJavaObject.get(key), key);
            }
        }
        // The chrome client drives the creator's progress indicator and forwards titles to the
        // listener, which may be null.
        mWebview.setWebChromeClient(new DefaultWebChromeClient(mWebCreator.getIndicator(), builder.mWebChromeClientListener));
        // The cast holds because the creator's parent layout is the WebParentLayout that
        // createLayout builds.
        mWebview.setWebViewClient(new DefaultWebViewClient((WebParentLayout)mWebCreator.getWebParentLayout(),builder.mActivity));
    }
}
