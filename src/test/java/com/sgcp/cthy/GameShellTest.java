package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.veltarex.swlsdk.VeltarexMainActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 14: the H5 game shell logs in, loads the game page and serves the page's JS bridge. */
public class GameShellTest extends AppTest {
    private static final PrintStream STDOUT = System.out;
    /** Lines printed while a test runs (the stand-in prints what it records). */
    static final StringBuffer OUT = new StringBuffer();

    /** Starts recording printed lines and turns System.exit into a SecurityException("exit N"). */
    @SuppressWarnings("removal")
    static void watch() {
        OUT.setLength(0);
        System.setOut(new PrintStream(STDOUT, true) {
            @Override
            public void println(String s) {
                OUT.append(s).append('\n');
                super.println(s);
            }
        });
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @SuppressWarnings("removal")
    static void unwatch() {
        System.setSecurityManager(null);
        System.setOut(STDOUT);
    }

    @After
    public void stopWatching() {
        unwatch();
    }

    /** Waits for the login screen the host asks for, registers a new account there and signs in. */
    static String logIn(final Activity host) {
        final Intent[] next = new Intent[1];
        Screen.waitFor("the login screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                next[0] = shadowOf(host).getNextStartedActivity();
                return next[0] != null && LoginActivity.class.getName().equals(next[0].getComponent().getClassName());
            }
        });
        Activity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        ((RadioGroup) login.findViewById(R.id.login_switch_rg)).check(R.id.login_switch_fastregister);
        String user = "u" + System.nanoTime() % 1000000000L;
        ((EditText) login.findViewById(R.id.username_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText("pass1234");
        ((CheckBox) login.findViewById(R.id.agreement_cb)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        return user;
    }

    /** Clicks a button whose handler ends the process; returns the exit status. */
    static String clickToExit(String text) {
        try {
            Screen.click(text);
        } catch (SecurityException e) {
            return e.getMessage();
        }
        throw new AssertionError("no exit after " + text);
    }

    private Activity launch() {
        // The privacy splash agreed already, as it does before it starts this activity.
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        watch();
        return Robolectric.buildActivity(VeltarexMainActivity.class).setup().get();
    }

    private static WebView web(Activity game) {
        return game.findViewById(R.id.root_web_view);
    }

    private static void waitForGame(final Activity game) {
        Screen.waitFor("the game page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web(game)).getLastLoadedUrl() != null;
            }
        });
    }

    private static void waitForOut(final String line) {
        Screen.waitFor(line, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return OUT.toString().contains(line);
            }
        });
    }

    /** Calls the page's "android" bridge as the game page's JavaScript does. */
    private static void js(Activity game, String method, String... args) throws Exception {
        Object bridge = shadowOf(web(game)).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        try {
            m.invoke(bridge, (Object[]) args);
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        Screen.waitFor("idle", () -> true);
    }

    @Test
    public void loginLoadsTheGamePageWhoseBridgeReportsPaysAndLogsOut() throws Exception {
        final Activity game = launch();
        String user = logIn(game);
        waitForGame(game);
        String url = shadowOf(web(game)).getLastLoadedUrl();
        assertTrue(url, Pattern.matches(Pattern.quote(game.getString(R.string.zy_app_url))
                + "\\?uid=" + SpHelperUtil.getInstance(game).get("uid", "?") + "&timestamp=\\d+&token=\\w+", url));

        js(game, "upload", "1", "12", "r7", "Hero", "s3");
        waitForOut(user + " entered game: role 'Hero' (r7) level 12 on s3");

        js(game, "pay", "60 gems", "6", "cp-1", "r7", "Hero", "s3", "12");
        Screen.waitFor("the pay popup", () -> VeltarexPayPop.veltarexPayPop != null
                && VeltarexPayPop.veltarexPayPop.getPopupWindowView().isShown());

        js(game, "logout");
        Screen.waitForText("您的账号在其他设备上登录,点击确定退出游戏");
        assertEquals("exit 0", clickToExit("确定"));
        assertTrue(game.isFinishing());
    }

    @Test
    public void uploadReportsEnteringWithLevelZeroAndSkipsLevelUps() throws Exception {
        Activity game = launch();
        String user = logIn(game);
        waitForGame(game);
        js(game, "upload", "0", "30", "r9", "Newcomer", "s3");
        waitForOut(user + " entered game: role 'Newcomer' (r9) level 0 on s3");
        // A level-up (type 2) is no entering: nothing is sent, the reported role stays.
        js(game, "upload", "2", "31", "r8", "Leveller", "s3");
        assertEquals("r9", SpHelperUtil.getInstance(game).get("role_id", ""));
    }

    @Test
    public void backAsksBeforeExitingAndSdkLogoutOpensLoginAgain() {
        final Activity game = launch();
        logIn(game);
        waitForGame(game);
        game.onBackPressed();
        Screen.waitForText("确定要退出游戏吗？");
        Screen.click("继续游戏");
        assertFalse(Screen.texts().contains("确定要退出游戏吗？"));
        assertFalse(game.isFinishing());

        // Logging out (e.g. switching accounts) brings the login screen back; the new account's page loads.
        final String first = shadowOf(web(game)).getLastLoadedUrl();
        VeltarexPlatform.getInstance().veltarexLogout(game);
        logIn(game);
        Screen.waitFor("the new account's page", () -> !first.equals(shadowOf(web(game)).getLastLoadedUrl()));

        game.onBackPressed();
        Screen.waitForText("确定要退出游戏吗？");
        assertEquals("exit 0", clickToExit("退出"));
        assertTrue(game.isFinishing());
    }
}

