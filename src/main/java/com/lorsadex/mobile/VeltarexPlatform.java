/*
 * Singleton entry point through which the host game drives the connect SDK. Lifecycle, splash and
 * init calls pass straight through to VeltarexConnectSDK's singleton; login first drops rapid
 * repeat taps and offline attempts, then, like logout and pay, runs the SDK call on the activity's
 * UI thread, while exit and data reporting run on the caller's thread. Account queries and the
 * registration, orientation and center hooks return fixed values or do nothing, so no state flows
 * back from the connect SDK through them.
 */
package com.lorsadex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.game.sdk.connect.VeltarexConnectSDK;
import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.NetUtils;
import com.lorsadex.mobile.utils.ToolUtil;

/**
 * Facade the game calls; most work is forwarded to VeltarexConnectSDK's singleton, and many methods
 * here are empty stubs or return fixed values.
 */
public class VeltarexPlatform {
    /**
     * Set by veltarexIsMoreActivityMode but not read anywhere in this class.
     */
    private boolean mIsMoreAct = false;
    /**
     * Created on the first getInstance call and never cleared.
     */
    private static VeltarexPlatform mInstance = null;
    public static final String VELTAREX_VERSION = "2.1.6";
    public static final String OAID_VERSION = "1.0.13";
    /**
     * Public and mutable, but neither read nor written in this class; it starts at 0, outside
     * GETORDER_BEGIN and GETORDER_END.
     */
    public static int GETORDER_STATU;
    public static final int GETORDER_BEGIN = 3;
    public static final int GETORDER_END = 4;

    /**
     * Returned by the getScreen getters; veltarexSetScreenOrientation ignores its argument, so
     * these values never change behavior here.
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 0;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 1;
    public static final int SCREEN_ORIENTATION_AUTO = 2;

    private VeltarexPlatform() {

    }

    public static VeltarexPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new VeltarexPlatform();
        }
        return mInstance;
    }

    /**
     * Static, so the version strings are available before getInstance is called.
     */
    public static String getVersion() {
        return VELTAREX_VERSION;
    }

    public static String getOaidVersion() {
        return OAID_VERSION;
    }

    /**
     * Empty; neither version printing nor the debug flag reaches the connect SDK.
     */
    public void veltarexPrintVersion() {}

    public void veltarexIsDebug(boolean isDebug) {}

    public void twEnterForgetPwdCenter(Context context) {}

    public void veltarexRegister(Context context) {}

    public void veltarexSetRegisterListener(VeltarexCallBackListener.OnCallbackListener listener) {}

    public void veltarexSetScreenOrientation(int p) {}

    public int getScreenAuto() {
        return SCREEN_ORIENTATION_AUTO;
    }

    public int getScreenLand() {
        return SCREEN_ORIENTATION_LANDSCAPE;
    }

    public final int getScreenPort() {
        return SCREEN_ORIENTATION_PORTRAIT;
    }
    /**
     * Returns true for any context, even null, so it can't signal whether a user has actually
     * logged in.
     */
    public boolean veltarexIsLogined(Context context) {
        return true;
    }
    /**
     * Fixed empty strings here and below; none consults the connect SDK.
     */
    public String veltarexGetUid() {
        return "";
    }
    public String veltarexGetAccountName(Context context) {
        return "";
    }
    public String veltarexGetSessionId(Context context) {
        return "";
    }
    public String veltarexGetPlatformType(Activity activity) {
        return "";
    }

    public String veltarexGetAccount(Context context) {
        return "";
    }

    public void veltarexEnterPersonalCenter(Activity activity) {}

    public void veltarexSetOnExitPlatform(VeltarexCallBackListener.OnExitPlatformListener listener) {}

    public void veltarexIsMoreActivityMode(boolean is) {
        mIsMoreAct = is;
    };
    /**
     * 初始化SDK
     * @param activity Activity
     * @param savedInstanceState Bundle
     * @param veltarexSDKCallBack VeltarexSDKCallBack
     */
    public void veltarexInitSDK(Activity activity, Bundle savedInstanceState, VeltarexSDKCallBack veltarexSDKCallBack){
        // Only logs before forwarding; the activity and callback are not checked, and the work
        // runs on the caller's thread.
        LogUtil.i("VeltarexPlatform" +
                " veltarexInitSDK");
        /** SDK 初始化动作 */
        VeltarexConnectSDK.getInstance().initSDK(activity,savedInstanceState,veltarexSDKCallBack);
    }
    /**
     * 启动页面Resume周期
     * @param activity Activity
     */
    public void veltarexSplashOnResume(Activity activity){
        VeltarexConnectSDK.getInstance().splashOnResume(activity);
    }

    /**
     * 启动页面onCreate周期
     * @param activity Activity
     */
    public void veltarexSplashOnCreate(Activity activity){
        VeltarexConnectSDK.getInstance().splashOnCreate(activity);
    }

