package com.lorsadex.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.activity.usercenter.UserCenterActivity;
import com.lorsadex.mobile.ui.floatView.FloatManager;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * The SDK's UI entry points: login screen, logout, pay popup, float menu and user centre. Every
 * method works on the game activity held by VeltarexSDK.
 */
public class VeltarexSDKUI {

    /**
     * Volatile, as the double-checked locking below needs it.
     */
    private static volatile VeltarexSDKUI instance;

    /**
     * Only read and written inside runOnMain runnables, so only on the main thread.
     */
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
     * Opens the login screen.
     */
    public void login() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched when the runnable runs, not when it is posted, since it
                // may finish in between.
                Activity context = getActivity();
                if (context == null) {
                    LogUtil.e("VeltarexSDKUI login: no activity");
                    return;
                }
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
        // The flags are cleared before sdk.onLogout, so the game's callback already sees the
        // logged-out state.
        sdk.setLogin(false);
        sdk.setEnterGame(false);
        // The application context is preferred. The activity is the fallback when there is none.
        Context context = sdk.getApplication() != null ? sdk.getApplication() : sdk.getContext();
        if (context != null) {
            SpHelperUtil.getInstance(context).put("next_auto_login", false);
        }
        // From a worker thread this only posts the hide, which may run after onLogout.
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
                // Set only after show ran, so a missing activity leaves it false.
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
                // Cleared only when hide ran. Without an activity it stays true, so a later call
                // tries again.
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
        // Unlike the other entry points, this runs on the calling thread.
        Activity context = getActivity();
        if (context == null) {
            LogUtil.e("VeltarexSDKUI jumpUserCenter: no activity");
            return;
        }
        UserCenterActivity.start(context, pos);
    }

    private Activity getActivity() {
        Activity activity = VeltarexSDK.getInstance().getContext();
        // A finishing activity counts as none, so nothing is opened on it.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs at once, keeping its order with the caller's next
        // steps.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            VeltarexSDK.getInstance().runOnMainThread(runnable);
        }
    }
}
