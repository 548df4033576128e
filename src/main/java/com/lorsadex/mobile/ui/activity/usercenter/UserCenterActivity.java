/*
 * Builds the user center as a tabbed ViewPager. The account tab always appears, while the gift,
 * service, share, red bag and strategy tabs appear only when SDK params or stored preferences
 * allow them. onCreate runs initView first, which sets the hide flags, trims mTitles and attaches
 * an adapter that asks this activity for pages and count through the IgetItem callbacks. Then
 * initFragmentData fills mDataFragment in the same tab order, so mTitles and mDataFragment must
 * stay aligned index for index. showFragment covers the tabs with a fragment in contentFrame, and
 * onBackPressed undoes that before it ever closes the activity.
 */
package com.lorsadex.mobile.ui.activity.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.info.UserExtraDataManager;
import com.lorsadex.mobile.ui.activity.BaseActvity;
import com.lorsadex.mobile.ui.activity.account.AccountFragment;
import com.lorsadex.mobile.ui.activity.customer.CustomerServiceFragment;
import com.lorsadex.mobile.ui.activity.giftbag.GiftBagFragment;
import com.lorsadex.mobile.ui.activity.redbag.RedBagFragment;
import com.lorsadex.mobile.ui.activity.share.ShareFragment;
import com.lorsadex.mobile.ui.activity.strategy.StrategyFragment;
import com.lorsadex.mobile.ui.adapter.ForgetPasswordAdapter;
import com.lorsadex.mobile.ui.weight.BounceScrollView;
import com.lorsadex.mobile.ui.weight.VeltarexBaseLayout;
import com.lorsadex.mobile.ui.weight.ViewPagerIndicator;
import com.lorsadex.mobile.utils.ActivityUtils;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户中心主界面
 */
