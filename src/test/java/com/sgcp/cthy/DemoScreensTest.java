package com.sgcp.cthy;

import android.Manifest;
import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.test.chitusdk.TestActivity;
import com.test.chitusdk.TestTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo screen's SDK buttons, and TestActivity's daily counter. */
public class DemoScreensTest extends GameTest {
    /** Lines printed while the test runs (the stand-in prints what it records). */
    private StringBuffer out;

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Opens the demo, agrees to the SDK's agreement and waits for init to show the login button. */
    private Activity launchDemo() {
        // Captures printed output from here on; the role-report check in the first test searches
        // this buffer.
        out = printed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final Activity demo = Robolectric.buildActivity(TestTwoActivity.class).setup().get();
        Screen.waitForText("同意");
        assertFalse("no login before init", shown(demo, R.id.ll_login_anim1));
        Screen.click("同意");
        Screen.waitFor("the login button", () -> shown(demo, R.id.ll_login_anim1));
        return demo;
    }

    private void logIn(Activity demo) {
        demo.findViewById(R.id.ll_login_anim1).performClick();
        register(demo);
        Screen.waitFor("the signed-in buttons", () -> shown(demo, R.id.old_pwd_ll) && !shown(demo, R.id.ll_login_anim1));
    }

    @Test
    public void buttonsLogInSubmitPayAndExitThroughTheSdk() {
        Activity demo = launchDemo();
        logIn(demo);
        demo.findViewById(R.id.copy_qq_ll).performClick();
        Screen.waitFor("the role report", () -> out.toString().contains(user + " entered game: role '测试角色' (1000) level 99 on "));

        demo.findViewById(R.id.old_pwd_ll).performClick();
        Screen.waitFor("the pay popup", () -> VeltarexPayPop.veltarexPayPop != null
                && VeltarexPayPop.veltarexPayPop.getPopupWindowView().isShown());

        demo.findViewById(R.id.create_role_btn).performClick();
        Screen.waitForText("确定要退出游戏吗？");
        // Status 0 is seen here instead of the process ending.
        assertEquals("exit 0", clickToExit("退出"));
        assertTrue(demo.isFinishing());
    }

    @Test
    public void logoutBringsBackTheLoginButtonAndBackAsksBeforeExiting() {
        Activity demo = launchDemo();
        logIn(demo);
        VeltarexPlatform.getInstance().veltarexLogout(demo);
        Screen.waitFor("the login button again", () -> shown(demo, R.id.ll_login_anim1));
        assertFalse(shown(demo, R.id.old_pwd_ll) || shown(demo, R.id.copy_qq_ll) || shown(demo, R.id.create_role_btn));

        // onKeyDown returns true because the demo takes the back key and asks before finishing.
        assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        Screen.waitForText("确定要退出游戏吗？");
        Screen.click("继续游戏");
        assertFalse(demo.isFinishing());
    }

    @Test
    public void dailyCounterClimbsToItsLimitAndResetsOnceTheDayIsOver() {
        SpHelperUtil sp = SpHelperUtil.getInstance(RuntimeEnvironment.getApplication());
        // With a limit of 2, three starts leave the counter at 1, 2, then 2.
        sp.put("bind_phone_count", 2);
        for (int expected : new int[]{1, 2, 2}) {
            Robolectric.buildActivity(TestActivity.class).setup();
            assertEquals(expected, sp.get("bind_phone_frequency", -1));
        }
        // The counter runs until the next local midnight.
        long now = System.currentTimeMillis();
        // The deadline is the next local midnight: a run at 15:30 expects 00:00 of tomorrow,
        // computed with the Calendar steps below.
        long deadline = sp.get("bind_phone_time", 0L);
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(now);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(midnight.getTimeInMillis(), deadline);

        // Once that time is past (a stored deadline of yesterday), the next start counts afresh.
        sp.put("bind_phone_time", now - 1);
        // With the stored time already past, this start resets the count to 1 and stores the same
        // next midnight again, provided the test itself does not cross midnight.
        Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals(1, sp.get("bind_phone_frequency", -1));
        assertEquals(deadline, sp.get("bind_phone_time", 0L));
    }

    @Test
    public void keyboardShrinksTheDemoToTheVisibleHeightAndClosingItRestoresFullScreen() {
        Activity demo = Robolectric.buildActivity(TestTwoActivity.class).setup().get();
        View content = ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
        int rootHeight = content.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        Rect visible = new Rect();

        // A keyboard over more than a quarter of the window: the content ends at the keyboard.
        display.setHeight(rootHeight / 2);
        // Dispatching the global layout by hand makes the demo measure again: with a root of 800
        // and a display of 400 the gap is 400, above a quarter (200), so the content height drops
        // to the visible 400.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.getWindowVisibleDisplayFrame(visible);
        assertTrue(rootHeight - visible.height() > rootHeight / 4);
        assertEquals(visible.height(), content.getLayoutParams().height);

        // A gap of at most a quarter counts as no keyboard: full height, bars hidden again.
        demo.getWindow().getDecorView().setSystemUiVisibility(0);
        // With a root of 800 the display becomes 600, a gap of exactly 200, which is not above a
        // quarter, so the height goes back to 800; the flags were cleared just before, so the
        // check shows the listener sets them again.
        display.setHeight(rootHeight - rootHeight / 4);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(rootHeight, content.getLayoutParams().height);
        int flags = demo.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }
}
