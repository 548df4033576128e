package com.sgcp.cthy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * The start command (README): launches the manifest's launcher activity with the manifest's
 * Application against the platform stand-in, runs the main looper until the first screen waits for
 * the user, prints that screen's texts and writes target/start.png.
 */
public class AppStartTest extends AppTest {

    @Test
    public void launcherShowsThePrivacyAgreement() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest, so the test follows whatever the manifest
        // names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup creates, starts and resumes the activity. With the looper paused, posted work only
        // runs while Screen.waitFor drives it.
        Robolectric.buildActivity(launcher, launch).setup();
        Screen.waitFor("a dialog waiting for the user", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // More than one window means a dialog over the activity. Not loading means it is
                // waiting for the user.
                return Screen.windows().size() > 1 && !Screen.loading();
            }
        });
        System.out.println("== " + launcher.getName() + " shows:");
        for (String text : Screen.texts()) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        Screen.shot(png);
        System.out.println("== screenshot: " + png.getAbsolutePath());
        // A non-empty file shows the screenshot was written.
        assertTrue(png.length() > 0);
    }
}
