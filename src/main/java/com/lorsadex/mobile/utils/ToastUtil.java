/*
 * Shows short toasts from any thread. It uses the application context when one exists and posts to
 * the main looper when called off it. The resource-id overload resolves the string first, then
 * takes the same path.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts from any thread. A null context or an empty message is ignored.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        Context appContext = context.getApplicationContext();
        final Context toastContext = appContext != null ? appContext : context;
        // On the main thread the toast shows at once; from any other thread a main-looper Handler
        // posts it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show(toastContext, message);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    show(toastContext, message);
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        // An id of 0 is ignored. A missing string throws from getString, and that exception is
        // logged instead of passed on.
        if (context == null || resId == 0) {
            return;
        }
        try {
            showToast(context, context.getString(resId));
        } catch (Exception e) {
            LogUtil.e("ToastUtil: no string for id " + resId);
        }
    }

    private static void show(Context context, String text) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e("ToastUtil: " + e.getMessage());
        }
    }
}
