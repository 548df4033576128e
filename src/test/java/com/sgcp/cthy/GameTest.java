package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.activity.usercenter.UserCenterActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the game-side jobs: a game activity that inits the SDK with a recording callback, a player
 * registered or logged in through the SDK's login screen, and the activities the app starts.
 */
public abstract class GameTest extends AppTest {
    /** What the game's VeltarexSDKCallBack got, e.g. "init 1", "login uid", "pay 48", "logout 8", "exit". */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    /** The login results the game got. */
    static final List<VeltarexToken> tokens = new CopyOnWriteArrayList<>();
    /** Set: the game asks for the login right after the init call, before any answer. */
    static boolean loginAtOnce;
    /**
     * Appended to generated names and phone numbers, so two made within the same clock reading
     * still differ.
     */
    private static int seq;
    /**
     * Static and shared across tests; closeAll finishes and destroys whatever is left in it.
     */
    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();
    /**
     * Taken before printed() replaces System.out, so closeAll can put the real stream back.
     */
    private final PrintStream stdout = System.out;
    /** The running game and its lifecycle. */
    protected Game game;
    protected ActivityController<Game> controller;
    /** The account register() made. */
    protected String user;
    protected String password;

    /** A game screen: inits the SDK with a recording callback and forwards its resume. */
    public static class Game extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // The lists are static, so helpers and lambdas reach them without the activity.
            // Copy-on-write lists let waitFor conditions iterate while callbacks add entries.
            VeltarexPlatform.getInstance().veltarexInitSDK(this, state, new VeltarexSDKCallBack() {
                public void onInitResult(int code) {
                    calls.add("init " + code);
                }

                public void onLoginResult(VeltarexToken token) {
                    tokens.add(token);
                    calls.add("login " + token.getUserID());
                }

                public void onLogoutResult(int code) {
                    calls.add("logout " + code);
                }

                public void onExit() {
                    calls.add("exit");
                }

                public void onPayResult(int code) {
                    calls.add("pay " + code);
                }
            });
            // Asks for the login before the init result has come back.
            if (loginAtOnce) {
                VeltarexPlatform.getInstance().veltarexLogin(this);
            }
        }

        @Override
        protected void onResume() {
            super.onResume();
            VeltarexPlatform.getInstance().veltarexOnResume();
        }
    }

    /**
     * Fresh records for each test. Real view animations: the float shrinks to the edge by a view animation on
     * its window's root view, which Robolectric's stand-in animation runner cannot take (it casts the parent to a View).
     */
    @Before
    public void freshGame() {
        calls.clear();
        tokens.clear();
        // The flag is static; without the reset one test's early login would carry into the next.
        loginAtOnce = false;
        ShadowView.setUseRealViewAnimations(true);
    }

    /** Puts back the stand-in's config, the printing, the exit and the animations; closes the started activities. */
    @After
    @SuppressWarnings("removal")
    public void closeAll() throws Exception {
        server.reloadConfig();
        System.setOut(stdout);
        // Removes the exit-blocking manager clickToExit may have installed.
        System.setSecurityManager(null);
        ShadowView.setUseRealViewAnimations(false);
        // closeFinished destroys only finishing activities, so each is finished first.
        for (ActivityController<? extends Activity> c : OPEN) {
            c.get().finish();
        }
        closeFinished();
    }

    /** Starts (or restarts) the game after the privacy splash was passed; waits for its init result. */
    protected Game startGame() {
        // With the splash marked as passed, the game starts straight away.
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        if (controller != null) {
            // The game closes; its float window goes with it.
            VeltarexSDKUI.getInstance().hideFloatView();
            controller.pause().stop().destroy();
        }
        // Counted before the build, so a restart waits for a new "init 1" and not the previous
        // start's.
        final int inits = count("init 1");
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
        Screen.waitFor("the game's init in " + calls, () -> count("init 1") > inits);
        return game;
    }

    private static int count(String call) {
        int n = 0;
        for (String c : calls) {
            n += c.equals(call) ? 1 : 0;
        }
        return n;
    }

    /** The game's login call, a while after the last tap (the SDK drops taps that come too fast). */
    protected void login() {
        // Moves the clock on 3 s first, or the SDK would drop this as a too-fast tap.
        later();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        // Runs the posted work, so the started login screen is recorded.
        ShadowLooper.idleMainLooper();
    }

    /** The game's login call; returns the login screen it opens. */
    protected Activity loginScreen() {
        login();
        return loginScreen(game);
    }

    /** The login screen the activity started, built and shown. */
    protected static Activity loginScreen(Activity from) {
        Activity screen = started(from);
        assertEquals(LoginActivity.class, screen.getClass());
        return screen;
    }

    /** The game starts on a clean install and asks for the login; returns the login screen it opens. */
    protected Activity openLogin() {
        startGame();
        return loginScreen();
    }

    /** Registers a new account on the fast-register tab of the login screen the activity started, and taps login. */
    protected Activity register(Activity from) {
        Activity screen = loginScreen(from);
        user = name();
        // E.g. user "p678901234" gets password "pwp678901234".
        password = "pw" + user;
        // Switching tabs first matters: typeAccount only types into enabled fields.
        tap(screen, "login_switch_fastregister");
        typeAccount(screen, user, password);
        agreeAndLogin(screen);
        return screen;
    }

    /** The game's login call, and a new account registered on the login screen it opens. */
    protected Activity register() {
        login();
        return register(game);
    }

    /** Starts the game and logs a new player in; the game has its login result, the login screen closed. */
    protected void loggedIn() {
        loggedIn(null);
    }

    /** As loggedIn(), and when the real-name popup asks, verifies with the ID card number. */
    protected void loggedIn(String idCard) {
        startGame();
        Activity screen = register();
        // The real-name popup is only handled when an ID card is given; with null it is not waited
        // for.
        if (idCard != null) {
            Screen.waitForText("提交认证");
            fill("请输入真实姓名", "Li Lei");
            fill("请输入身份证号码", idCard);
            Screen.click("提交认证");
        }
        // The trailing space matches a login call with any uid.
        waitForCall("login ");
        Screen.waitFor("the login screen to close", screen::isFinishing);
        closeFinished();
    }

    /** Signs in on a login screen that shows the last account, as a returning player does. */
    protected void signIn(Activity screen) {
        // Only calls after this index count, so an earlier login in the list cannot satisfy the
        // wait.
        int before = calls.size();
        agreeAndLogin(screen);
        Screen.waitFor("the login screen to close with a login", () -> screen.isFinishing()
                && calls.subList(before, calls.size()).toString().contains("login "));
        closeFinished();
    }

    /** The game logs out and in again with the same account. */
    protected void relogin() {
        VeltarexPlatform.getInstance().veltarexLogout(game);
        signIn(loginScreen());
    }

    /** The next activity the given one started, built and shown (the clock runs on while none is started yet). */
    @SuppressWarnings("unchecked")
    protected static Activity started(Activity from) {
        // Clears finished screens first, so their windows are gone before the next one is shown.
        closeFinished();
        Intent[] next = new Intent[1];
        Screen.waitFor("an activity started", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            // The permission prompt is started as an activity of its own; skip it.
            while (next[0] != null && next[0].getComponent() == null) {
                next[0] = shadowOf(from).getNextStartedActivity();
            }
            if (next[0] == null) {
                // Runs the main looper 300 ms per try while nothing has started, so delayed starts
                // can happen.
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            }
            return next[0] != null;
        });
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            // Built with the started intent so its extras reach the new activity; setup() runs it
            // up to resumed and shown.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, next[0]).setup();
            OPEN.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the started activities that finished, so their windows leave the screen. */
    protected static void closeFinished() {
        // Iterates a copy because entries are removed from OPEN inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(OPEN)) {
            if (c.get().isFinishing()) {
                OPEN.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /** Lets time pass as between two taps of a player (the SDK drops taps that come too fast). */
    protected static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    protected static void waitForCall(String call) {
        Screen.waitFor("the game's " + call + " in " + calls, () -> calls.toString().contains(call));
    }

    /** Waits for the count-th login result and checks it is a good token. */
    protected static void waitToken(int count) {
        Screen.waitFor("token for the game", () -> tokens.size() >= count);
        // count is 1-based: waitToken(1) checks the first token.
        VeltarexToken t = tokens.get(count - 1);
        assertTrue(t.isSuc());
        assertFalse(t.getToken().isEmpty());
        assertFalse(t.getTimestamp().isEmpty());
    }

    /** Logs in on the screen; the game gets the account of its first login again. */
    static void loginAgainAsBefore(Activity login) {
        agreeAndLogin(login);
        waitToken(2);
        assertEquals(tokens.get(0).getUserID(), tokens.get(1).getUserID());
    }

    static String name() {
        // The clock reading is cut to 8 digits, then seq is appended, e.g. 67890123 and seq 4 give
        // "p678901234".
        return "p" + (System.nanoTime() % 100000000L) + (seq++);
    }

    static String phone() {
        // 139 plus 8 digits: 123456789012 µs with seq 5 gives 123456789017, cut to 56789017, so
        // "13956789017".
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
    }

    static <T extends View> T view(View root, String id) {
        // The id is looked up by name in the app package; an unknown name gives id 0.
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    static <T extends View> T view(Activity a, String id) {
        return view(a.getWindow().getDecorView(), id);
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** Types into the account fields as a player can: only into enabled ones. */
    static void typeAccount(Activity a, String user, String pass) {
        for (String[] f : new String[][]{{"username_et", user}, {"password_et", pass}}) {
            TextView field = view(a, f[0]);
            // A disabled field, as in a no-register build, must fail the test, not be typed over.
            assertTrue(f[0] + " enabled", field.isEnabled());
            field.setText(f[1]);
        }
    }

    /** Types into the shown field with this hint, in any window (the SDK's popups). */
    static void fill(String hint, String text) {
        for (View root : Screen.windows()) {
            View v = withHint(root, hint);
            if (v != null) {
                ((EditText) v).setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint + "; screen: " + Screen.texts());
    }

    private static View withHint(View v, String hint) {
        // Only shown fields match, so a hidden popup with the same hint is skipped. String.valueOf
        // turns a missing hint into "null".
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())) && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = withHint(g.getChildAt(i), hint);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static void tap(Activity a, String id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /** Taps an enabled, shown view. */
    static void tap(View root, String id) {
        View v = view(root, id);
        // Checked here because performClick itself runs the listener even on a disabled or hidden
        // view.
        assertTrue(id + " usable", v.isEnabled() && v.isShown());
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static void agreeAndLogin(Activity a) {
        ((CheckBox) view(a, "agreement_cb")).setChecked(true);
        tap(a, "login_btn");
    }

    static void waitToast(String text) {
        Screen.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone is not enough: the loading spinner must also have gone.
        assertFalse("spinner left after " + text, Screen.loading());
    }

    /** Phone login with the SMS code the stand-in sent. */
    void phoneLogin(Activity login, String phone) {
        tap(login, "login_switch_phone");
        typeAccount(login, phone, "");
        tap(login, "getcode_btn");
        // The code is only readable once recorded; reading it earlier gives null.
        Screen.waitFor("code sent", () -> server.lastSmsCode(phone) != null);
        typeAccount(login, phone, server.lastSmsCode(phone));
        agreeAndLogin(login);
    }

    /** The page the user centre shows. */
    static Fragment shownPage(Activity userCentre) {
        ViewPager pager = view(userCentre, "user_center_viewpager");
        return ((UserCenterActivity) userCentre).createTypeFragment(pager.getCurrentItem());
    }

    /** The float window's root, or null while none is shown. */
    static View floatView() {
        for (View root : Screen.windows()) {
            if (root.getId() == R.id.float_ll) {
                return root;
            }
        }
        return null;
    }

    /** What is printed from now on until the test ends (the stand-in prints what it records, e.g. each enter_game). */
    static StringBuffer printed() {
        StringBuffer lines = new StringBuffer();
        // Wraps whatever System.out is now, with auto-flush. Only println(String) calls are
        // recorded.
        System.setOut(new PrintStream(System.out, true) {
            @Override
            public void println(String s) {
                lines.append(s).append('\n');
                super.println(s);
            }
        });
        return lines;
    }

    /** Clicks a button whose handler ends the process; returns the exit status (the exit is stopped until the test ends). */
    @SuppressWarnings("removal")
    static String clickToExit(String text) {
        // Allows every other permission, so closeAll can still remove this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception that comes back out of the click, carrying
                // the status, e.g. "exit 0".
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Screen.click(text);
        } catch (SecurityException e) {
            return e.getMessage();
        }
        // A click that does not end the process fails the test.
        throw new AssertionError("no exit after " + text);
    }
}
