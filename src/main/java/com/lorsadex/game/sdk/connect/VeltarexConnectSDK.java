/*
 * Bridges a game activity to the SDK: it forwards lifecycle callbacks to VeltarexSDK, fetches a
 * remote configuration, and routes login, logout, payment and exit through one of two
 * implementations. `loginSwift` chooses the route. It starts at "-1", the config response sets it
 * to "0" (the ThreeFiveZero plugins) or "1" (VeltarexSDKUI), and a config failure puts it back to
 * "-1". Network results for the config, login and device-activation requests arrive in this
 * class's own onSuccess/onFailed, which branch on the request path, while the order requests use
 * their own callbacks. Most state lives in SpHelperUtil preferences: login data, config values and
 * counters written here are read back on later calls and later launches. initSDK must run first,
 * because it sets the activity, the game callback and the preferences helper that the other
 * methods use.
 */
package com.lorsadex.game.sdk.connect;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lorsadex.game.sdk.VeltarexInitResult;
import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexPayResult;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexSDKListener;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.game.sdk.LoginResultLinstener;
import com.lorsadex.game.sdk.plugin.ThreeFiveZeroPay;
import com.lorsadex.game.sdk.plugin.ThreeFiveZeroUser;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.SDKConfig;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.crach.ErrorLogTool;
import com.lorsadex.mobile.http.HttpUtils;
import com.lorsadex.mobile.http.IHttpCallBack;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.info.UserExtraDataManager;
import com.lorsadex.mobile.model.AggregationOrderBean;
import com.lorsadex.mobile.model.CommonBean;
import com.lorsadex.mobile.model.ConfigBean;
import com.lorsadex.mobile.model.LoginBean;
import com.lorsadex.mobile.service.VeltarexConnectSocketService;
import com.lorsadex.mobile.service.PayResultWebSocketService;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.update.DownloadApkHelper;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.ui.weight.dialog.VeltarexExitDialogFragment;
import com.lorsadex.mobile.ui.weight.pop.VeltarexBindPhonePop;
import com.lorsadex.mobile.ui.weight.pop.VeltarexRealNamePop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.ToastUtil;
import com.lorsadex.mobile.utils.ToolUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.permission.XPermissionUtils;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Singleton that is also the shared HTTP callback for the config, login, device-activation and
 * role-data posts. Results are told apart by the URL path passed to onSuccess/onFailed.
 */
public class VeltarexConnectSDK implements IHttpCallBack {

    private String tag = "VeltarexConnectSDK";

    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static VeltarexConnectSDK mInstance;
    /**
     * Loading dialog from the latest showLoading call. Each call replaces the reference, so
     * dismissLoading closes only the most recent one.
     */
    private Dialog dialog;
    /**
     * Activity given to initSDK. It is used for preferences, toasts, dialogs and resource lookups,
     * and stays null until initSDK runs.
     */
    private Activity mContext;

    /**
     * Game callback stored by initSDK. The listener below forwards init, login, logout, pay and
     * exit results to it, so those results cannot be delivered before initSDK.
     */
    private static VeltarexSDKCallBack mSDKCallBack;
    /**
     * Built once on the first non-plugin sdkExit and reused afterwards, so later calls toggle the
     * same dialog.
     */
    private VeltarexExitDialogFragment veltarexExitDialogFragment;
    /**
     * Anti-addiction service connection, created on the first bind in submitExtendData. Exposed
     * through getServiceConnection so the exit path can unbind it.
     */
    private ServiceConnection connection;
    /**
     * Set when sdkLogin is called before the config has loaded. initConfig reads it, replays
     * sdkLogin, then clears it.
     */
    private boolean autoLogin;

    /**
     * Preferences helper bound to the application. It is assigned in initSDK and again in
     * initConfig, and the "1" login branch dereferences it, so sdkLogin needs initSDK first.
     */
    private SpHelperUtil spHelperUtil;
    private HttpApi httpApi;
    //0:350sdk;1:veltarex sdk
    private String loginSwift = "-1";
    /**
     * Consecutive config failures, persisted under config_err_count so the count survives
     * restarts. The third failure switches to the standby URL.
     */
    private int errCount;
    /**
     * Counts repeat pay taps while an order request is pending (see the guard in sdkPay).
     */
    private int payErrCount;

    /**
     * Lazily creates the single instance; every later call returns the same object.
     */
    public static VeltarexConnectSDK getInstance() {
        if (mInstance == null) {
            mInstance = new VeltarexConnectSDK();
        }
        return mInstance;
    }

    /**
     * Static accessor so other components can reach the game's callback. Returns null before
     * initSDK.
     */
    public static VeltarexSDKCallBack getmSDKCallBack() {
        return mSDKCallBack;
    }

    /**
     * This method and the lifecycle methods below forward to the VeltarexSDK singleton. The game
     * must call each one from the matching callback of its activity.
     */
    public void onCreate(Bundle savedInstanceState) {
        VeltarexSDK.getInstance().onCreate(savedInstanceState);
    }

    public void onStart() {
        VeltarexSDK.getInstance().onStart();
    }

    /**
     * Besides forwarding, this notifies ADCenter. When the shared payment presenter reports status
     * 2, it re-queries the order as the activity becomes visible again.
     */
    public void onResume() {
        VeltarexSDK.getInstance().onResume();
        ADCenter.onResume();
        if (SDKConfig.mPresenter != null) {
            // 正在查询订单状态
            if (SDKConfig.mPresenter.getStatus() == 2) {
                SDKConfig.mPresenter.queryOrderid_backToPayView();
            }
        }
    }

    /**
     * Forwards the pause to VeltarexSDK and ADCenter, mirroring onResume.
     */
    public void onPause() {
        VeltarexSDK.getInstance().onPause();
        ADCenter.onPause();
    }

    public void onStop() {
        VeltarexSDK.getInstance().onStop();
    }

    public void onDestroy() {
        VeltarexSDK.getInstance().onDestroy();
    }

    public void onRestart() {
        VeltarexSDK.getInstance().onRestart();
    }

    public void onNewIntent(Intent intent) {
        VeltarexSDK.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VeltarexSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        VeltarexSDK.getInstance().onSaveInstanceState(outState);
    }

    public void attachBaseContext(Context base) {
        VeltarexSDK.getInstance().attachBaseContext(base);
    }

    public void onSplashNewIntent(Intent intent) {
        VeltarexSDK.getInstance().onSplashNewIntent(intent);
    }

    public void splashOnCreate(Activity splashActivity) {
        VeltarexSDK.getInstance().splashOnCreate(splashActivity);
    }

