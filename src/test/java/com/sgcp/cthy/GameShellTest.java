/*
 * Drives the app from its launcher splash into the H5 shell activity, registers an account on the
 * login screen the shell opens, and then checks the URL loaded into the WebView. It then calls the
 * page's bridge by reflection and watches printed lines, preferences, popups and exit dialogs. The
 * captured output buffer is shared between launch() and waitForOut(), so launch() must run first.
 * Each bridge call runs on its own thread and is joined before the test asserts anything. A
 * process exit is turned into a returned status text by clickToExit.
 */
package com.sgcp.cthy;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.splash.VeltarexPrivacyActivity;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.veltarex.swlsdk.VeltarexMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 game shell logs in, loads the game page and serves the page's JS bridge. */
public class GameShellTest extends GameTest {
    /** Lines printed while the test runs (the stand-in prints what it records). */
    private StringBuffer out;

    /** Starts the app from the launcher as a player does: the privacy splash, agree, the permissions, then the shell it opens. */
    private Activity launch() {
        // Capturing starts before the splash is built, so lines printed during startup and login
        // are kept too; closeAll puts the real System.out back.
        out = printed();
        Activity splash = Robolectric.buildActivity(VeltarexPrivacyActivity.class).setup().get();
        Screen.waitForText("同意");
        Screen.click("同意");
        // The splash's permission request is answered by hand with request code 1 and grants, as
        // the system would after the player allows them; started() then waits for the activity the
        // splash opens.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Activity game = started(splash);
        // started() builds whatever activity the splash launched, so this check catches a splash
        // that went elsewhere.
        assertEquals(VeltarexMainActivity.class, game.getClass());
        return game;
    }

    private static WebView web(Activity game) {
        return game.findViewById(R.id.root_web_view);
    }

    private static void waitForGame(Activity game) {
        // The shadow keeps the last URL handed to the WebView; null means no page yet, so the wait
        // keeps running the clock until login ends and the page loads.
        Screen.waitFor("the game page", () -> shadowOf(web(game)).getLastLoadedUrl() != null);
    }

    private void waitForOut(String line) {
        Screen.waitFor(line, () -> out.toString().contains(line));
    }

    /** Calls the page's "android" bridge as the game page's JavaScript does: on the WebView's bridge thread, not the main one. */
    private static void js(Activity game, String method, String... args) throws Exception {
        // Looks up the object the shell registered under the name the page's JavaScript uses.
        Object bridge = shadowOf(web(game)).getJavascriptInterface("android");
        // Bridge methods take only String parameters, so the signature comes from the argument
        // count: "upload" with five arguments is looked up as upload(String x5).
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // A one-element array because the lambda can only capture effectively final locals; the
        // bridge thread writes any failure into it.
        Throwable[] failure = {null};
        Thread bridgeThread = new Thread(() -> {
            try {
                m.invoke(bridge, (Object[]) args);
            } catch (InvocationTargetException e) {
                // Unwraps the reflection wrapper so the AssertionError carries the exception the
                // bridge method itself threw.
                failure[0] = e.getCause();
            } catch (IllegalAccessException e) {
                failure[0] = e;
            }
        });
        bridgeThread.start();
        // join makes the bridge call finish, and post its work to the main looper, before the test
        // waits on results.
        bridgeThread.join();
        if (failure[0] != null) {
            throw new AssertionError("the bridge's " + method + " failed", failure[0]);
        }
        Screen.waitFor("idle", () -> true);
    }

    @Test
    public void loginLoadsTheGamePageWhoseBridgeReportsPaysAndLogsOut() throws Exception {
        Activity game = launch();
        register(game);
        waitForGame(game);
        String url = shadowOf(web(game)).getLastLoadedUrl();
        // The URL must be the configured app URL, quoted so its characters match literally, then
        // the saved uid, a numeric timestamp and a word-character token, e.g.
        // "?uid=42&timestamp=123&token=abc".
        assertTrue(url, Pattern.matches(Pattern.quote(game.getString(R.string.zy_app_url))
                + "\\?uid=" + SpHelperUtil.getInstance(game).get("uid", "?") + "&timestamp=\\d+&token=\\w+", url));

        js(game, "upload", "1", "12", "r7", "Hero", "s3");
        // `user` was set by register(), so this line shows the report went out for the logged-in
        // account.
        waitForOut(user + " entered game: role 'Hero' (r7) level 12 on s3");

        js(game, "pay", "60 gems", "6", "cp-1", "r7", "Hero", "s3", "12");
        // The bridge returns before the popup appears, so success is seen through the popup's
        // static instance being set and its view shown.
        Screen.waitFor("the pay popup", () -> VeltarexPayPop.veltarexPayPop != null
                && VeltarexPayPop.veltarexPayPop.getPopupWindowView().isShown());

        js(game, "logout");
        Screen.waitForText("您的账号在其他设备上登录,点击确定退出游戏");
        // The dialog's confirm button ends the process; clickToExit turns that into the status
        // text, here status 0.
        assertEquals("exit 0", clickToExit("确定"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void uploadReportsEnteringWithLevelZeroAndSkipsLevelUps() throws Exception {
        Activity game = launch();
        register(game);
        waitForGame(game);
        js(game, "upload", "0", "30", "r9", "Newcomer", "s3");
        // Type 0 counts as entering too, and is printed with level 0 although the page passed 30.
        waitForOut(user + " entered game: role 'Newcomer' (r9) level 0 on s3");
        // A level-up (type 2) is no entering: nothing is sent, the reported role stays.
        js(game, "upload", "2", "31", "r8", "Leveller", "s3");
        // The role id saved by the type-0 call is still there, showing the type-2 call stored
        // nothing.
        assertEquals("r9", SpHelperUtil.getInstance(game).get("role_id", ""));
    }

    @Test
    public void backAsksBeforeExitingAndSdkLogoutOpensLoginAgain() {
        Activity game = launch();
        register(game);
        waitForGame(game);
        game.onBackPressed();
        Screen.waitForText("确定要退出游戏吗？");
        Screen.click("继续游戏");
        // Choosing to continue closes the question and leaves the shell running.
        assertFalse(Screen.texts().contains("确定要退出游戏吗？"));
        assertFalse(game.isFinishing());

        // Logging out (e.g. switching accounts) brings the login screen back; the new account's page loads.
        final String first = shadowOf(web(game)).getLastLoadedUrl();
        VeltarexPlatform.getInstance().veltarexLogout(game);
        register(game);
        Screen.waitFor("the new account's page", () -> !first.equals(shadowOf(web(game)).getLastLoadedUrl()));

        game.onBackPressed();
        Screen.waitForText("确定要退出游戏吗？");
        // This time the exit button is chosen, and the process ends with status 0.
        assertEquals("exit 0", clickToExit("退出"));
        assertTrue(game.isFinishing());
    }
}

