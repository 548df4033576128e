/*
 * Runs the privacy splash activity under Robolectric and follows it to the game activity. After
 * the agree button is clicked, the test answers the permission request itself, because Robolectric
 * never does. waitForStart then polls the started activities until one with a component appears. A
 * second launch, with the permission granted and activation stored, goes straight to the game.
 */
package com.sgcp.cthy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorsadex.mobile.ui.activity.splash.VeltarexPrivacyActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.veltarex.swlsdk.VeltarexMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The privacy splash loads config, shows the agreement, asks permissions, activates the device once, opens CP_ACTIVITY. */
public class PrivacySplashTest extends AppTest {

    private Activity launch() {
        // setup() runs the activity through create, start and resume, so the agreement dialog can
        // appear.
        return Robolectric.buildActivity(VeltarexPrivacyActivity.class).setup().get();
    }

    private static Intent waitForStart(final Activity activity) {
        final Intent[] next = new Intent[1];
        Screen.waitFor("the game activity", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll takes an intent off the queue, so an intent skipped here is gone for
                // good.
                next[0] = shadowOf(activity).getNextStartedActivity();
                // The permission prompt is started as an activity of its own; skip it.
                while (next[0] != null && next[0].getComponent() == null) {
                    next[0] = shadowOf(activity).getNextStartedActivity();
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    @Test
    public void agreeingGoesOnThroughPermissionsAndActivationToTheGame() {
        Activity splash = launch();
        Screen.waitForText("同意");
        Screen.click("同意");
        // The test reads back which permissions the splash asked for, instead of assuming them.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // Request code 1 comes with a single grant, so only the first asked permission gets a
        // result.
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent game = waitForStart(splash);
        assertEquals(VeltarexMainActivity.class.getName(), game.getComponent().getClassName());
        // device_active is stored on the first run, which is why the second launch skips
        // activation.
        assertTrue(SpHelperUtil.getInstance(splash).get("device_active", false));
        assertTrue(splash.isFinishing());

        // The next launch neither asks again nor activates again: it goes straight on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission already granted and device_active set, this launch starts the game
        // without any click or result.
        Activity again = launch();
        Intent second = waitForStart(again);
        assertEquals(VeltarexMainActivity.class.getName(), second.getComponent().getClassName());
    }

    @Test
    public void decliningOffersToExit() {
        launch();
        Screen.waitForText("不同意");
        // After a decline, the screen must offer the exit button.
        Screen.click("不同意");
        assertTrue(Screen.texts().toString(), Screen.texts().contains("退出游戏"));
    }
}