    public void splashOnResume(Activity splashActivity) {
        VeltarexSDK.getInstance().splashOnResume(splashActivity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        VeltarexSDK.getInstance().onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. The activity and game callback are stored, then the listener is
     * registered, then a saved base URL is restored before the config request is sent, so that
     * request goes to the last domain that worked.
     */
    public void initSDK(Activity context, Bundle savedInstanceState, VeltarexSDKCallBack callBack) {
        LogUtil.i("initSDK start");
        VeltarexSDK.getInstance().setContext(context);
        mContext = context;
        
        // Missing application or developer info only shows a warning toast; initialization
        // continues anyway.
        if (VeltarexSDK.getInstance().application == null) {
            ToastUtil.showToast(context, ResUtil.getStringId(context, "veltarex_str_access_method_prompt0"));
        }

        if (VeltarexSDK.getInstance().developInfo == null) {
            ToastUtil.showToast(context, ResUtil.getStringId(context, "veltarex_str_access_method_prompt1"));
        }

        VeltarexSDK.getInstance().setContext(mContext);
        mSDKCallBack = callBack;
        setCallBackListener(mContext);
        // base_url is written by initConfig and by the standby switch in onFailed. An empty value
        // keeps the compiled-in default.
        String sp_url = SpHelperUtil.getInstance(context).get("base_url", "");
        if (!TextUtils.isEmpty(sp_url)) {
            URLConstant.BASE_URL = sp_url;
        }

        LogUtil.d("getConfigApi start ");
        // Asynchronous result handling starts here: the response reaches onSuccess/onFailed under
        // "/sdk/config", which set loginSwift and call initConfig.
        getConfigApi();
        LogUtil.d("getConfigApi end ");
        VeltarexPlatform.getInstance().veltarexOnCreate(savedInstanceState);
        spHelperUtil = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
        VeltarexSDK.getInstance().addActivity(context);
        //错误次数
        errCount = SpHelperUtil.getInstance(mContext).get("config_err_count", 0);

        ADCenter.onCreate();
    }

    /**
     * Dispatches on the route chosen by the config. "-1" means the config has not arrived yet, so
     * login is deferred rather than refused.
     */
    public void sdkLogin(final Activity context) {
        switch (loginSwift) {
            case "0":
                //350
                LogUtil.e("登录调用了这里0");
                // The protocol dialog appears only when the THIRDLY_USER_PROTOCOL SDK parameter is
                // true and the user has not accepted before. Accepting stores the flag and logs
                // in; declining closes all activities and ends the process.
                boolean isThirdly_user_protocol = VeltarexSDK.getInstance().getSDKParams().getBoolean("THIRDLY_USER_PROTOCOL");
                if (!SpHelperUtil.getInstance(context).get("thirdly_user_protocol", false) && isThirdly_user_protocol) {
                    BaseDialogUtils
                            .UserProtocolDialog(context, SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html")
                                    , SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html"),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SpHelperUtil.getInstance(context).put("thirdly_user_protocol", true);
                                            ThreeFiveZeroUser.getInstance().login();
                                            dialog.dismiss();
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            VeltarexSDK.getInstance().finishAllActivity();
                                            System.exit(0);
                                        }
                                    }).show();
                } else {
                    ThreeFiveZeroUser.getInstance().login();
                }

                break;
            case "1":
                //veltarex
                LogUtil.e("登录调用了这里1");
                // With next_auto_login set, the last stored username and password are posted
                // straight away. The reply comes back as "/login" and goes to handleLoginResult,
                // which closes the loading dialog shown here.
                boolean next_auto_login = spHelperUtil.get("next_auto_login", false);
                if (next_auto_login) {
                    showLoading("veltarex_str_logging_in");
                    HttpUtils.getInstance().post(URLConstant.BASE_URL,
                            ReqMsgUtil.getInstance().login(
                                    spHelperUtil.get("last_username", ""),
                                    spHelperUtil.get("last_password", "")), this, LoginBean.class);
                } else {
                    // No saved auto-login, so the SDK's own login UI is shown instead.
                    VeltarexSDKUI.getInstance().login();
                }
                break;
            case "-1":
                //请求配置接口，需要重播初始化
                LogUtil.e("登录调用了这里-1");
                // Marks a pending login and asks for the config again. initConfig replays sdkLogin
                // once loginSwift is known.
                autoLogin = true;
                getConfigApi();
                break;
        }
    }

    /**
     * Only route "0" uses the plugin logout. Both "1" and the unset "-1" go to VeltarexSDKUI.
     */
    public void sdkLogout(Activity context) {
        if (loginSwift.equals("0")) {
            ThreeFiveZeroUser.getInstance().logout();
        } else {
            VeltarexSDKUI.getInstance().logout();
        }
    }

    boolean isPay = false;

    /**
     * 发起支付
     */
    public void sdkPay(Activity context, VeltarexPayParams payParams) {
        // Route "1" hands the parameters straight to VeltarexSDKUI. Any other value, including
        // "-1", goes through the duplicate-tap guards and the two-step order request in getOrder.
        isPay = true;
        this.payParams = payParams;

        if (loginSwift.equals("1")) {
            LogUtil.i("sdkPay111");
            //veltarex
            VeltarexSDKUI.getInstance().pay(payParams);
        } else {
            //350
            if (ToolUtil.isFastDoubleClick()) {
                ToastUtil.showToast(context, context.getString(ResUtil.getStringId(context, "veltarex_str_ordering_please_do_not_repeat")));
                return;
            }

            // Traced from payErrCount 1: the first repeat raises it to 2 and is blocked; the
            // second raises it to 3, resets it to 0 and is blocked; the next tap sees 0, skips
            // this guard and places a new order.
            if (VeltarexPlatform.GETORDER_STATU == VeltarexPlatform.GETORDER_BEGIN && payErrCount != 0) {
                payErrCount++;
                if (payErrCount > 2) {
                    payErrCount = 0;
                }
                ToastUtil.showToast(context, context.getString(ResUtil.getStringId(context, "veltarex_str_ordering_please_do_not_repeat")));
                return;
            }
            LogUtil.i("sdkPay2222");
            // The pending flag is set after the request is posted. The order callbacks in
            // getOrder, and the pay-path failure case in onFailed, set it back to END.
            getOrder(payParams);
            VeltarexPlatform.GETORDER_STATU = VeltarexPlatform.GETORDER_BEGIN;
            // Counts the taps while this order is pending; the guard above lets the third repeat through.
            payErrCount = 1;
        }
    }

    /**
     * Most recent parameters passed to sdkPay.
     */
    private VeltarexPayParams payParams;

