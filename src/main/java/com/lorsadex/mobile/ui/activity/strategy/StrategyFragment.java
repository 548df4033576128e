/*
 * Shows a web page in the base fragment's WebView, taking the URL from the "url" argument set by
 * newInstance. The private loadUrl() is called from both init() and setUserVisibleHint(), and it
 * loads only when the fragment is visible and the inherited loadError flag is true. So whichever
 * of the two calls comes last with both conditions met starts the load.
 */
package com.lorsadex.mobile.ui.activity.strategy;

import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.lorsadex.mobile.ui.activity.BaseWebViewFragment;
import com.lorsadex.mobile.utils.ResUtil;

/**
 * 游戏攻略界面
 */
public class StrategyFragment extends BaseWebViewFragment {
	private boolean isVisible;

	/**
	 * Both checks must pass. A call from setUserVisibleHint(false) or one made before loadError is
	 * set does nothing.
	 */
	private void loadUrl() {
		if (isVisible && loadError) {
			String url = getArguments().getString("url");
			loadUrl(url);
		}
	}

	public static StrategyFragment newInstance(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		StrategyFragment fragment = new StrategyFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected void init() {
		final RelativeLayout baseRl = (RelativeLayout) getContentView().findViewById(ResUtil.getId(getActivity(), "base_rl"));
		baseRl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// This runs on every global layout pass of base_rl, so the WebView height is
				// reassigned whenever the outer layout is measured again.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebView
						.getLayoutParams();
				// WebView 高度跟随外层布局
				lp.height = baseRl.getMeasuredHeight();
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

}
