package com.lorsadex.mobile.crach;

import android.app.Application;

import com.lorsadex.game.sdk.VeltarexSDK;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash handler: saves the trace of an uncaught exception (uploaded on the next start by
 * ErrorLogTool.putError), then hands the exception on to the default handler that was installed
 * before it (on Android the one that ends the process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashHandler() {
        // Captured at construction, so create this handler before installing it as the default, or
        // it would chain to itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Application application = VeltarexSDK.getInstance().getApplication();
            // Locale.US keeps the digits ASCII whatever the device locale.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            ErrorLogTool.saveError(application, time + " thread " + thread.getName() + "\n"
                    + ErrorLogTool.getStackTraceInfo(throwable) + "\n");
        } catch (Throwable ignored) {
            // Saving must never hide the original crash.
        }
        // Chained last, so the crash record is on disk before the process ends.
        previousHandler.uncaughtException(thread, throwable);
    }
}