    /**
     * When the plugin reports exit support, its exit runs on the UI thread. Otherwise the SDK's
     * exit dialog is shown, and a second call while it is open dismisses it.
     */
    public void sdkExit(final Activity context) {
        if (isSupportExit()) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ThreeFiveZeroUser.getInstance().exit();
                }
            });
        } else {
            if (veltarexExitDialogFragment == null) {
                veltarexExitDialogFragment = VeltarexExitDialogFragment.newInstance().
                        setExitListener(new VeltarexExitDialogFragment.ExitListener() {
                            @Override
                            public void exitSuccess() {
                                // After reporting a successful exit, the anti-addiction service is
                                // unbound, but only when force_adult_verify is "1" and
                                // submitExtendData has created a connection.
                                VeltarexSDK.getInstance().onExitResult(true);
                                //退出时解绑防沉迷服务
                                if ("1".equals(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("force_adult_verify", "0"))) {
                                    ServiceConnection connection = VeltarexConnectSDK.getInstance().getServiceConnection();
                                    if (connection != null) {
                                        VeltarexConnectSocketService.unbindService(VeltarexSDK.getInstance().getContext(), connection);
                                    }
                                }

                            }
                        });
            }
            // Showing or dismissing the fragment can throw, for example after the activity has
            // saved its state. The exception is logged and the call returns normally.
            try {
                if (veltarexExitDialogFragment.getDialog() != null && veltarexExitDialogFragment.getDialog().isShowing()) {
                    veltarexExitDialogFragment.dismiss();
                } else {
                    veltarexExitDialogFragment.show(context.getFragmentManager(), "");
                }
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    /**
     * Only route "0" forwards the data to the plugin. ADCenter and UserExtraDataManager receive it
     * on every route, and their exceptions are caught so the server report below still runs.
     */
    public void submitExtendData(Activity context, VeltarexUserExtraData extraData) {
        if (loginSwift.equals("0")) {
            ThreeFiveZeroUser.getInstance().submitExtraData(extraData);
        }
        try {
            ADCenter.common(extraData.getDataType() + " ", GsonUtil.getInstance().toJson(extraData));
            UserExtraDataManager.getInstance().saveUserExtraData(extraData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //进入游戏
        if (extraData.getDataType() != VeltarexUserExtraData.TYPE_SELECT_SERVER &&
                extraData.getDataType() != VeltarexUserExtraData.TYPE_LEVEL_UP &&
                extraData.getDataType() != VeltarexUserExtraData.TYPE_EXIT_GAME
        ) {
            // Entry events other than select-server, level-up and exit-game send role data to the
            // server and mark the player as in game.
            String roleLevel;
            if (extraData.getDataType() == VeltarexUserExtraData.TYPE_CREATE_ROLE) {
                //登录进入游戏，又未创角 登录下发等级为（0，可修改等级）
                roleLevel = "0";
            } else {
                roleLevel = extraData.getRoleLevel();
            }
            // The server id sent is the sid when it is non-empty, otherwise getServerID. The
            // account is the last_username saved for auto-login.
            String params_info = ReqMsgUtil
                    .getInstance()
                    .sumitData(SpHelperUtil.getInstance(context).get("last_username", ""),
                            extraData.getRoleName(), roleLevel, !TextUtils.isEmpty(extraData.getSid()) ?
                                    extraData.getSid() : extraData.getServerID(),
                            extraData.getRoleID());
            // The reply goes to this class's onSuccess/onFailed like the other shared posts.
            HttpUtils.getInstance().post(URLConstant.BASE_URL, params_info, this, CommonBean.class);
            // role_id and game_sid are stored in the activity's preferences for later use by other
            // SDK parts.
            SpHelperUtil.getInstance(mContext).put("role_id", extraData.getRoleID());
            SpHelperUtil.getInstance(mContext).put("game_sid", extraData.getSid());
            VeltarexSDK.getInstance().setEnterGame(true);

            //开启防沉迷
            if ("1".equals(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("force_adult_verify", "0"))) {
                // The anti-addiction service is bound only when the config forces adult
                // verification and the logged-in user already has an id_card. saveLoginData stores
                // that id_card.
                if (!TextUtils.isEmpty(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("id_card", ""))) {
                    LogUtil.i("开启了防沉迷11111");
                    // One connection for every bind, so the one unbind at exit releases the service.
                    if (connection == null) connection = new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            LogUtil.i("绑定success了");
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            LogUtil.i("解除绑定了");
                        }
                    };
                    // BIND_AUTO_CREATE starts the service if needed. Repeated role submissions
                    // bind again with the same connection object.
                    VeltarexConnectSocketService.bindService(VeltarexSDK.getInstance().getContext(), connection, Context.BIND_AUTO_CREATE);
                }

            }
        }
    }

    /**
     * Places an order in two steps. First, price and server id are sent to a switch endpoint. If
     * that endpoint returns status 0 with bool true, payment goes to VeltarexSDKUI. If it returns
     * false, a server order is created and paid through the ThreeFiveZeroPay plugin.
     */
    private void getOrder(final VeltarexPayParams veltarexPayParams) {
        LogUtil.i("11111111switchBean===========:");
        //请求接口
        HttpUtils.getInstance().post(URLConstant.BASE_URL,
                ReqMsgUtil.getInstance().paySwitch(veltarexPayParams.getPrice(), veltarexPayParams.getServerId()), new IHttpCallBack() {
                    @Override
                    public <T> void onSuccess(String url, T response) {
                        CommonBean switchBean = (CommonBean) response;
                        LogUtil.i("11111111switchBean===========:" + switchBean.toString());
                        // A status other than 0 ends the flow here without a toast.
                        if (switchBean != null && switchBean.getStatus() == 0) {
                            if (switchBean.isBool()) {
                                VeltarexSDKUI.getInstance().pay(veltarexPayParams);
                            } else {
                                // The class argument is null, and the success handler treats the
                                // response as a raw String and parses it with GsonUtil itself.
                                HttpUtils.getInstance().post(URLConstant.BASE_URL,
                                        ReqMsgUtil.getInstance().getOrder(SpHelperUtil.getInstance(mContext).get("last_username", ""),
                                                veltarexPayParams.getPrice() + "",
                                                veltarexPayParams.getExtension(),
                                                veltarexPayParams.getServerId(),
                                                veltarexPayParams.getRoleName(),
                                                veltarexPayParams.getRoleId(),
                                                veltarexPayParams.getProductName()),
                                        new IHttpCallBack() {
                                            @Override
                                            public <T> void onFailed(String url, T response) {
                                                // Resetting to END lets the next sdkPay pass the
                                                // pending-order guard.
                                                VeltarexPlatform.GETORDER_STATU = VeltarexPlatform.GETORDER_END;
                                                String msg = (String) response;
                                                if (!TextUtils.isEmpty(msg)) {
                                                    ToastUtil.showToast(mContext, msg);
                                                }
                                            }

                                            @Override
                                            public <T> void onSuccess(String url, T response) {
                                                VeltarexPlatform.GETORDER_STATU = VeltarexPlatform.GETORDER_END;
                                                String responseStr = (String) response;
                                                AggregationOrderBean orderBean = GsonUtil.getInstance().toModel(responseStr, AggregationOrderBean.class);
                                                if (orderBean != null) {
                                                    // Both status 0 and status -99 count as success and
                                                    // continue to payment. Any other status only shows
                                                    // the server message.
                                                    if (orderBean.getStatus() == 0 || orderBean.getStatus() == -99) {
                                                        //获取订单成功唤起支付
                                                        veltarexPayParams.setOrderID(orderBean.getOrder_id());//确定订单号
                                                        veltarexPayParams.setPayNotifyUrl(orderBean.getCallback());//支付回调地址
                                                        veltarexPayParams.setChannel_ext(orderBean.getExt());//回调扩展字段
                                                        // The ratio arrives as text. A non-numeric value
                                                        // makes parseInt throw here, before the order is
                                                        // saved or paid.
                                                        veltarexPayParams.setRatio(Integer.parseInt(orderBean.getRatio()));

                                                        // VeltarexSDK receives the raw order JSON, not the
                                                        // parsed bean.
                                                        VeltarexSDK.getInstance().onGetOrderResult(responseStr);
                                                        LogUtil.i("保存支付id 2");
                                                        //保存订单
                                                        SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("order_id", orderBean.getOrder_id().trim());
                                                        //开启websocket长链接
                                                        PayResultWebSocketService.start(VeltarexSDK.getInstance().getContext());
                                                        ThreeFiveZeroPay.getInstance().pay(veltarexPayParams);
                                                    } else {
                                                        if (!TextUtils.isEmpty(orderBean.getMsg())) {
                                                            ToastUtil.showToast(mContext, orderBean.getMsg());
                                                        }
                                                    }
                                                }
                                            }
                                        }, null);
                            }
                        }
                    }

                    @Override
                    public <T> void onFailed(String url, T response) {
                        // A failed switch request also clears the pending flag and shows the
                        // server message when there is one.
                        VeltarexPlatform.GETORDER_STATU = VeltarexPlatform.GETORDER_END;
                        String msg = (String) response;
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.showToast(mContext, msg);
                        }
                    }
                }, CommonBean.class);
    }

    /**
     * Sends the app version along with the cached pay_amount and pay_times. saveLoginData keeps
     * these at the highest values seen, and both default to "0" on a fresh install.
     */
    public void getConfigApi() {

        HttpUtils.getInstance().post(URLConstant.BASE_URL, ReqMsgUtil.getInstance().config(AppInfo.getInstance().getVersionName(),
                SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_amount", "0"),
                SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_times", "0")), this, ConfigBean.class);
    }

    /**
     * key is a string resource name resolved through ResUtil. The dialog is shown only while the
     * activity is not finishing.
     */
    public void showLoading(String key) {
        dialog = BaseDialogUtils.LoadingDialog(mContext, mContext.getResources().getString(ResUtil.getStringId(mContext, key)));
        if (mContext != null && !mContext.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Does nothing when no dialog exists or it is already closed.
     */
    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dispatches by URL path. After the switch, the loading dialog is closed, except when a config
     * reply is not a ConfigBean, which returns early.
     */
    @Override
    public <T> void onSuccess(String url, T t) {
        switch (url) {
            case "/login":
                handleLoginResult(t);
                break;
            // A successful activation is remembered, so active() skips the request on later
            // launches.
            case "/sdk/device_active":
                CommonBean activeBean = (CommonBean) t;
                if (activeBean != null && activeBean.getStatus() == 0) {
                    SpHelperUtil.getInstance(mContext).put("device_active", true);
                }
                break;
            case "/sdk/config":
                // Any config reply, even one without a config body, clears the persisted failure
                // count.
                SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                if (!(t instanceof ConfigBean)) {
                    return;
                }
                ConfigBean bean = (ConfigBean) t;
                if (bean != null && bean.getConfig() != null) {
                    ConfigBean.Config configBean = bean.getConfig();
                    LogUtil.d("configBean===========:" + configBean.toString());
                    // Resolving the route: an empty or "null" value becomes "1", an empty
                    // packaging channel forces "1", and a cached login_swift of "1" forces "1".
                    // For example, server "0" with a channel and no cache stays "0", but server
                    // "0" with a cached "1" becomes "1".
                    loginSwift = configBean.getLogin_swift();
                    if (TextUtils.isEmpty(loginSwift) || loginSwift.equals("null")) {
                        loginSwift = "1";
                    }
                    //打包渠道为空时默认为chitu SDK
                    if (TextUtils.isEmpty(VeltarexSDK.getInstance().getCurrChannel())) {
                        loginSwift = "1";
                        //判断缓存loginSwift
                    } else {
                        String sp_loginSwift = SpHelperUtil.getInstance(mContext).get("login_swift", "");
                        if (!TextUtils.isEmpty(sp_loginSwift) && sp_loginSwift.equals("1")) {
                            loginSwift = "1";
                        }
                    }
                    LogUtil.d("loginSwift:" + loginSwift);

                    // The device-id list, download URL and text are passed to updateApk.
                    // updateSwitch decides whether an update blocks initialization.
                    String updateContent = configBean.getUpdateContent();
                    String updateImie = configBean.getUpdateImei();
                    String updateUrl = configBean.getUpdateUrl();
                    String updateSwitch = configBean.getUpdateSwitch();

                    LogUtil.d("updateSwitch:" + updateSwitch);
                    switch (updateSwitch) {
                        case "0":
                            //表示不强制 不需要更新apk
                            //继续走老流程-保存配置数据
                            initConfig(configBean);
                            break;
                        case "1":
                            //更新apk时候，直接下载apk安装
                            if (!updateApk(updateImie, updateUrl, updateContent, false, true)) {
                                initConfig(configBean);
                            }
                            break;
                        case "-1":
                            //表示强制用户更新
                            String title = mContext.getResources().getString(ResUtil.getStringId(mContext, "veltarex_str_update_title"));
                            String update_confirm = mContext.getResources().getString(ResUtil.getStringId(mContext, "veltarex_str_update"));
                            String update_cancel = mContext.getResources().getString(ResUtil.getStringId(mContext, "veltarex_str_update_cancel"));
                            BaseDialogUtils.UpdateDialog(mContext, title, updateContent,
                                    update_confirm, update_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            updateApk(updateImie, updateUrl, updateContent, true, false);
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            initConfig(configBean);
                                        }
                                    });
                            break;
                        // Any other switch value continues initialization unchanged.
                        default:
                            //框架没有更新,走老流程-初始化
                            initConfig(configBean);
                            break;
                    }

                }
                break;
        }
        // Closes the dialog opened by showLoading, such as the one for auto-login.
        dismissLoading();
    }

    /**
     * For failures the payload is the error message as a String.
     */
    @Override
    public <T> void onFailed(String url, T t) {
        switch (url) {
            // A failed login shows the message and falls back to the login UI.
            case "/login":
                String msg_login = (String) t;
                if (!TextUtils.isEmpty(msg_login)) {
                    ToastUtil.showToast(mContext, msg_login);
                }
                VeltarexSDKUI.getInstance().login();
                break;
            // Clears the pending-order flag so the next sdkPay is not blocked.
            case "/game/combine_sdk/pay":
                VeltarexPlatform.GETORDER_STATU = VeltarexPlatform.GETORDER_END;
                String msg = (String) t;
                if (!TextUtils.isEmpty(msg)) {
                    ToastUtil.showToast(mContext, msg);
                }
                break;
            // Every config failure retries at once. With errCount at 0, the first two failures
            // retry the same URL and show a toast. The third resets the count, switches to
            // STANDBY_URL, persists it as base_url and retries silently.
            case "/sdk/config":
                loginSwift = "-1";
                errCount++;
                SpHelperUtil.getInstance(mContext).put("config_err_count", errCount);
                if (errCount > 2) {
                    errCount = 0;
                    SpHelperUtil.getInstance(mContext).put("config_err_count", 0);
                    URLConstant.BASE_URL = URLConstant.STANDBY_URL;
                    SpHelperUtil.getInstance(mContext).put("base_url", URLConstant.BASE_URL);
                    getConfigApi();
                } else {
                    getConfigApi();
                    ToastUtil.showToast(mContext, mContext.getString(ResUtil.getStringId(mContext, "veltarex_str_fail_reconnection")));
                }
                break;
        }
        dismissLoading();
    }

    /**
     * Connection used by the exit path to unbind. Null until submitExtendData binds the service.
     */
    public ServiceConnection getServiceConnection() {
        return connection;
    }

    /**
     * 保存登陆信息
     *
     * @param userBean
     */
    public void saveLoginData(LoginBean.UserBean userBean, final LoginResultLinstener listener) {
        // A null user returns early, and the listener is not called.
        if (userBean == null) return;
        boolean showBindPhone = false;
        // The bind-phone prompt is a candidate only when the config switch is "1", the user has no
        // phone and bind_phone is not "1". isShowBindPhone then applies the daily limits.
        boolean cp_bind_phone_switch = SpHelperUtil.getInstance(mContext).get("bind_cellphone", "").equals("1");
        if (cp_bind_phone_switch && TextUtils.isEmpty(userBean.getPhone()) && !userBean.getBind_phone().equals("1")) {
            showBindPhone = true;
        }
        //是否实名制
        boolean needRealName = false;
        // Real-name verification is needed when adultVerify is "1" and no id card is on file. The
        // flag is also persisted for other SDK parts.
        if (userBean.getAdultVerify().equals("1") && TextUtils.isEmpty(userBean.getId_card())) {
            needRealName = true;
        }
        SpHelperUtil.getInstance(mContext).put("is_show_realname_pop", needRealName);

        SpHelperUtil.getInstance(mContext).put("adult", userBean.getAdult());
        SpHelperUtil.getInstance(mContext).put("adult_verify", userBean.getAdultVerify());
        SpHelperUtil.getInstance(mContext).put("token", userBean.getToken());
        SpHelperUtil.getInstance(mContext).put("uid", userBean.getUid());
        SpHelperUtil.getInstance(mContext).put("timestamp", userBean.getTimestamp());
        SpHelperUtil.getInstance(mContext).put("bind_phone", userBean.getPhone());
        SpHelperUtil.getInstance(mContext).put("id_card", userBean.getId_card());
        // openid is stored only as whether it is present, not as its value.
        SpHelperUtil.getInstance(mContext).put("openid", !TextUtils.isEmpty(userBean.getOpenid()));
        SpHelperUtil.getInstance(mContext).put("name", userBean.getName());
        SpHelperUtil.getInstance(mContext).put("username", userBean.getUsername());
        // is_bind_phone is true only when the user has a phone and bind_phone is "1".
        SpHelperUtil.getInstance(mContext).put("is_bind_phone", !TextUtils.isEmpty(userBean.getPhone()) && userBean.getBind_phone().equals("1"));
        SpHelperUtil.getInstance(mContext).put("session_id", userBean.getSessionId());
        SpHelperUtil.getInstance(mContext).put("pay_user_amount", userBean.getPayAmount());
        SpHelperUtil.getInstance(mContext).put("birthday_age", userBean.getBirthday_age());//防沉迷用
        // Keeps the highest values seen, which getConfigApi sends back. For example, a stored "30"
        // with a user amount of 50 becomes "50", but 20 leaves it at "30". Non-numeric text is
        // caught and skips both updates.
        try {
            //>累计充值最大额度
            if (Float.valueOf(userBean.getPayAmount()) > Float.valueOf(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_amount", "0"))) {
                spHelperUtil.put("pay_amount", "" + userBean.getPayAmount());
            }
            //>累计充值最大次数
            if (Float.valueOf(userBean.getPayTimes()) > Float.valueOf(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_times", "0"))) {
                spHelperUtil.put("pay_times", "" + userBean.getPayTimes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The SDK is marked as logged in, and the user id set here is also the key prefix that
        // isShowBindPhone counts under.
        VeltarexSDK.getInstance().setLogin(true);//返回登陆成功状态
        VeltarexSDK.getInstance().setSdkUserID(userBean.getUid());
        // If isShowBindPhone throws, for example on non-numeric config text, the error is logged
        // and the earlier candidate value true is kept.
        if (showBindPhone) {
            try {
                showBindPhone = isShowBindPhone();
            } catch (Throwable e) {
                LogUtil.e(ErrorLogTool.getStackTraceInfo(e));
            }

        }

        // The token carries the server's adult flag in a JSON extension, the same shape that the
        // listener's code 4 path rebuilds from preferences.
        if (listener != null) {
            VeltarexToken veltarexToken = new VeltarexToken();
            veltarexToken.setSuc(true);
            veltarexToken.setToken(userBean.getToken());
            veltarexToken.setUserID(userBean.getUid());
            veltarexToken.setTimestamp(userBean.getTimestamp());
            try {
                JSONObject extension = new JSONObject();
                extension.put("adult", userBean.getAdult());
                veltarexToken.setExtension(extension.toString());
            } catch (Exception e) {
                LogUtil.e(e.getMessage());
            }
            // Both flags go to the caller, which decides between popups and reporting the login.
            listener.onLoginSuccess(needRealName, showBindPhone, veltarexToken);
        }
    }

    /**
     * Limits the bind-phone prompt per user per day. With frequency "2" and no required amount,
     * the first two logins of a day return true (counter 1, then 2) and the third returns false.
     * When the next-day time passes, the counter resets to 0. A frequency of 0 shows the prompt
     * every time.
     */
    private boolean isShowBindPhone() {
        //绑定手机号弹窗每天按配置次数出现，配置了充值金额时用户累计充值需达到该金额
        String bind_tel_key = VeltarexSDK.getInstance().getSDKUserID() + "_bind_phone_frequency";
        long currentTimeMillis = System.currentTimeMillis();
        long save_time = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_phone_time", 0L);
        // A stored time of 0, from a first run or a failed date parse, is treated as due, so a new
        // boundary and counter are written.
        if (currentTimeMillis >= save_time || save_time == 0) {
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("bind_phone_time", getNextDayTime());
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put(bind_tel_key, 0);
        }

        String dailyFrequency = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_cellphone_frequency", "0");//绑定手机号每天出现次数
        // The frequency comes from config text defaulted to "0" by initConfig. Non-numeric text
        // throws here, and saveLoginData catches it.
        int countFrequency = Integer.valueOf(dailyFrequency);//设置的 今天出现绑定手机号面板次数
        int currentFrequency = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get(bind_tel_key, 0);//已经出现输入手机号面板次数
        float payAmount = Float.valueOf(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("pay_user_amount", "0"));//累计充值额度
        float requiredPayAmount = Float.valueOf(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("bind_cellphone_money", "0"));//渠道配置的所需弹绑定手机号充值金额
        LogUtil.i("countFrequency = " + countFrequency + " currentFrequency = " + currentFrequency + " rechargeAmount = " + payAmount + "  maxAmount " + requiredPayAmount + "  " + VeltarexSDK.getInstance().getSDKUserID());
        boolean showBindPhone = false;
        // With a required amount set, a user whose cumulative payment is below it is never
        // prompted and the counter is left unchanged. At or above it, the same frequency rules
        // apply as without an amount.
        if (requiredPayAmount > 0) {
            if (payAmount >= requiredPayAmount) {
                if (countFrequency > 0) {
                    if (currentFrequency < countFrequency) {
                        SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put(bind_tel_key, currentFrequency + 1);
                        showBindPhone = true;
                    } else {
                        showBindPhone = false;
                    }
                } else {
                    SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put(bind_tel_key, 0);
                    showBindPhone = true;
                }
            } else {
                showBindPhone = false;
            }
        } else {
            if (countFrequency > 0) {
                if (currentFrequency < countFrequency) {
                    SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put(bind_tel_key, currentFrequency + 1);
                    showBindPhone = true;
                } else {
                    showBindPhone = false;
                }
            } else {
                SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put(bind_tel_key, 0);
                showBindPhone = true;
            }
        }
        return showBindPhone;
    }

    /**
     * 获取下一天的时间
     *
     * @return
     */
    private long getNextDayTime() {
        // Formatting and re-parsing as yyyy-MM-dd in the default time zone drops the time of day,
        // giving local midnight today; adding DAY_IN_MILLIS gives the next midnight. A parse
        // failure returns 0, which isShowBindPhone treats as due on the next call.
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long nowDayTime;
        try {
            nowDayTime = simpleDateFormat.parse(simpleDateFormat.format(currentTimeMillis)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
        return nowDayTime + DateUtils.DAY_IN_MILLIS;
    }

    /**
     * 获取配置，参数配置
     *
     * @param config 配置
     */
    private void initConfig(ConfigBean.Config config) {
        //获取配置信息
        spHelperUtil = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
        // Persists the resolved route, which the next config reply reads back. A stored "1" then
        // keeps route "1" even if the server sends "0".
        spHelperUtil.put("login_swift", loginSwift);
        spHelperUtil.put("buoy", config.getBuoy());
        spHelperUtil.put("gm_url", config.getGm_url());
        spHelperUtil.put("gm_qq", config.getGm_qq());
        spHelperUtil.put("gm_phone", config.getGm_phone());
        spHelperUtil.put("game_url", config.getGame_url());
        spHelperUtil.put("native", config.getNative());
        LogUtil.d("Bind_cellphone=" + config.getBind_cellphone());
        spHelperUtil.put("bind_cellphone", config.getBind_cellphone());
        spHelperUtil.put("notice", config.getNotice());
        spHelperUtil.put("download_url", config.getDownloadUrl());
        spHelperUtil.put("register_method", config.getRegisterMethod());
        spHelperUtil.put("channel_callback", config.getChannelCallback());
        spHelperUtil.put("wechat_mp_img", config.getWechatMpImg());
        spHelperUtil.put("wechat_mp", config.getWechatMp());
        spHelperUtil.put("examining", config.getExamining());
        spHelperUtil.put("user_protocol", config.getUserProtocolUrl());
        spHelperUtil.put("privacy_protocol", config.getPrivacyProtocolUrl());
        spHelperUtil.put("wechat_appid", config.getWechat_appid());
        spHelperUtil.put("force_adult_verify", config.getForceAdultVerify());
        // Empty money and frequency are stored as "0" so the number parsing in isShowBindPhone
        // gets digits.
        spHelperUtil.put("bind_cellphone_money", TextUtils.isEmpty(config.getBindCellphoneMoney()) ? "0" : config.getBindCellphoneMoney());
        spHelperUtil.put("bind_cellphone_frequency", TextUtils.isEmpty(config.getBindCellphoneFrequency()) ? "0" : config.getBindCellphoneFrequency());
        spHelperUtil.put("red_bag_url", TextUtils.isEmpty(config.getRedBagUrl()) ? "" : config.getRedBagUrl());
        spHelperUtil.put("gm_qq_group_key", config.getGm_qq_group_key());
        spHelperUtil.put("kid_ban_time", config.getKid_ban_time());
        spHelperUtil.put("kid_online_time", config.getKid_online_time());
        spHelperUtil.put("protocol_switch", config.getProtocol_switch());
        spHelperUtil.put("icon_url", TextUtils.isEmpty(config.getIcon_url()) ? "" : config.getIcon_url());
        spHelperUtil.put("customer_list", TextUtils.isEmpty(config.getCustomer_list()) ? "" : config.getCustomer_list());
        // strategy_url is the guide URL when one is given, otherwise empty.
        String strategy_url = "";
        if (!TextUtils.isEmpty(config.getGuide_url())) {
            strategy_url = !TextUtils.isEmpty(config.getGuide_url()) ? config.getGuide_url() : "";
        }
        spHelperUtil.put("strategy_url", strategy_url);
        // A backup domain replaces the base URL for all later requests. The slash is appended
        // because request paths are joined directly onto it.
        if (!TextUtils.isEmpty(config.getBackup_app_url())) {
            //备用域名，最后必须加上"/"
            URLConstant.BASE_URL = config.getBackup_app_url() + "/";
        }
        // The current base URL is persisted so initSDK restores it on the next launch.
        SpHelperUtil.getInstance(mContext).put("base_url", URLConstant.BASE_URL);
        VeltarexSDK.getInstance().setIsplatfrom(loginSwift);
        // Route "1" decides between direct activation and a privacy step. A splash-privacy flag
        // activates at once. A disabled protocol_switch ("", "0" or "null") goes straight to the
        // permission request. Otherwise a remembered choice or the protocol dialog decides whether
        // permissions are requested before activation.
        if (loginSwift.equals("1")) {
            //走闪屏隐私
            boolean splash_privacy = SpHelperUtil.getInstance(mContext).get("splash_privacy", false);
            LogUtil.i("is_splash_privacy：" + splash_privacy);
            if (splash_privacy) {
                LogUtil.i("走闪屏隐私，直接激活");
                active(mContext);
            } else {
                //走权限申请
                LogUtil.i("不走闪屏隐私，需要弹窗+申请权限+激活");
                String protocol_switch = config.getProtocol_switch();
                LogUtil.i("protocol_switch：" + protocol_switch);
                if (TextUtils.isEmpty(protocol_switch) || "0".equals(protocol_switch) || "null".equals(protocol_switch)) {
                    LogUtil.i("隐私协议关闭");
                    agreeUserProtocol(mContext);
                } else {
                    LogUtil.i("隐私协议开启");
                    boolean thirdly_user_protocol = SpHelperUtil.getInstance(mContext).get("thirdly_user_protocol", false);
                    if (thirdly_user_protocol) {
                        // is_agree defaults to true, so a remembered acceptance with no stored
                        // choice still requests permissions.
                        if (SpHelperUtil.getInstance(mContext).get("is_agree", true)) {
                            LogUtil.i("同意隐私协议，继续下一步");
                            agreeUserProtocol(mContext);
                        } else {
                            active(mContext);
                        }
                    } else {
                        // The protocol URLs saved above are used. If none is stored, a default
                        // agreement page under the base URL is shown.
                        String user_protocol = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("user_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                        String privacy_protocol = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("privacy_protocol", URLConstant.BASE_URL + "error_page/agreement.html");
                        LogUtil.i("userProtocol:" + user_protocol);
                        LogUtil.i("privacyProtocol:" + privacy_protocol);
                        BaseDialogUtils.UserProtocolDialog(mContext, user_protocol, privacy_protocol, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SpHelperUtil.getInstance(mContext).put("thirdly_user_protocol", true);//点击继续游戏
                                SpHelperUtil.getInstance(mContext).put("is_agree", true);//点击确认
                                agreeUserProtocol(mContext);
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining still marks the dialog as seen and activates, only
                                // skipping the permission request. The dialog therefore does not
                                // return on later launches.
                                SpHelperUtil.getInstance(mContext).put("thirdly_user_protocol", true);
                                SpHelperUtil.getInstance(mContext).put("is_agree", false);
                                active(mContext);
                                dialog.dismiss();
                            }
                        }).show();
                    }
                }
            }
        } else {
            //走老流程-激活+登录
            VeltarexSDK.getInstance().init(mContext);
        }
        // Runs after the route is known. The replayed sdkLogin takes the "0" or "1" branch, not
        // "-1". The update cases that skip initConfig leave the login pending.
        if (autoLogin) {
            LogUtil.i("自动登录 start");
            sdkLogin(mContext);
            autoLogin = false;
        }
    }

    /**
     * Permissions are requested only when more than 48 * 60 * 60 * 1000 = 172,800,000 ms have
     * passed since the last denial. record_time is written only on denial, so a first run (stored
     * 0) always asks. Whether permission is granted, denied or not requested, the flow continues
     * to active.
     */
    private void agreeUserProtocol(Activity context) {
        String[] requiredPermissions = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        long now_time = System.currentTimeMillis();
        long record_time = SpHelperUtil.getInstance(mContext).get("record_time", 0L);
        LogUtil.i("now_time:" + now_time);
        LogUtil.i("record_time:" + record_time);
        if (now_time - record_time > 48 * 60 * 60 * 1000) {
            LogUtil.i("时间判断通过 initSDK start-权限申请");
            // Request code 1 is used. The result comes back through the activity's
            // onRequestPermissionsResult, which this class forwards to VeltarexSDK.
            XPermissionUtils.requestPermissions(context, 1, requiredPermissions,
                    new XPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            //权限申请成功回调
                            LogUtil.i("initSDK 用户允许权限");
                            active(context);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean neverAskAgain) {
                            LogUtil.i("initSDK 用户拒绝权限");
                            long time = System.currentTimeMillis();
                            SpHelperUtil.getInstance(mContext).put("record_time", time);
                            System.out.println("350SDK record_time:" + time);
                            active(context);
                        }
                    });
        } else {
            LogUtil.i("时间判断不通过，激活");
            active(context);
        }
    }

    /**
     * Reports init code 1 to VeltarexSDK; the listener here maps code 1 to onInitResult(1). Device
     * activation is then requested once per install.
     */
    private void active(Activity context) {
        LogUtil.i("init success 通知");
        VeltarexSDK.getInstance().onResult(1, "init success");
        ADCenter.initComplete();

        //激活
        boolean isActive = SpHelperUtil.getInstance(context).get("device_active", false);
        LogUtil.d("isActive = " + isActive);

        if (isActive) {
            return;
        }

        // The game id read from the LORSADEX_GAME_ID manifest metadata goes with the activation
        // request. The reply sets device_active in onSuccess.
        HttpUtils.getInstance().post(URLConstant.BASE_URL,
                ReqMsgUtil.getInstance().device_active(VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID")), this, CommonBean.class);
    }

    /*************************普通全局工具方法************************/

    private void initDomain() {
        // A saved base_url wins. Without one, the standby URL is chosen when the main URL is in
        // the recorded failed domains.
        String sp_url = SpHelperUtil.getInstance(mContext).get("base_url", "");
        if (!TextUtils.isEmpty(sp_url)) {
            URLConstant.BASE_URL = sp_url;
        } else {
            if (SpHelperUtil.getInstance(mContext).getFailDomain().contains(URLConstant.MAIN_URL)) {
                URLConstant.BASE_URL = URLConstant.STANDBY_URL;
            }
        }
    }

    /**
     * The context argument is not used. Registering the listener during initSDK lets results from
     * the config and init flow reach the game callback.
     */
    private void setCallBackListener(Activity context) {
        VeltarexSDK.getInstance().setSDKListener(listener);
    }


    /**
     * Route "0" asks the plugin whether it supports exit. Any other route uses the SDK's own exit
     * dialog.
     */
    private boolean isSupportExit() {
        if (loginSwift.equals("0")) {
            return ThreeFiveZeroUser.getInstance().isSupport("exit");
        } else {
            return false;
        }
    }

    /**
     * Forwards runtime-permission results, including those of the request started in
     * agreeUserProtocol, to VeltarexSDK.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.i("onRequestPermissionsResult");
        VeltarexSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 登陆结果返回
     *
     * @param t
     */
    private void handleLoginResult(Object t) {
        // Results that arrive after the activity is gone or finishing are dropped.
        if (mContext == null || mContext.isFinishing()) {
            return;
        }
        LoginBean loginBean = (LoginBean) t;
        if (loginBean == null) {
            return;
        }
        //登录成功
        int status = loginBean.getStatus();
        if (status == 0) {
            LoginBean.UserBean userBean = loginBean.getUser();
            // The timestamp, session id and adultVerify sit on the outer response, so they are
            // copied into the user bean before saveLoginData reads them.
            userBean.setTimestamp(loginBean.getTimestamp());
            userBean.setSession_id(loginBean.getSession_id());
            userBean.setAdultVerify(loginBean.getAdultVerify());//防沉迷
            LogUtil.i("userBean.getSessionId:" + userBean.getSessionId());
            saveLoginData(userBean, new LoginResultLinstener() {
                @Override
                public void onLoginSuccess(boolean needRealName, boolean showBindPhone, VeltarexToken veltarexToken) {
                    if (VeltarexSDK.getInstance().getContext() == null) {
                        return;
                    }
                    // When real-name verification is needed, only the popup is shown and the login
                    // result is held back. The listener's code 4 later reports it from the saved
                    // preferences.
                    if (needRealName) {
                        new VeltarexRealNamePop(VeltarexSDK.getInstance().getContext()).showPopupWindow();
                    } else {
                        mSDKCallBack.onLoginResult(veltarexToken);
                    }

                    if (showBindPhone) {
                        new VeltarexBindPhonePop(VeltarexSDK.getInstance().getContext()).showPopupWindow();
                    }
                    // The bind-phone popup and the floating view appear after the real-name
                    // decision, whichever branch was taken.
                    VeltarexSDKUI.getInstance().showFloatView();
                }
            });

            try {
                // The user bean is sent to ADCenter as JSON. Any Throwable is logged so it cannot
                // interrupt the login.
                String tdUserData = GsonUtil.getInstance().toJson(userBean);
                ADCenter.onLogin(tdUserData);
            } catch (Throwable e) {
                LogUtil.e(e.getMessage());
            }
        } else {
            //登录失败，重新登录
            VeltarexSDKUI.getInstance().login();
            // A rejected login clears next_auto_login, so the next sdkLogin shows the login UI
            // instead of re-posting stored credentials.
            ToastUtil.showToast(mContext, loginBean.getMsg());
            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext())
                    .put("next_auto_login",
                            false);
        }

    }

    /**
     * Maps VeltarexSDK results onto the game callback. Code 1 is init, 4 is login after real-name
     * verification, 8 is logout, and 10, 11, 33 and 48 are passed on unchanged as pay results.
     */
    VeltarexSDKListener listener = new VeltarexSDKListener() {

        @Override
        public void onResult(int code, String msg) {
            switch (code) {
                case 1:
                    LogUtil.i("onResult:init success");
                    mSDKCallBack.onInitResult(1);
                    break;
                case 4:
                    //实名验证回来自动登录
                    LogUtil.i("onResult:实名验证回来的 login success");
                    // The token is rebuilt from the values saveLoginData stored. Missing keys
                    // become null fields, not errors.
                    String adult = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("adult", null);

                    String token = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("token", null);
                    String uid = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("uid", null);
                    String timestamp = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("timestamp", null);
                    VeltarexToken veltarexToken = new VeltarexToken();
                    veltarexToken.setSuc(true);
                    veltarexToken.setToken(token);
                    veltarexToken.setUserID(uid);
                    veltarexToken.setTimestamp(timestamp);
                    try {
                        JSONObject extension = new JSONObject();
                        extension.put("adult", adult);
                        veltarexToken.setExtension(extension.toString());
                    } catch (Exception e) {
                        LogUtil.e(e.getMessage());
                    }
                    mSDKCallBack.onLoginResult(veltarexToken);
                    break;
                //注销回调
                case 8:
                    mSDKCallBack.onLogoutResult(8);
                    break;
                //支付结果
                case 10:
                case 11:
                case 33:
                case 48:
                    mSDKCallBack.onPayResult(code);
                    break;
            }


        }

        @Override
        public void onAuthResult(VeltarexToken auth_token) {
            // Only successful tokens are forwarded; a failure is just logged.
            if (auth_token.isSuc()) {
                mSDKCallBack.onLoginResult(auth_token);
            } else {
                LogUtil.i("get Token fail !");
            }
        }

        // Pay outcomes reach the game through the onResult codes above.
        @Override
        public void onPayResult(VeltarexPayResult veltarexPayResult) {
        }

        // The game is told about the exit whatever the result. Only a successful exit closes all
        // activities and ends the process.
        @Override
        public void onExitResult(boolean isSuc) {
            mSDKCallBack.onExit();
            if (isSuc) {
                //关闭所有页面并杀进程
                VeltarexSDK.getInstance().finishAllActivity();
                System.exit(0);
            }

        }

        @Override
        public void onInitResult(VeltarexInitResult initResult) {

        }

        // Logout is delivered on the UI thread when an activity is known, and directly otherwise.
        @Override
        public void onLogout() {
            if (mContext != null) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.i("logout sdk inner");
                        mSDKCallBack.onLogoutResult(8);
                    }
                });
            } else {
                mSDKCallBack.onLogoutResult(8);
            }

        }

    };

    /**
     * Returns true when a download is started, which lets the config handler skip initialization.
     * An empty id list updates every device. A "|"-separated list, for example "A|B", matches a
     * device whose id is "B". Any exception is swallowed and the method returns false.
     */
    public boolean updateApk(String updateImei, String updateUrl, String updateContent, boolean needUpdate, boolean isForced) {
        if (!TextUtils.isEmpty(updateImei)) {
            try {
                if (updateImei.contains("|")) {
                    // The pipe is escaped because split takes a regular expression.
                    String[] split = updateImei.split("\\|");
                    if (split.length > 0 && Arrays.asList(split).contains(DeviceInfo.getInstance().getDeviceImei())) {
                        DownloadApkHelper.updateApk(mContext, updateUrl, updateContent, needUpdate, isForced);
                        return true;
                    }
                } else {
                    // A single id must equal the device id exactly; otherwise the method falls
                    // through to false.
                    if (updateImei.equals(DeviceInfo.getInstance().getDeviceImei())) {
                        DownloadApkHelper.updateApk(mContext, updateUrl, updateContent, needUpdate, isForced);
                        return true;
                    }
                }
            } catch (Exception e) {
            }

        } else {
            //直接下载更新apk
            DownloadApkHelper.updateApk(mContext, updateUrl, updateContent, needUpdate, isForced);
            return true;
        }
        return false;
    }
}