    /**
     * Goes to onSplashNewIntent, a separate path from veltarexOnNewIntent below.
     */
    public void veltarexSplashNewIntent(Intent intent){
        VeltarexConnectSDK.getInstance().onSplashNewIntent(intent);
    }

    /**
     * 登录接口
     * @param activity Activity
     */
    public void veltarexLogin(final Activity activity){
        // The double-click check runs first, so a repeated tap is dropped even when the network is
        // down; either failed check returns with no callback to the game.
        if (ToolUtil.isFastDoubleClick()) {
            return;
        }
        if(!NetUtils.isNetWorkAvailable(activity)){
            return;
        }
        // runOnUiThread runs the login at once when already on the UI thread and otherwise queues
        // it, so this method may return before sdkLogin starts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("VeltarexPlatform" +
                        " veltarexLogin");
                /** 登录接口 */
                VeltarexConnectSDK.getInstance().sdkLogin(activity);
            }
        });

    }

    /**
     * 退出SDK
     * @param activity Activity
     */
    public void veltarexExit(final Activity activity){
        // No thread switch or null check here, unlike logout and pay.
        LogUtil.i("VeltarexPlatform" +
                " veltarexExit");
        /** 退出接口 */
        VeltarexConnectSDK.getInstance().sdkExit(activity);
    }

    /**
     * 登出SDK
     * @param activity Activity
     */
    public void veltarexLogout(final Activity activity){
        // A null activity makes logout a silent no-op.
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("VeltarexPlatform" +
                            " veltarexLogout");
                    VeltarexConnectSDK.getInstance().sdkLogout(activity);
                }
            });
        }
    }

    /**
     * 支付接口
     * @param activity Activity
     * @param params VeltarexPayParams
     */
    public void veltarexPay(final Activity activity ,final VeltarexPayParams params){
        // The catch only covers posting the task, such as the NullPointerException from a null
        // activity; an exception thrown later inside run() on the UI thread is not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.i("VeltarexPlatform" +
                            " veltarexPay");
                    VeltarexConnectSDK.getInstance().sdkPay(activity,params);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * 数据上报接口
     * @param activity Activity
     * @param veltarexUserExtraData VeltarexUserExtraData
     */
    public void veltarexSubmitExtendData(Activity activity , VeltarexUserExtraData veltarexUserExtraData){
        LogUtil.i("VeltarexPlatform" +
                " veltarexSubmitExtendData");
        // This check dereferences veltarexUserExtraData, so a null argument throws
        // NullPointerException. An unset type (0) becomes 3, TYPE_ENTER_GAME, and the caller's
        // object is changed in place.
        if (veltarexUserExtraData.getDataType() ==0)
        {
            veltarexUserExtraData.setDataType(VeltarexUserExtraData.TYPE_ENTER_GAME);
        }
        // The connect SDK receives the same, possibly updated, object the caller passed in.
        VeltarexConnectSDK.getInstance().submitExtendData(activity, veltarexUserExtraData);
    }

    /**
     * onCreate周期
     * @param savedInstanceState Bundle
     */
    public void veltarexOnCreate(Bundle savedInstanceState){
        // This and the lifecycle forwarders below pass their arguments unchanged to the same-named
        // connect SDK methods, with no checks or thread switching.
        VeltarexConnectSDK.getInstance().onCreate(savedInstanceState);
    }

    public void chituattachBaseContext(Context newBase){
        VeltarexConnectSDK.getInstance().attachBaseContext(newBase);
    }

    public void veltarexOnStart(){
        VeltarexConnectSDK.getInstance().onStart();
    }

    public void veltarexOnRestart(){
        VeltarexConnectSDK.getInstance().onRestart();
    }

    public void veltarexOnResume(){
        VeltarexConnectSDK.getInstance().onResume();
    }

    public void veltarexOnPause(){
        VeltarexConnectSDK.getInstance().onPause();
    }

    public void veltarexOnStop(){
        VeltarexConnectSDK.getInstance().onStop();
    }

    public void veltarexOnDestroy(){
        VeltarexConnectSDK.getInstance().onDestroy();
    }

    public void veltarexOnActivityResult(int requestCode, int resultCode, Intent data){
        // This and the permissions callback are the only lifecycle forwarders that log before
        // passing results on.
        LogUtil.i("VeltarexPlatform" +
                " veltarexOnActivityResult");
        VeltarexConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void veltarexOnNewIntent(Intent intent){
        VeltarexConnectSDK.getInstance().onNewIntent(intent);
    }

    public void veltarexOnSaveInstanceState(Bundle outState){
        VeltarexConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    public void veltarexOnConfigurationChanged(Configuration newConfig){
        VeltarexConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void veltarexOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        LogUtil.i("VeltarexPlatform" +
                " veltarexOnRequestPermissionsResult");
        // The permission and grant arrays are forwarded as given, so their indexes still line up.
        VeltarexConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
