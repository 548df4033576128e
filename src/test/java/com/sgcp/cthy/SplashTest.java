package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.lorsadex.mobile.ui.activity.splash.VeltarexSplashActivity;
import com.lorsadex.mobile.utils.ResUtil;
import com.test.chitusdk.TestTwoActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older splash shows its asset frame for its fade passes, then opens its CP_ACTIVITY. */
public class SplashTest extends AppTest {

    /**
     * Orientation and task root are set before setup because the splash reads them while it is
     * created.
     */
    private static Activity launch(int orientation, boolean taskRoot) {
        // Play the fade as a device does (the default shadow ends view animations at once).
        ShadowView.setUseRealViewAnimations(true);
        ActivityController<VeltarexSplashActivity> c = Robolectric.buildActivity(VeltarexSplashActivity.class);
        c.get().setRequestedOrientation(orientation);
        shadowOf(c.get()).setIsTaskRoot(taskRoot);
        return c.setup().get();
    }

    /**
     * Width and height of the bitmap the splash actually shows, which tells the portrait frame
     * from any other.
     */
    private static int[] frameSize(Activity splash) {
        ImageView image = splash.findViewById(ResUtil.getId(splash, "veltarex_img_splash"));
        BitmapDrawable frame = (BitmapDrawable) image.getDrawable();
        return new int[]{frame.getBitmap().getWidth(), frame.getBitmap().getHeight()};
    }

    /** Lets time pass, stepping the splash's fade every 50 ms as each drawn frame does. */
    private static void advance(Activity splash, long ms) {
        View image = splash.findViewById(ResUtil.getId(splash, "veltarex_img_splash"));
        // Steps of 50 ms round ms up: advance(splash, 2100) runs 42 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (image.getAnimation() != null) {
                // Real view animations only move on when getTransformation is called; drawing
                // would do that, and nothing is drawn here.
                image.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
            }
        }
    }

    @After
    public void fakeAnimationsAgain() {
        // The flag is static, so it is put back after each test for the other test classes.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void showsThePortraitFrameThenOpensTheGame() {
        Activity splash = launch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        assertEquals(72, frameSize(splash)[0]);
        assertEquals(128, frameSize(splash)[1]);

        // One frame: a fade in and a fade out of 1000 ms each before the game opens.
        advance(splash, 1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        advance(splash, 1500);
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(TestTwoActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRelaunchOnlyCloses() {
        // Not the task root: the app already runs, so this extra splash just closes.
        Activity extra = launch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
        assertTrue(extra.isFinishing());
        // Longer than both fades together, yet no game activity may open.
        advance(extra, 3000);
        assertNull(shadowOf(extra).getNextStartedActivity());
    }

    @Test
    public void aGameClassThatIsNotNamedOrDoesNotLoadGivesAToastAndStillCloses() {
        // This is the package info Robolectric hands to activities, so a meta-data change here
        // applies from the next launch on.
        PackageInfo pkg = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (String cp : new String[]{null, "com.test.chitusdk.NoSuchActivity"}) {
            for (ActivityInfo a : pkg.activities) {
                if (a.name.equals(VeltarexSplashActivity.class.getName())) {
                    // A build whose splash names no game activity, then one naming a class that isn't there.
                    if (cp == null) {
                        a.metaData.remove("CP_ACTIVITY");
                    } else {
                        a.metaData.putString("CP_ACTIVITY", cp);
                    }
                }
            }
            // Reset so the toast checked below comes from this launch only.
            ShadowToast.reset();
            Activity splash = launch(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
            // Just past the 2000 ms of the two fades.
            advance(splash, 2100);
            // cp is the failure message; the missing-name case prints "null".
            assertTrue(cp, splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertEquals("调转到游戏启动Activity类出错，请联系GM解决", ShadowToast.getTextOfLatestToast());
        }
    }
}
