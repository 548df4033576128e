package com.lorsadex.mobile.thirdSDK;

import android.text.TextUtils;

import com.lorsadex.mobile.utils.LogUtil;

/**
 * Statistics and ad attribution: forwards SDK events to the ad or analytics proxy named in
 * meta-data VELTAREX_AD_PROXY. Without a proxy every call does nothing. Calls come from the main
 * thread, HTTP workers and the pay websocket thread; a proxy's exception is logged and dropped,
 * so reporting never breaks the SDK flow.
 */
public class ADCenter {

    /**
     * What an ad/analytics proxy implements; it is created through its public no-argument
     * constructor.
     */
    public interface ADProxy {

        /** End of the SDK's initSDK. */
        void onCreate();

        void onResume();

        void onPause();

        /** Init (activation) done; also sent on the first channel pay callback. */
        void initComplete();

        /** A registration or first login; method is "mobile". */
        void onRegister(String uid, String method, boolean success);

        /** Login; userJson is the Gson JSON of the logged-in user. */
        void onLogin(String userJson);

        void onPay(String orderId, float amount, boolean success, boolean firstPay);

        /** The raw "order_notify" websocket message. */
        void setRechargeNum(String message);

        /** Game data submitted by the game: type is the data type, json the data as JSON. */
        void common(String type, String json);
    }

    /**
     * Volatile, so a proxy set by initPlugin is seen by the HTTP worker and websocket threads.
     */
    private static volatile ADProxy proxy;

    private ADCenter() {
    }

    /**
     * Loads the proxy class; a name that is empty, missing or not an ADProxy leaves no proxy.
     */
    public static void initPlugin(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            // Needs a public no-argument constructor. Throwable also covers a missing class and
            // errors raised by the constructor.
            Object instance = Class.forName(className.trim()).newInstance();
            // A class of the wrong type is dropped, and whatever proxy was set before stays.
            if (instance instanceof ADProxy) {
                proxy = (ADProxy) instance;
            } else {
                LogUtil.e("ad proxy " + className + " is not an ADCenter.ADProxy");
            }
        } catch (Throwable e) {
            LogUtil.e("load ad proxy " + className + " failed: " + e);
        }
    }

    public static void onCreate() {
        // The field is read once into a local, so the null check and the call always use the same
        // proxy.
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onCreate();
        } catch (Throwable e) {
            // Throwable, so even an Error from the proxy's library stays in the log.
            report(e);
        }
    }

    public static void onResume() {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onResume();
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void onPause() {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onPause();
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void initComplete() {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.initComplete();
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void onRegister(String uid, String method, boolean success) {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onRegister(uid, method, success);
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void onLogin(String userJson) {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onLogin(userJson);
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void onPay(String orderId, float amount, boolean success, boolean firstPay) {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.onPay(orderId, amount, success, firstPay);
        } catch (Throwable e) {
            report(e);
        }
    }

    public static void setRechargeNum(String message) {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            p.setRechargeNum(message);
        } catch (Throwable e) {
            report(e);
        }
    }

    /**
     * The caller builds type as dataType + " ", so it is trimmed before it is handed on.
     */
    public static void common(String type, String json) {
        ADProxy p = proxy;
        if (p == null) {
            return;
        }
        try {
            // For example, "x " arrives at the proxy as "x". Null passes through unchanged.
            p.common(type == null ? null : type.trim(), json);
        } catch (Throwable e) {
            report(e);
        }
    }

    private static void report(Throwable e) {
        LogUtil.e("ad proxy error: " + e);
    }
}
