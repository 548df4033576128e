/*
 * Defines an abstract base for a channel SDK adapter, where each public method ending in SDK logs
 * a line and hands off to a protected abstract hook that a subclass implements. The protected
 * state field, ordered by the SDKState enum, tells whether init and login have been reached; this
 * class itself only ever assigns StateLogin. A login asked for before init is remembered in
 * loginAfterInit and replayed by initSDK. showProgressDialog and hideProgressDialog share one
 * ProgressDialog, so at most one is on screen.
 */
package com.lorsadex.game.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.NetUtils;

/**
 * sdk
 */
public abstract class BaseSDK {
    /**
     * Set when loginSDK runs before init has been reached; initSDK reads and clears it to replay
     * that login once.
     */
    private boolean      loginAfterInit = false;
    /**
     * The dialog currently shown, or null when none; while it is non-null, showProgressDialog
     * opens nothing new.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * 当前sdk状态
     */
    protected SDKState state          = SDKState.StateDefault;

    /**
     * sdk状态
     */
    protected enum SDKState {
        /**
         * Declaration order matters because isInited and isLogined compare ordinals, so a new
         * state must be placed by how far it has progressed.
         */
        StateDefault, // 未初始化
        StateIniting, // 初始化中
        StateInited, // 初始化完毕
        StateLogin, // 登陆中
        StateLogined, // 登陆成功
    }

    /**
     * 判断sdk是否初始化完成
     *
     * @return boolean value
     */
    private boolean isInited() {
        // Ordinal test, so StateInited (2), StateLogin (3) and StateLogined (4) all count as
        // inited, while StateDefault (0) and StateIniting (1) do not.
        return state.ordinal() >= SDKState.StateInited.ordinal();
    }

    /**
     * 判断sdk是否登陆成功
     *
     * @return boolean value
     */
    public boolean isLogined() {
        return state.ordinal() >= SDKState.StateLogined.ordinal();
    }

    /**
     * 获取渠道参数
     *
     * @param params sdk参数
     */
    private void parseSDKParams(VeltarexSDKParams params) {
        LogUtil.i("f get params");
        getParams(params);

    }
    /**
     * 同意隐私
     */
    public void argeePrivacySDK() {
        LogUtil.i("f argeePrivacy sdk");
        argeePrivacy();
    }
    /**
     * 同意隐私
     */
    protected abstract void argeePrivacy();

    /**
     * 退出sdk
     */
    public void exitSDK() {
        LogUtil.i("f exit sdk");
        exit();
    }

    /**
     * 退出sdk
     */
    protected abstract void exit();

    /**
     * 隐藏加载框
     */
    public void hideProgressDialog(Activity activity) {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
        // Cleared so the next showProgressDialog builds a fresh dialog instead of returning early.
        loadingDialog = null;
    }

    /**
     * 初始化sdk
     */
    public void initSDK(VeltarexSDKParams params) {
        // Parameters reach getParams before init runs, so they are already in the subclass when
        // init is called.
        parseSDKParams(params);
        LogUtil.i("f init sdk");
        init();

        // A login asked for before init runs once, after the first init.
        if (loginAfterInit) {
            // Cleared before loginSDK runs: if the SDK is still not inited, loginSDK sets the flag
            // again and returns rather than recursing.
            loginAfterInit = false;
            loginSDK();
        }
    }

    /**
     * 初始化sdk
     */
    protected abstract void init();

    /**
     * 登陆
     */
    public void loginSDK() {
        LogUtil.i("f login sdk");
        // Not inited yet, so init starts directly and this login waits for the next initSDK call.
        if (!isInited()) {
            init();
            loginAfterInit = true;
            return;
        }
        // With no network the call returns quietly; state stays unchanged and login is not called.
        if (!NetUtils.isNetWorkAvailable(VeltarexSDK.getInstance().getContext())) {
            return;
        }
        // Set before login() so that isInited stays true and isLogined false while the subclass
        // works.
        state = SDKState.StateLogin;
        login();
    }

    /**
     * 登陆
     */
    protected abstract void login();

    /**
     * 注销登录
     */
    public void logoutSDK() {
        LogUtil.i("f logout sdk");
        logout();
    }

    /**
     * 注销
     */
    protected abstract void logout();

    /**
     * 支付
     */
    public void paySDK(VeltarexPayParams params) {
        LogUtil.i("f pay sdk");
        pay(params);
    }

    /**
     * 支付
     */
    protected abstract void pay(VeltarexPayParams params);

    protected abstract void getParams(VeltarexSDKParams params);

    protected abstract void getTokenSuccess();

    public void showProgressDialog(Activity activity, String message) {
        if (loadingDialog != null) {
            return;
        }
        // Indeterminate and not cancelable by back or an outside touch, so only hideProgressDialog
        // closes it.
        loadingDialog = new ProgressDialog(activity);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setMessage(message);
        loadingDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        loadingDialog.show();
    }

}
