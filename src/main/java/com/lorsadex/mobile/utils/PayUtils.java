package com.lorsadex.mobile.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lorsadex.mobile.db.DatabasesHelper;

/**
 * Pay orders waiting to be reported. saveData records an order id when the pay page hands it
 * over; deleteOrderInfo removes it and says whether it was there, so each order is reported once.
 * Both may run on several worker threads at once, hence the shared lock.
 */
public class PayUtils {
    /**
     * One lock for both methods, so a save and a delete of the same order id never interleave in
     * the database helper.
     */
    private static final Object LOCK = new Object();

    private PayUtils() {
    }

    /**
     * @return the row id of the new record, or 0 when nothing was stored
     */
    public static long saveData(Context context, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return 0;
        }
        synchronized (LOCK) {
            try {
                // A null context throws in open inside this try, so the caller gets 0.
                return open(context).insertData(orderId);
            } catch (Exception e) {
                LogUtil.e("PayUtils saveData failed: " + e.getMessage());
                return 0;
            }
        }
    }

    /**
     * @return true only if a record for this order id existed and was removed
     */
    public static boolean deleteOrderInfo(Context context, String orderId) {
        if (TextUtils.isEmpty(orderId)) {
            return false;
        }
        synchronized (LOCK) {
            try {
                // A second call for the same id deletes nothing, counts 0 and returns false, which
                // keeps each order to one report.
                return open(context).deleteOrderInfo(orderId) > 0;
            } catch (Exception e) {
                LogUtil.e("PayUtils deleteOrderInfo failed: " + e.getMessage());
                return false;
            }
        }
    }

    private static DatabasesHelper open(Context context) {
        // The helper is given the application context when there is one, not the activity passed
        // in.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return DatabasesHelper.getInstance().initDBHelper(appContext);
    }
}
