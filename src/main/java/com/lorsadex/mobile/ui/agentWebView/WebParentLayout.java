/*
 * Shows and hides an error overlay over web content held in a FrameLayout. The error view is built
 * only on the first showErrorPage and afterwards just toggled; without a bound WebView a tap only
 * hides it.
 */
package com.lorsadex.mobile.ui.agentWebView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsadex.mobile.utils.ResUtil;

/**
 * Parent of an AgentWeb page. Holds the WebView, the error page (an overlay that takes the place of
 * the ViewStub "veltarex_id_error_viewsub" on the first error) and the progress indicator.
 * A tap on the error page reloads the bound WebView.
 */
public class WebParentLayout extends FrameLayout {

    private WebView mWebView;
    private View mErrorView;

    public WebParentLayout(Context context) {
        super(context);
    }

    public void bindWebView(WebView webView) {
        this.mWebView = webView;
    }

    public void showErrorPage() {
        // On the first call the ViewStub is swapped for the error view at the same child index
        // with the stub's layout params, so stacking order is kept; without a usable stub the
        // error view is appended on top with MATCH_PARENT.
        if (mErrorView == null) {
            mErrorView = createErrorView();
            // The stub is added after bindWebView, so it is looked up only now.
            View stub = findViewById(ResUtil.getId(getContext(), "veltarex_id_error_viewsub"));
            // If the id lookup finds nothing or some other view, the first direct ViewStub child
            // is taken instead.
            if (!(stub instanceof ViewStub)) {
                stub = null;
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof ViewStub) {
                        stub = getChildAt(i);
                        break;
                    }
                }
            }
            // A stub under another parent cannot be swapped here, so that case falls to the append
            // branch.
            if (stub != null && stub.getParent() == this) {
                int index = indexOfChild(stub);
                ViewGroup.LayoutParams params = stub.getLayoutParams();
                // removeViewInLayout skips a layout request of its own; the addView right after
                // requests one.
                removeViewInLayout(stub);
                addView(mErrorView, index, params != null ? params : new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                addView(mErrorView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
        mErrorView.setVisibility(View.VISIBLE);
    }

    public void hideErrorPage() {
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

    private View createErrorView() {
        TextView errorTv = new TextView(getContext());
        errorTv.setGravity(Gravity.CENTER);
        errorTv.setBackgroundColor(Color.WHITE);
        errorTv.setTextColor(Color.parseColor("#666666"));
        errorTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int textId = ResUtil.getStringId(getContext(), "veltarex_str_web_load_error");
        // A missing string resource, id 0, leaves the text empty instead of throwing on setText.
        if (textId != 0) {
            errorTv.setText(textId);
        }
        errorTv.setClickable(true);
        errorTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the reload so the page underneath is visible while it loads again.
                hideErrorPage();
                if (mWebView != null) {
                    mWebView.reload();
                }
            }
        });
        return errorTv;
    }
}