public class UserCenterActivity extends BaseActvity implements
		ForgetPasswordAdapter.IgetItem, ViewPagerReplaceFragmentListener {
	private ImageView closeIv;// 关闭按钮
	private List<String> mTitles = new ArrayList<>();
	private ViewPagerIndicator mIndicator;
	private BounceScrollView mBounceScrollView;
	private ViewPager mViewPager;
	private UserCenterAdapter adapter;
	private List<Fragment> mDataFragment = new ArrayList<Fragment>();
	private VeltarexBaseLayout baseLayout;
	private AccountFragment accountFragment;
	private boolean isHideGift;// 是否隐藏礼包
	private boolean isHideService;// 是否隐藏客服
	private boolean isHideShare;// 是否隐藏分享
	private boolean isHideRedBag;// 是否隐藏红包
	private boolean isHideStrategy;// 是否隐藏攻略
	private FrameLayout mFrameLayout;
	private int contentId;
	private Fragment currentFragment;
	private RedBagFragment redBagFragment;

	/**
	 * @return 账户
	 */
	private Fragment getAccountFragment() {
		// The fragment is created lazily once and reused. It needs contentId, which is set in
		// initView, so it must not be built before initView runs.
		if (accountFragment == null) {
			accountFragment = AccountFragment.newInstance(contentId);
		}
		return accountFragment;
	}

	/**
	 * 礼包碎片
	 * 
	 * @return
	 */
	private Fragment getGiftBagFragment() {
		// If encoding throws, sid stays null and the URL ends with the text "null".
		String sid = null;
		try {
			sid = URLEncoder.encode(SpHelperUtil.getInstance(this).get(
					"session_id", ""), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int gameId = VeltarexSDK.getInstance().getMetaData()
				.getInt("LORSADEX_GAME_ID");
		// For example, game id 12 yields BASE_URL + "game_gift/card/list/game_id/12?session_id="
		// followed by the encoded session id.
		return  GiftBagFragment.newInstance(URLConstant.BASE_URL+"game_gift/card/list/game_id/"+gameId+"?session_id="+sid);
	}

	/**
	 * 红包
	 * 
	 * @return
	 */
	private RedBagFragment getRedBagFragment() {
		SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(this);
		// The sid query value comes from the "game_sid" preference, while session_id below comes
		// from the separate "session_id" preference.
		String sid = spHelperUtil.get("game_sid", "");
		String role_id = spHelperUtil.get("role_id", "");
		String uid = spHelperUtil.get("uid", "");
		String username = spHelperUtil.get("username", "");
		String red_bag_url = spHelperUtil.get("red_bag_url", "");
		int game_id = VeltarexSDK.getInstance().getMetaData()
				.getInt("LORSADEX_GAME_ID");
		String session_id = null;
		try {
			// session_id uses URLEncoder form encoding, where a space becomes "+". The other
			// values use Uri.encode, where a space becomes "%20".
			session_id = URLEncoder.encode(SpHelperUtil.getInstance(this).get(
					"session_id", ""), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each value is URL-encoded, so characters such as & or spaces in them stay in the value.
		StringBuilder sb = new StringBuilder();
		sb.append(red_bag_url).append("?").append("sid=").append(Uri.encode(sid))
				.append("&").append("role_id=").append(Uri.encode(role_id)).append("&")
				.append("uid=").append(Uri.encode(uid)).append("&").append("username=")
				.append(Uri.encode(username)).append("&").append("session_id=")
				.append(session_id).append("&").append("game_id=")
				.append(game_id);
		// The role name, server and level parameters are added only when extra user data has been
		// stored; otherwise the query ends at game_id.
		VeltarexUserExtraData veltarexUserExtraData = UserExtraDataManager
				.getInstance().getVeltarexUserExtraData();
		if (veltarexUserExtraData != null) {
			sb.append("&")
					.append("role_name")
					.append("=")
					.append(Uri.encode(veltarexUserExtraData.getRoleName()))
					.append("&")
					.append("sname")
					.append("=")
					.append(Uri.encode(veltarexUserExtraData.getServerName()))
					.append("&")
					.append("server_id")
					.append("=")
					.append(Uri.encode(veltarexUserExtraData.getServerID()))
					.append("&")
					.append("level")
					.append("=")
					.append(Uri.encode(veltarexUserExtraData.getRoleLevel()));
		}
		// Only the base URL is logged, not the assembled query.
		LogUtil.i("StringBuilder " + red_bag_url);
		return RedBagFragment.newInstance(sb.toString());
	}

	/**
	 * 游戏攻略
	 * 
	 * @return
	 */
	private StrategyFragment getStrategyFragment() {
		// This builds the same query as getRedBagFragment, including its encoding differences, but
		// never adds the role parameters.
		SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(this);
		String sid = spHelperUtil.get("game_sid", "");
		String role_id = spHelperUtil.get("role_id", "");
		String uid = spHelperUtil.get("uid", "");
		String username = spHelperUtil.get("username", "");
		String strategy_url = spHelperUtil
				.get("strategy_url", "");
		int game_id = VeltarexSDK.getInstance().getMetaData()
				.getInt("LORSADEX_GAME_ID");
		String session_id = null;
		try {
			session_id = URLEncoder.encode(SpHelperUtil.getInstance(this).get(
					"session_id", ""), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(strategy_url).append("?").append("sid=").append(Uri.encode(sid))
				.append("&").append("role_id=").append(Uri.encode(role_id)).append("&")
				.append("uid=").append(Uri.encode(uid)).append("&").append("username=")
				.append(Uri.encode(username)).append("&").append("session_id=")
				.append(session_id).append("&").append("game_id=")
				.append(game_id);
		LogUtil.i("StringBuilder " + strategy_url);
		return StrategyFragment.newInstance(sb.toString());
	}

	/**
	 * 初始化碎片
	 */
	private void initFragmentData() {
		// The order must match the title array order in initView (0 account, 1 gift, 2 service, 3
		// share, 4 red bag, 5 strategy), because page i is shown under title i.
		mDataFragment.add(getAccountFragment());
		if (!isHideGift) {
			mDataFragment.add(getGiftBagFragment());// 礼包界面
		}
		if (!isHideService) {
			mDataFragment.add(CustomerServiceFragment.newInstance());// 客服单独界面
		}
		if (!isHideShare) {
			mDataFragment.add(ShareFragment.newInstance());// 分享
		}
		if (!isHideRedBag) {
			redBagFragment = getRedBagFragment();
			mDataFragment.add(redBagFragment);// 红包
		}
		if (!isHideStrategy) {
			mDataFragment.add(getStrategyFragment());// 游戏攻略
		}

		try {
			// Setting the limit to size minus one keeps every page alive; with six tabs the limit
			// is 5. This replaces the limit of 3 set in initView, and any error it throws is
			// discarded.
			mViewPager.setOffscreenPageLimit(mDataFragment.size() - 1);
		} catch (Throwable e) {
		}

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The array must hold at least six titles in tab order, since indices up to 5 are read
		// below.
		String[] arrayString = getResources().getStringArray(
				ResUtil.getStringArrayId(this, "veltarex_str_user_center_title_array"));
		mTitles.addAll(Arrays.asList(arrayString));

		// 当前选中的标题
		String currentTitle = arrayString[getIntent().getIntExtra("pos", 0)];

		isHideGift = VeltarexSDK.getInstance().getSDKParams()
				.getBoolean("HIDE_GIFT");
		isHideService = VeltarexSDK.getInstance().getSDKParams()
				.getBoolean("HIDE_SERVICE");
		// Share, red bag and strategy show only when their stored URL is non-empty.
		isHideShare = TextUtils.isEmpty(SpHelperUtil.getInstance(this).get(
				"download_url", ""));
		isHideRedBag = TextUtils.isEmpty(SpHelperUtil.getInstance(this).get(
				"red_bag_url", ""));
		isHideStrategy = TextUtils.isEmpty(SpHelperUtil.getInstance(this).get(
				"strategy_url", ""));

		baseLayout = (VeltarexBaseLayout) findViewById(ResUtil.getId(this,
				"user_center_base_layout"));
		mBounceScrollView = (BounceScrollView) findViewById(ResUtil.getId(
				this, "user_center_scrollview"));
		mIndicator = (ViewPagerIndicator) findViewById(ResUtil.getId(this,
				"user_center_indicator"));
		mViewPager = (ViewPager) findViewById(ResUtil.getId(this,
				"user_center_viewpager"));

		// Titles are removed by value, so earlier removals do not shift the arrayString indices
		// used by later ones. If two titles were equal, the first matching one would be removed.
		if (isHideGift) {
			mTitles.remove(arrayString[1]);
		}
		if (isHideService) {
			mTitles.remove(arrayString[2]);
		}
		if (isHideShare) {
			mTitles.remove(arrayString[3]);
		}
		if (isHideRedBag) {
			mTitles.remove(arrayString[4]);
		}
		if (isHideStrategy) {
			mTitles.remove(arrayString[5]);
		}

		// Every remaining tab is shown at once on the indicator.
		mIndicator.setVisibleTabCount(mTitles.size());
		mIndicator.setTabItemTitles(mTitles);
		mViewPager.setOffscreenPageLimit(3);
		adapter = new UserCenterAdapter(getSupportFragmentManager(), this);
		mViewPager.setAdapter(adapter);
		// currentTitle was chosen from the full array by the "pos" extra, and indexOf maps it into
		// the trimmed list. For example, pos 4 (red bag) with the gift tab hidden gives index 3,
		// and a hidden tab gives -1.
		mIndicator.setViewPager(mViewPager, mBounceScrollView,
				mTitles.indexOf(currentTitle));

		// contentId is assigned inline here; the account fragment and showFragment later use it as
		// the container id.
		mFrameLayout = (FrameLayout) findViewById(contentId = ResUtil.getId(
				this, "contentFrame"));

		closeIv = (ImageView) findViewById(ResUtil.getId(this, "close_iv"));
		closeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * 启动该类
	 *
	 * @param context
	 */
	public static void start(Context context, int pos) {
		// pos indexes the full title array, before hidden tabs are removed.
		Intent intent = new Intent(context, UserCenterActivity.class);
		intent.putExtra("pos", pos);
		context.startActivity(intent);
	}

	@Override
	public Fragment createTypeFragment(int position) {
		// position indexes mDataFragment, which mirrors the trimmed mTitles.
		return mDataFragment.get(position);
	}

	@Override
	public void finish() {
		super.finish();
		// 去掉动画
		overridePendingTransition(0, 0);
	}

	@Override
	public int getCount() {
		// The count comes from mTitles, so an unequal mDataFragment length would make
		// createTypeFragment fail or skip pages.
		return mTitles.size();
	}

	public WebView getWebView() {
		// This is the red bag page's WebView, or null when that tab was hidden and no red bag
		// fragment was built.
		if (redBagFragment != null) {
			return redBagFragment.getWebView();
		} else {
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		try {
			// A GONE base layout means showFragment is displaying an overlay. Back then restores
			// the tabs and removes that fragment instead of closing the activity.
			if (baseLayout.getVisibility() == View.GONE) {
				baseLayout.setVisibility(View.VISIBLE);
				mFrameLayout.setVisibility(View.GONE);
				// When the account tab is current, its onResume is called directly so it refreshes
				// after the overlay closes.
				if (mViewPager.getCurrentItem() == 0 && accountFragment != null) {
					accountFragment.onResume();
				}
				if (currentFragment != null) {
					ActivityUtils.removeFragment(getSupportFragmentManager(),
							currentFragment);
				}
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// On Android a window feature must be requested before setContentView, so this comes
		// first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(ResUtil.getLayoutId(this, "veltarex_activity_user_center"));
		// 去除上下左右的padding 充满整个布局
		Window window = this.getWindow();
		// Clearing the decor padding and using MATCH_PARENT makes the window fill the screen.
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);

		// initView must run before initFragmentData, because it sets the hide flags and contentId
		// that initFragmentData reads.
		initView();
		initFragmentData();

		VeltarexSDK.getInstance().addActivity(this);
	}

	@Override
	public void showFragment(Fragment fragment) {
		// currentFragment is recorded so onBackPressed can remove it and restore the tab layout.
		baseLayout.setVisibility(View.GONE);
		mFrameLayout.setVisibility(View.VISIBLE);
		currentFragment = fragment;
		ActivityUtils.addFragmentStackToActivity(getSupportFragmentManager(),
				currentFragment, contentId);

	}

	/**
	 * 启动该类
	 *
	 * @param context
	 * @param tag
	 */
	public static void start(Context context, String tag) {
		// Only a "tag" extra is set; initView reads "pos", which then defaults to 0 and selects
		// the first title.
		Intent intent = new Intent(context, UserCenterActivity.class);
		intent.putExtra("tag", tag);
		context.startActivity(intent);
	}
}
