package com.lorsadex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.activity.usercenter.UserCenterActivity;
import com.lorsadex.mobile.ui.floatView.FloatManager;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's UI entry points: login screen, logout, pay popup, float menu and user centre. Every
 * method works on the game activity held by VeltarexSDK.
 */
public class VeltarexSDKUI {

    /**
     * A login screen started this recently counts as open even before it has registered itself.
     */
    private static final long LOGIN_START_WINDOW = 1500;

    /**
     * Tabs of veltarex_str_user_center_title_array: 0 account ... 5 strategy.
     */
    private static final int USER_CENTER_TAB_COUNT = 6;

    private static volatile VeltarexSDKUI instance;

    private long lastLoginStart;
    private boolean floatShown;

    private VeltarexSDKUI() {
    }

    public static VeltarexSDKUI getInstance() {
        if (instance == null) {
            synchronized (VeltarexSDKUI.class) {
                if (instance == null) {
                    instance = new VeltarexSDKUI();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the login screen, unless one is already open or just being opened (a password change
     * logs out and in again, and the game may also log in again on the logout callback).
     */
    public void login() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null) {
                    LogUtil.e("VeltarexSDKUI login: no activity");
                    return;
                }
                if (isLoginOpen()) {
                    LogUtil.i("VeltarexSDKUI login: login screen already open");
                    return;
                }
                lastLoginStart = SystemClock.uptimeMillis();
                LoginActivity.start(context);
            }
        });
    }

    /**
     * Ends the session and tells the game once (onLogoutResult(8)). The next login shows the
     * login screen instead of signing the same account in again. The login screen itself is
     * not opened here.
     */
    public void logout() {
        VeltarexSDK sdk = VeltarexSDK.getInstance();
        sdk.setLogin(false);
        sdk.setEnterGame(false);
        Context context = sdk.getApplication() != null ? sdk.getApplication() : sdk.getContext();
        if (context != null) {
            SpHelperUtil.getInstance(context).put("next_auto_login", false);
        }
        hideFloatView();
        sdk.onLogout();
    }

    public void pay(final VeltarexPayParams payParams) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null) {
                    LogUtil.e("VeltarexSDKUI pay: no activity");
                    return;
                }
                if (isPayPopOpen()) {
                    LogUtil.i("VeltarexSDKUI pay: pay popup already open");
                    return;
                }
                new VeltarexPayPop(context, payParams).showPopupWindow();
            }
        });
    }

    public void showFloatView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity context = getActivity();
                if (context == null) {
                    return;
                }
                FloatManager.getInstance(context).show();
                floatShown = true;
            }
        });
    }

    /**
     * Does nothing while no float is shown, so no float window is built only to be removed.
     */
    public void hideFloatView() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!floatShown) {
                    return;
                }
                Activity context = getActivity();
                if (context == null) {
                    return;
                }
                FloatManager.getInstance(context).hide();
                floatShown = false;
            }
        });
    }

    /**
     * The user centre on its account page.
     */
    public void account() {
        jumpUserCenter(0);
    }

    /**
     * The user centre on tab pos: 0 account, 1 gift bag, 2 customer service, 3 share, 4 red bag,
     * 5 strategy.
     */
    public void jumpUserCenter(int pos) {
        Activity context = getActivity();
        if (context == null) {
            LogUtil.e("VeltarexSDKUI jumpUserCenter: no activity");
            return;
        }
        if (pos < 0 || pos >= USER_CENTER_TAB_COUNT) {
            pos = 0;
        }
        UserCenterActivity.start(context, pos);
    }

    private Activity getActivity() {
        Activity activity = VeltarexSDK.getInstance().getContext();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            VeltarexSDK.getInstance().runOnMainThread(runnable);
        }
    }

    private boolean isLoginOpen() {
        List<Activity> activities = VeltarexSDK.getInstance().activityStack;
        if (activities != null) {
            for (Activity activity : new ArrayList<Activity>(activities)) {
                if (activity instanceof LoginActivity && !activity.isFinishing() && !activity.isDestroyed()) {
                    return true;
                }
            }
        }
        return lastLoginStart != 0 && SystemClock.uptimeMillis() - lastLoginStart < LOGIN_START_WINDOW;
    }

    /**
     * VeltarexPayPop.veltarexPayPop is cleared only when the page finishes; a popup closed another
     * way leaves it set, so it counts only while its view is still on screen.
     */
    private boolean isPayPopOpen() {
        VeltarexPayPop open = VeltarexPayPop.veltarexPayPop;
        if (open == null) {
            return false;
        }
        View view = open.getPopupWindowView();
        Object context = open.getContext();
        boolean alive = context instanceof Activity && !((Activity) context).isFinishing();
        return alive && view != null && view.isAttachedToWindow();
    }
}
