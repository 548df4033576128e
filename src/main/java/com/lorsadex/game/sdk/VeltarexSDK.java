/*
 * Central singleton for the SDK. During application attach it reads manifest meta-data and plugin
 * config, then builds application, splash, ad and common proxies from class names. It forwards
 * Android activity, application and splash lifecycle calls to those proxies and to registered
 * callbacks. It also tracks open activities, serves channel settings from developInfo, sends
 * result events out to every SDKListener, and runs the aggregated login request whose reply fills
 * the session token. onAppAttachBaseContext must run before onAppCreate, because it fills
 * applicationListeners and developInfo. init or setContext must supply the activity that login,
 * dialogs and permission handling use.
 */
package com.lorsadex.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorsadex.game.sdk.plugin.ThreeFiveZeroPay;
import com.lorsadex.game.sdk.plugin.ThreeFiveZeroUser;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.crach.CrashHandler;
import com.lorsadex.mobile.crach.ErrorLogTool;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.Processor.HttpUrlConnectProcessor;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.model.AggregationLoginBean;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.thirdSDK.common.CommonProxy;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK管理类
 */
public class VeltarexSDK {
	/**
	 * Meta-data key whose value is a comma-separated list of application proxy class names, read
	 * in onAppAttachBaseContext.
	 */
	private static final String APP_PROXY_NAME = "VELTAREX_APPLICATION_PROXY_NAME";

	/**
	 * Meta-data key naming one game application proxy, which is added after the comma-list
	 * proxies.
	 */
	private static final String APP_GAME_NAME = "VELTAREX_GAME_APPLICATION_PROXY";

	/**
	 * Meta-data key naming one splash proxy class, built by getSplashProxyListener.
	 */
	private static final String APP_SPLASH_PROXY = "VELTAREX_SPLASH_PROXY";

	/**
	 * Meta-data key whose value goes straight to ADCenter.initPlugin.
	 */
	private static final String APP_AD_PROXY = "VELTAREX_AD_PROXY";

	/**
	 * Meta-data key whose value goes straight to CommonProxy.initCommonPlugin.
	 */
	private static final String APP_COMMON_PROXY = "VELTAREX_APP_COMMON_PROXY";


	/**
	 * Prefix joined to any proxy class name that begins with a dot.
	 */
	private static final String DEFAULT_PKG_NAME = "com.veltarex.sdk";
	/**
	 * Created lazily by getInstance; the private constructor keeps it the only instance.
	 */
	private static VeltarexSDK instance = null;
	/**
	 * Current activity, set by init and setContext. It serves as the context for the login dialog,
	 * stored preferences, toasts, permission results and the runOnMainThread fallback.
	 */
	private Activity context;

	/**
	 * Stays null until the first addActivity, so finishActivity and finishAllActivity check it
	 * before use.
	 */
	public Stack<Activity> activityStack;
	/**
	 * Bound to the main looper in the constructor, so runOnMainThread can post from any thread.
	 */
	private Handler mainThreadHandler;
	/**
	 * Set to true by the login callback only when the server returns a non-empty token; setLogin
	 * can also set it.
	 */
	public boolean isLogin;
	private String sdkUserID = null;
	/**
	 * Holds the last successful login token and stays null until a login returns a non-empty
	 * token.
	 */
	private VeltarexToken tokenData = null;
	/**
	 * Receives every event sent out by onResult, onLogout, onExitResult, onInitResult, onPayResult
	 * and onLoginResult; setSDKListener rejects null and duplicates.
	 */
	private List<VeltarexSDKListener> listeners;

	//============== 自定义渠道相关=============
	private List<VeltarexActivityCallback> activityCallbacks;
	/**
	 * Cleared and rebuilt on each onAppAttachBaseContext: first the comma-list proxies, then the
	 * game proxy, which keeps that order for every later callback.
	 */
	private List<VeltarexApplicationListener> applicationListeners;
	/**
	 * Not cleared on attach, so it holds the meta-data proxy plus any listeners added through
	 * setAppSplashProxyListener.
	 */
	private List<VeltarexSplashProxyListener> splashProxyListeners;
	private boolean isPlatform;
	private boolean isEnterGame;

	/**
	 * A single listener, replaced on each set; it gets order results and the raw login response.
	 */
	public VeltarexAggregationListener aggregationListener;


