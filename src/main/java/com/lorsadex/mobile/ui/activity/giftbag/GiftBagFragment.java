/*
 * Shows a web page in a fragment, loading the url from its arguments only while it is visible and
 * the inherited loadError flag is set. Both init and visibility changes try the load, so whichever
 * comes last with both conditions true starts it. A layout listener keeps the web view exactly as
 * tall as the base layout.
 */
package com.lorsadex.mobile.ui.activity.giftbag;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lorsadex.mobile.ui.activity.BaseWebViewFragment;
import com.lorsadex.mobile.utils.ResUtil;

public class GiftBagFragment extends BaseWebViewFragment {

    private boolean isVisible;

    private void loadUrl() {
        if (isVisible && loadError) {
            loadUrl(getArguments().getString("url"));
        }
    }

    public static GiftBagFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        GiftBagFragment fragment = new GiftBagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void init() {
        final RelativeLayout baseRl=getContentView().findViewById(ResUtil.getId(getActivity(),"base_rl"));
        baseRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)mWebView.getLayoutParams();
                // Params are only reset when the height differs. Since setLayoutParams requests
                // another layout pass, resetting every time would fire this listener again and
                // again.
                if(layoutParams.height!=baseRl.getMeasuredHeight()){
                    layoutParams.height=baseRl.getMeasuredHeight();
                    mWebView.setLayoutParams(layoutParams);
                }
            }
        });
        loadUrl();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        loadUrl();
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
