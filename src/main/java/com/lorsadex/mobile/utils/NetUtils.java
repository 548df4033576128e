/*
 * Reads connectivity and SIM state through Android system services and turns it into short labels
 * or a yes/no answer. activeNetworkInfo is the single place the ConnectivityManager is queried,
 * and both isNetWorkAvailable and getNetworkType use it. isNetWorkAvailable prefers the caller's
 * context, while getNetworkType and getCurrentCarrierType always use the SDK application from
 * appContext. getNetworkType passes mobile subtypes on to mobileGeneration, and
 * getCurrentCarrierType tries the SIM operator code before the operator name.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;

/**
 * Network state for the request builders. Nothing here throws: a value that cannot be read is
 * reported as "UNKNOWN".
 */
public final class NetUtils {

    /**
     * Shared fallback label for any value that cannot be read or mapped.
     */
    private static final String UNKNOWN = "UNKNOWN";

    private NetUtils() {
    }

    /**
     * Any exception from the SDK singleton becomes null, so each caller checks for null instead of
     * handling a crash.
     */
    private static Context appContext() {
        try {
            return VeltarexSDK.getInstance().getApplication();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null means either that the service is missing or that no network is active; callers treat
     * both the same as no connection.
     */
    private static NetworkInfo activeNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when there is an active, connected network. A null context falls back to the SDK's
     * application; when the state cannot be read at all the network is assumed available and the
     * request itself will report any failure.
     */
    public static boolean isNetWorkAvailable(Context context) {
        // The caller's context wins; only a null context falls back to the SDK application.
        Context ctx = context != null ? context : appContext();
        if (ctx == null) {
            // With no context at all, the answer is "available", so the request is still
            // attempted.
            return true;
        }
        try {
            NetworkInfo info = activeNetworkInfo(ctx);
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            LogUtil.e("NetUtils: " + e.getMessage());
            return true;
        } catch (Exception e) {
            LogUtil.e("NetUtils: " + e.getMessage());
            return false;
        }
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "ETHERNET", "NONE" when not connected, else "UNKNOWN".
     */
    public static String getNetworkType() {
        // Takes no context parameter, so without the SDK application the label is "UNKNOWN" rather
        // than "NONE".
        Context ctx = appContext();
        if (ctx == null) {
            return UNKNOWN;
        }
        try {
            NetworkInfo info = activeNetworkInfo(ctx);
            // A network that exists but is not connected reports "NONE", the same as having no
            // network.
            if (info == null || !info.isConnected()) {
                return "NONE";
            }
            // Example: Wi-Fi gives "WIFI", and a mobile network with subtype LTE goes through
            // mobileGeneration and gives "4G". Any type not listed here gives "UNKNOWN".
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "WIFI";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ETHERNET";
                case ConnectivityManager.TYPE_MOBILE:
                    return mobileGeneration(info.getSubtype());
                default:
                    return UNKNOWN;
            }
        } catch (Exception e) {
            return UNKNOWN;
        }
    }

    /**
     * Several TelephonyManager subtype constants fall through to share one label. IWLAN counts as
     * "4G", and any subtype not listed, NETWORK_TYPE_UNKNOWN included, gives "UNKNOWN".
     */
    private static String mobileGeneration(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return UNKNOWN;
        }
    }

    /**
     * Carrier of the SIM: "CMCC", "CUCC" or "CTCC" for the mainland operators by MCC/MNC,
     * otherwise the operator name, or "UNKNOWN". Needs no permission.
     */
    public static String getCurrentCarrierType() {
        Context ctx = appContext();
        if (ctx == null) {
            return UNKNOWN;
        }
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return UNKNOWN;
            }
            String operator = tm.getSimOperator();
            // An empty operator code skips the table and goes straight to the operator name.
            if (!TextUtils.isEmpty(operator)) {
                // Matches the whole code string exactly. Example: "46001" gives "CUCC", while a
                // code found in none of the lists breaks out to the name lookup below.
                switch (operator) {
                    case "46000":
                    case "46002":
                    case "46004":
                    case "46007":
                    case "46008":
                        return "CMCC";
                    case "46001":
                    case "46006":
                    case "46009":
                        return "CUCC";
                    case "46003":
                    case "46005":
                    case "46011":
                        return "CTCC";
                    default:
                        break;
                }
            }
            String name = tm.getSimOperatorName();
            // An empty or null name also ends as "UNKNOWN".
            return TextUtils.isEmpty(name) ? UNKNOWN : name;
        } catch (Exception e) {
            return UNKNOWN;
        }
    }
}