	public Application application;

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static VeltarexSDK getInstance() {
		if (instance == null) {
			instance = new VeltarexSDK();
		}
		return instance;
	}

	private VeltarexSDK() {
		mainThreadHandler = new Handler(Looper.getMainLooper());
		listeners = new ArrayList<VeltarexSDKListener>();
		activityCallbacks = new ArrayList<VeltarexActivityCallback>(1);
		applicationListeners = new ArrayList<VeltarexApplicationListener>(2);
		splashProxyListeners = new ArrayList<VeltarexSplashProxyListener>(1);
	}

	/**
	 * 初始化SDK manifest中的配置信息
	 */
	public VeltarexSDKParams developInfo;
	/**
	 * Filled in onAppAttachBaseContext; getMetaData returns null before then.
	 */
	private Bundle metaData;
	private int channel;// 当前环境
	private Dialog dialog;

	/**
	 * Stores the activity first, so it is available even if plugin init throws; a plugin exception
	 * is logged with its stack trace and not rethrown.
	 */
	public void init(Activity context) {
		this.context = context;
		try{
			ThreeFiveZeroUser.getInstance().init();
			ThreeFiveZeroPay.getInstance().init();
		}catch(Exception e){
			LogUtil.i("e.printStackTrace"+ ErrorLogTool.getStackTraceInfo(e));
		}
	}

