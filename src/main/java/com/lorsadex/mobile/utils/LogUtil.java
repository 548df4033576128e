package com.lorsadex.mobile.utils;

import android.app.Application;
import android.util.Log;

import com.lorsadex.mobile.utils.sp.SpHelperUtil;

/**
 * SDK log output. Silent until SWITCH is on; the hidden switch in LoginFragment turns it on and
 * stores "swlLog" = "6", which init restores on the next start.
 */
public final class LogUtil {

    private static final String TAG = "veltarex";

    /** Value the hidden switch stores under "swlLog" when logging is turned on. */
    private static final String LOG_ON = "6";

    /**
     * volatile, so a switch turned on from one thread is seen by logging on others.
     */
    public static volatile boolean SWITCH = false;

    private LogUtil() {
    }

    /**
     * Restores the persisted switch. Calls made before this only depend on SWITCH.
     */
    public static void init(Application application) {
        if (application != null
                && LOG_ON.equals(SpHelperUtil.getInstance(application).get("swlLog", ""))) {
            SWITCH = true;
        }
    }

    public static void i(String msg) {
        print(Log.INFO, msg);
    }

    public static void i(Object obj) {
        print(Log.INFO, obj == null ? null : String.valueOf(obj));
    }

    public static void d(String msg) {
        print(Log.DEBUG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, msg);
    }

    public static void w(String msg) {
        print(Log.WARN, msg);
    }

    private static void print(int level, String msg) {
        if (!SWITCH) {
            return;
        }
        // Log.println rejects a null message, so null is printed as the text "null".
        Log.println(level, TAG, msg == null ? "null" : msg);
    }
}
