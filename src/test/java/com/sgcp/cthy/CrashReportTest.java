/*
 * Checks crash handling: an exception escaping a thread is written to veltarex_crash.log in the
 * app's files dir, and a later Application.onCreate uploads it, deleting the file once the report
 * is accepted and keeping it when the upload fails.
 */
package com.sgcp.cthy;

import android.app.Application;

import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.utils.LogUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/** An uncaught exception is saved, and reported (then cleared) at the next start. */
public class CrashReportTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File log = new File(app.getFilesDir(), "veltarex_crash.log");

    /**
     * Uncaught-exception handlers run on the dying thread before it ends, so once join returns the
     * log is already written.
     */
    private static void crash() throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom in game");
            }
        }, "crash-thread");
        t.start();
        t.join();
    }

    private String saved() throws Exception {
        return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void crashIsSavedAndReportedAtTheNextStart() throws Exception {
        crash();
        assertTrue(saved().contains("thread crash-thread"));
        assertTrue(saved().contains("IllegalStateException: boom in game"));

        app.onCreate(); // the next start
        Screen.waitFor("the report accepted and the log cleared", new Callable<Boolean>() {
            public Boolean call() {
                return !log.exists();
            }
        });
    }

    @Test
    public void aFailedReportKeepsTheLog() throws Exception {
        crash();
        LogUtil.SWITCH = true;
        // Nothing normally listens on port 1 of localhost, so the upload fails; SWITCH is turned
        // on so the failure line reaches ShadowLog.
        URLConstant.BASE_URL = "http://localhost:1/";
        app.onCreate();
        Screen.waitFor("the failed report", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowLog.getLogsForTag("veltarex").toString().contains("sdk error upload failed");
            }
        });
        assertTrue(saved().contains("boom in game"));
    }
}