	/**
	 * This and each lifecycle method below pass their arguments unchanged to every registered
	 * activity callback, in the order the callbacks were added.
	 */
	public void attachBaseContext(Context context) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.attachBaseContext(context);
			}
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onConfigurationChanged(newConfig);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onCreate(savedInstanceState);
			}
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onNewIntent(intent);
			}
		}
	}

	public void onStart() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onStart();
			}
		}
	}

	public void onResume() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onResume();
			}
		}
	}

	public void onPause() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onPause();
			}
		}
	}

	public void onStop() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onStop();
			}
		}
	}

	public void onDestroy() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onDestroy();
			}
		}
	}

	public void onBackPressed() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onBackPressed();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onSaveInstanceState(outState);
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onRestart() {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onRestart();
			}
		}
	}

	/**
	 * After the callbacks, the result also goes to XPermissionUtils with the stored activity, but
	 * only inside the same null check.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallbacks != null) {
			for (VeltarexActivityCallback activityCallback : activityCallbacks) {
				activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}

			XPermissionUtils.onRequestPermissionsResult(
					VeltarexSDK.getInstance().getContext(), requestCode, permissions, grantResults);
		}
	}


	/**
	 * Must run before onAppCreate. It loads config, builds proxies from meta-data, initializes the
	 * ad and common plugins, and only then hands the base context to each application proxy.
	 */
	public void onAppAttachBaseContext(Application application, Context baseContext) {


		// Clearing first means a repeated attach rebuilds the list instead of adding duplicate
		// proxies.
		applicationListeners.clear();
		try {

			// A missing plugin config file only logs a warning, and SDK params and meta-data are
			// still read below.
			VeltarexPluginFactory.getInstance().loadPluginInfo(baseContext);
		} catch (FileNotFoundException e) {
			LogUtil.w("fail to load veltarex_plugin_config.xml");
		}
		developInfo = VeltarexPluginFactory.getInstance().getSDKParams(baseContext);
		metaData = VeltarexPluginFactory.getInstance().getMetaData(baseContext);
		if (metaData.containsKey(APP_PROXY_NAME)) {
			String proxyApplicationNames = metaData.getString(APP_PROXY_NAME);
			LogUtil.i("proxyApplicationNames : " + proxyApplicationNames);
			// For example, ".A,,com.x.B" splits into ".A", "" and "com.x.B"; the empty entry is
			// skipped, and ".A" becomes com.veltarex.sdk.A.
			String[] names = proxyApplicationNames.split(",");

			for (String name : names) {
				if (!TextUtils.isEmpty(name)) {
					LogUtil.d("add a new application listener:" + name);
					VeltarexApplicationListener listener = newApplicationInstance(application, name);
					// A name that cannot be loaded gives null and is dropped without error.
					if (listener != null) {
						applicationListeners.add(listener);
					}
				}
			}
		}

		// The game proxy is appended after the channel proxies, so it receives every application
		// callback last.
		if (metaData.containsKey(APP_GAME_NAME)) {
			String gameName = metaData.getString(APP_GAME_NAME);
			VeltarexApplicationListener gameListener = newApplicationInstance(application, gameName);
			if (gameListener != null) {
				LogUtil.e("add a game application listener:" + gameName);
				applicationListeners.add(gameListener);
			}
		}

		if (metaData.containsKey(APP_SPLASH_PROXY)) {
			VeltarexSplashProxyListener veltarexSplashProxyListener = getSplashProxyListener(metaData.getString(APP_SPLASH_PROXY));
			if (veltarexSplashProxyListener != null) {
				splashProxyListeners.add(veltarexSplashProxyListener);
			}
		}

		if (metaData.containsKey(APP_AD_PROXY)) {
			String adProxyName = metaData.getString(APP_AD_PROXY);
			LogUtil.i("adProxyName = "+adProxyName);
            ADCenter.initPlugin(adProxyName);
		}

		if (metaData.containsKey(APP_COMMON_PROXY)){
			String commonProxyName = metaData.getString(APP_COMMON_PROXY);
			LogUtil.i("commonProxyName = "+commonProxyName);
			CommonProxy.initCommonPlugin(commonProxyName);
		}


		// Attach callbacks run only after all proxies and plugins are set up, so a proxy can rely
		// on them.
		for (VeltarexApplicationListener listener : applicationListeners) {
			listener.onProxyAttachBaseContext(baseContext);
		}
	}

	/**
	 * Sets up the HTTP processor, crash handler and logging before onProxyCreate, so proxies can
	 * issue requests and their crashes reach CrashHandler.
	 */
	public void onAppCreate(Application application) {
		this.application = application;
		HttpUtils.init(new HttpUrlConnectProcessor());
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
		ErrorLogTool.putError();
		LogUtil.init(application);
		LogUtil.i("onAppCreate===================");
		for (VeltarexApplicationListener listener : applicationListeners) {
			listener.onProxyCreate();
		}
	}

	/**
	 * Passes only the configuration to proxies; the application argument is not used.
	 */
	public void onAppConfigurationChanged(Application application, Configuration newConfig) {
		for (VeltarexApplicationListener listener : applicationListeners) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}

	public void splashOnCreate(Activity splashActivity) {
		for (VeltarexSplashProxyListener listener : splashProxyListeners) {
			listener.onCreate(splashActivity);
		}
	}

	public void onSplashNewIntent(Intent newIntent) {
		for (VeltarexSplashProxyListener listener : splashProxyListeners) {
			listener.onNewIntent(newIntent);
		}
	}

	public void splashOnResume(Activity splashActivity) {
		for (VeltarexSplashProxyListener listener : splashProxyListeners) {
			listener.onResume(splashActivity);
		}
	}

	public VeltarexSDKParams getSDKParams() {
		return developInfo;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	/**
	 * Resolves a class name by reflection and creates it through its no-argument constructor. Null
	 * or empty names, unknown classes and failed creation all return null, which the caller skips.
	 */
	private VeltarexApplicationListener newApplicationInstance(Application application, String name) {

		if (name == null || TextUtils.isEmpty(name)) {
			return null;
		}

		// A leading dot is a short name relative to the default package, e.g. ".Foo" becomes
		// "com.veltarex.sdk.Foo".
		if (name.startsWith(".")) {
			name = DEFAULT_PKG_NAME + name;
		}

		try {
			Class<?> clazz = Class.forName(name);
			return (VeltarexApplicationListener) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * Same resolution as newApplicationInstance, but the parameter is final, so the expanded name
	 * goes into a separate variable.
	 */
	private VeltarexSplashProxyListener getSplashProxyListener(final String name) {
		if (name == null || TextUtils.isEmpty(name)) {
			return null;
		}

		String splashName = name;

		if (name.startsWith(".")) {
			splashName = DEFAULT_PKG_NAME + name;
		}

		try {
			Class<?> clazz = Class.forName(splashName);
			return (VeltarexSplashProxyListener) clazz.newInstance();
		} catch (ClassNotFoundException e) {
			return null;
		} catch (InstantiationException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		}
	}

	/**
	 * 注册所使用的渠道
	 *
	 * @return 渠道名称
	 */
	public String getCurrChannel() {
		// Returns an empty string when params are not loaded or the key is absent; onLoginResult
		// sends this value as the channel.
		if (developInfo != null && developInfo.contains("VELTAREX_CHANNEL_NAME")) {

			return developInfo.getString("VELTAREX_CHANNEL_NAME");
		}
		return "";
	}

	/**
	 * 根据标识设置是否为平台渠道（"1"为是）
	 **/
	public void setIsplatfrom(String isPlatform) {

		// Only the exact string "1" sets the flag, so null, empty, "01" or "true" all give false.
		if (TextUtils.isEmpty(isPlatform)) {
			this.isPlatform = false;
		} else {
			if (isPlatform.equals("1")) {
				this.isPlatform = true;
			} else {
				this.isPlatform = false;
			}
		}
	}

	public boolean isPlatform() {
		return isPlatform;
	}

	@Deprecated
	public boolean isTwplatform() {
		// Returns the same flag as isPlatform.
		return isPlatform;
	}

	/**
	 * 获取AppKey
	 */
	public String getAppKey() {
		if (developInfo != null && developInfo.contains("TW_APPKEY")) {

			return developInfo.getString("TW_APPKEY");
		}
		return "";
	}

	/**
	 * 获取AppId
	 */
	public int getAppID() {
		// Returns 0 when params are not loaded or the key is absent.
		if (developInfo != null && developInfo.contains("VELTAREX_APPID")) {

			return developInfo.getInt("VELTAREX_APPID");
		}
		return 0;
	}

	/**
	 * 获取渠道配置的AUTH接口地址
	 */
	public String getAuthURL() {
		// Unlike the other getters, an absent key gives null, and isAuth relies on that.
		if (developInfo != null && developInfo.contains("TW_AUTH_URL")) {

			return developInfo.getString("TW_AUTH_URL");
		}
		return null;

	}

	/**
	 *  获取版本号code 
	 **/
	public String getSDKVersionCode() {
		if (developInfo != null && developInfo.contains("TW_SDK_VERSION_CODE")) {

			return developInfo.getString("TW_SDK_VERSION_CODE");
		}
		return "";
	}

	public String getchannelappid() {
		if (developInfo != null && developInfo.contains("channelappid")) {

			return developInfo.getString("channelappid");
		}
		return "";
	}

	public String getchannelappkey() {
		if (developInfo != null && developInfo.contains("channelappkey")) {

			return developInfo.getString("channelappkey");
		}
		return "";
	}

	public String getchannelappsecret() {
		if (developInfo != null && developInfo.contains("channelappsecret")) {

			return developInfo.getString("channelappsecret");
		}
		return "";
	}

	/**
	 * 获取默认接口地址
	 */
	public String getDefaultUrl() {
		// The same constant is the target of the login POST in onLoginResult.
		return URLConstant.BASE_URL;
	}

	public String getPrivacyProtocolUrl() {
		if (developInfo != null && developInfo.contains("PrivacyProtocolUrl")) {
			return developInfo.getString("PrivacyProtocolUrl");
		}
		return "";
	}

	public String getUserProtocolUrl() {
		if (developInfo != null && developInfo.contains("UserProtocolUrl")) {
			return developInfo.getString("UserProtocolUrl");
		}
		return "";
	}

	public Application getApplication() {
		return application;
	}

	public boolean isEnterGame() {
		return isEnterGame;
	}

	public void setEnterGame(boolean enterGame) {
		isEnterGame = enterGame;
	}


	/**
	 * Removes the activity from the stack, when there is one, before finishing it. Any exception
	 * is swallowed.
	 */
	public void finishActivity(Activity activity) {

		try {
			if (activityStack != null) {
				activityStack.remove(activity);
			}
			// The isFinishing check avoids a second finish on an activity that is already closing.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 销毁所有Activity
	 */
	public void finishAllActivity() {

		if (null == activityStack) {
			return;
		}
		// Walks by index in insertion order, oldest first, and skips null entries; the stack is
		// cleared afterwards, so finishActivity's removal is not needed here.
		int size = activityStack.size();
		for (int i = 0; i < size; i++) {
			if (null != activityStack.get(i)) {

				activityStack.get(i).finish();
			}
		}
		activityStack.clear();
	}

	/**
	 * 添加Activity
	 */
	public void addActivity(Activity activity) {
		if (null == activityStack) {
			activityStack = new Stack<Activity>();
		}
		// There is no duplicate check, so adding an activity twice stores it twice, and
		// finishActivity removes only the first occurrence.
		activityStack.add(activity);
	}

	public void setSDKListener(VeltarexSDKListener listener) {
		LogUtil.i("添加了监听器 ");
		// Null and already-registered listeners are ignored, so each listener gets each event
		// once.
		if (listeners.contains(listener) || listener == null) {
			return;
		}

		listeners.add(listener);
	}

	public void setActivityCallback(VeltarexActivityCallback callback) {
		if (activityCallbacks.contains(callback) || callback == null) {
			return;
		}

		activityCallbacks.add(callback);
	}

	public void setAppSplashProxyListener(VeltarexSplashProxyListener listener) {
		if (splashProxyListeners.contains(listener) || listener == null) {
			return;
		}

		splashProxyListeners.add(listener);
	}

	public void setAggregationListener(VeltarexAggregationListener aggregationListener) {
		this.aggregationListener = aggregationListener;
	}

	/**
	 * 在主线程执行，无Handler时退回到当前Activity的UI线程
	 */
	public void runOnMainThread(Runnable runnable) {
		// Posting queues the runnable on the main looper, so it runs later even when called from
		// the main thread.
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
			return;
		}

		if (context != null) {
			context.runOnUiThread(runnable);
		}
	}

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		this.context = context;
	}

	public String getSDKUserID() {
		return sdkUserID;
	}

	public void setSdkUserID(String userID) {
		this.sdkUserID = userID;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Returns true when the JSON has platflag "1". Otherwise, and also for unparseable JSON or a
	 * missing field, it returns true only when an auth URL is configured. For example,
	 * {"platflag":"0"} with no TW_AUTH_URL gives false.
	 */
	public boolean isAuth(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String platform = jsonObject.optString("platflag");
			if (platform.equals("1")) {
				LogUtil.i("gettoken platflag : " + platform);
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getAuthURL() == null) {
			return false;
		}
		return true;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public VeltarexToken getUToken() {
		return tokenData;
	}

	private void showProgressDialog(Activity mActivity) {
		// A non-null dialog means one was already created, so repeated calls show only one.
		if (dialog != null) {
			return;
		}

		// The dialog is created only for a live activity; otherwise the field stays null and no
		// dialog appears.
		if (mActivity != null && !mActivity.isFinishing()) {
			String message = mActivity.getResources().getString(ResUtil.getStringId(mActivity, "veltarex_str_logging_in"));
			dialog = BaseDialogUtils.LoadingDialog(mActivity, message);
			dialog.show();
		}
	}

	private void hideProgressDialog(Activity mActivity) {

		// Clearing the field after dismissing lets the next showProgressDialog build a new dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Sends the event to each listener in registration order; the events below work the same way.
	 */
	public void onResult(int type, String data) {
		for (VeltarexSDKListener listener : listeners) {
			listener.onResult(type, data);
		}

	}

	public void onLogout() {
		for (VeltarexSDKListener listener : listeners) {
			listener.onLogout();
		}
	}

	public void onExitResult(boolean isExit) {
		for (VeltarexSDKListener listener : listeners) {
			listener.onExitResult(isExit);
		}
	}

	public void onInitResult(VeltarexInitResult initResult) {
		LogUtil.i("VeltarexSDK onInitResult 通知");
		for (VeltarexSDKListener listener : listeners) {
			listener.onInitResult(initResult);
		}
	}

	public void onPayResult(VeltarexPayResult payResult) {
		for (VeltarexSDKListener listener : listeners) {
			listener.onPayResult(payResult);
		}
	}

	public void onGetOrderResult(String orderObj) {
		// Order results go only to the aggregation listener and are dropped when none is set.
		if (aggregationListener!=null){
			aggregationListener.getOrder(orderObj);
		}
	}

	/**
	 * Shows the loading dialog, then posts an aggregated login with the stored token, the given
	 * data and the channel. Status 0 saves the account, fills the token and may mark the user
	 * logged in. Any parsed reply then notifies listeners and the aggregation listener; a failed
	 * request only hides the dialog.
	 */
	public void onLoginResult(String data_result) {
		showProgressDialog(context);
		// Falls back to an empty token when none is stored, for example on first login.
		String token = SpHelperUtil.getInstance(context).get("token","");
		String request = ReqMsgUtil.getInstance().aggregateLogin(token, data_result, getCurrChannel());
		HttpUtils.getInstance().post(URLConstant.BASE_URL, request, new IHttpCallBack() {
			@Override
			public <T> void onSuccess(String type, T data) {
				hideProgressDialog(context);
				try {
					VeltarexToken token = new VeltarexToken();
					// The response body is treated as a JSON String and mapped to
					// AggregationLoginBean.
					AggregationLoginBean loginBeanBack = GsonUtil.getInstance().toModel((String)data, AggregationLoginBean.class);
					// When parsing gives null, listeners below still receive the empty token built
					// above.
					if (loginBeanBack!=null){
						if (loginBeanBack.getStatus() == 0) {
							SpHelperUtil sp = SpHelperUtil.getInstance(context);

							String deviceImei = DeviceInfo.getInstance().getDeviceImei();
							String passWord = AESUtil.encrypt(deviceImei, null);


							sp.addHistory(loginBeanBack.getUsername(), passWord);
							String last_username = sp.get("last_username", "");
							// The last-used credentials are rewritten only when the username
							// changes, so repeat logins of the same account leave them as they
							// are.
							if (!last_username.equals(loginBeanBack.getUsername())){

								sp.put("last_username",loginBeanBack.getUsername());
								sp.put("last_password",passWord);
							}

							sp.put("uid", loginBeanBack.getUid());
							sp.put("channel_openid", loginBeanBack.getOpenid());

							sp.put("register_method_isfirst", true);
							sp.put("session_id", loginBeanBack.getSessionId());
							try {
								// Keeps the larger value: with "30" stored, a server "20" leaves
								// "30", while "50" replaces it. A parse failure in amount skips
								// the pay-times update as well.
								float pay_amount = Float.valueOf(loginBeanBack.getPayAmount());
								float old_amount = Float.valueOf(sp.get("pay_amount", "0"));
								if (pay_amount > old_amount) {
									sp.put("pay_amount", loginBeanBack.getPayAmount());
								}
								float pay_times = Float.valueOf(loginBeanBack.getPayTimes());
								float old_pay_times = Float.valueOf(sp.get("pay_times", "0"));

								if (pay_times > old_pay_times) {
									sp.put("pay_times", loginBeanBack.getPayTimes());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							//SpHelperUtil目的是为了本地存储,存储完毕
							//现在就是处理数据,充值数据完毕
							String loginToken = loginBeanBack.getToken();
							// 格式化用户返回UToken
							token.setUserID(loginBeanBack.getUid());
							token.setToken(loginBeanBack.getToken());
							token.setTimestamp(loginBeanBack.getTimestamp());
							// The SDK user ID is set from the reply even when the token turns out
							// empty.
							setSdkUserID(loginBeanBack.getUid());
							// 附加成年信息
							try {

								JSONObject tempObject = new JSONObject();
								tempObject.put("adult", loginBeanBack.getAdult());
								token.setExtension(tempObject.toString());

							} catch (Exception e) {
								LogUtil.e(e.getMessage());
							}

							// 若Token获取成功登录成功，若失败则失败
							if (!TextUtils.isEmpty(loginToken)) {
								// Reached only with a non-empty token. An empty token is still
								// passed to listeners, but without the success flag, and tokenData
								// stays as it was.
								token.setSuc(true);
								setLogin(true);
								tokenData = token;
							}
							//添加统计
							ADCenter.onRegister(loginBeanBack.getUid(), "mobile", true);
						} else {

							try {
								// A non-zero status shows the server message as a toast when it is
								// non-empty and an activity is set.
								String msg = loginBeanBack.getMsg();
								if (!TextUtils.isEmpty(msg)){

									if (context != null) {
										ToastUtil.showToast(context, msg);
									}
								}

							}catch (Exception e){

								LogUtil.e(e.getMessage());
							}


						}
					}

					// Listeners hear the result for success, a non-zero status and a null bean
					// alike, and they check the token's success flag.
					for (VeltarexSDKListener l :listeners) {
						l.onAuthResult(token);
					}
					if (aggregationListener!=null){
						// Receives the raw response string, not the parsed bean.
						aggregationListener.login((String)data);
					}
				} catch (Exception e) {
					// An exception thrown before the loop means listeners are not notified for
					// this reply.
					e.printStackTrace();
				}
			}
			@Override
			public <T> void onFailed(String type, T data) {
				// A failed request only hides the dialog; no listener is notified.
				hideProgressDialog(context);
			}
		}, null);
	}





}
