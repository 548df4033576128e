package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the after-login jobs: a game activity that inits the SDK with its own callback (recording
 * what the game gets), and a player registered and logged in through the SDK's login screen.
 */
public abstract class PlayerTest extends AppTest {
    private static int seq;
    /** What the game's VeltarexSDKCallBack got, e.g. "init 1", "login 1001", "logout 8". */
    protected final List<String> got = new ArrayList<>();
    protected Activity game;
    protected String user;
    protected String password;

    /** The game starts after the privacy splash (which leaves splash_privacy set) and inits the SDK. */
    protected void startGame() {
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        VeltarexPlatform.getInstance().veltarexInitSDK(game, null, new VeltarexSDKCallBack() {
            @Override
            public void onInitResult(int code) {
                got.add("init " + code);
            }

            @Override
            public void onLoginResult(VeltarexToken token) {
                got.add("login " + token.getUserID());
            }

            @Override
            public void onLogoutResult(int code) {
                got.add("logout " + code);
            }

            @Override
            public void onExit() {
                got.add("exit");
            }

            @Override
            public void onPayResult(int code) {
                got.add("pay " + code);
            }
        });
        waitGot("init 1");
    }

    protected void waitGot(final String prefix) {
        Screen.waitFor("the game to get " + prefix + " (got " + got + ")", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.toString().contains(prefix);
            }
        });
    }

    /** The game's login call; returns the activity it starts (the login screen). */
    protected Activity login() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        VeltarexPlatform.getInstance().veltarexLogin(game);
        return started(game);
    }

    /** The next activity the given one started, built and shown. */
    @SuppressWarnings("unchecked")
    protected static Activity started(final Activity from) {
        closeFinished();
        final Intent[] next = new Intent[1];
        Screen.waitFor("an activity started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, next[0]).setup();
            OPEN.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static final List<ActivityController<? extends Activity>> OPEN = new ArrayList<>();

    /** Destroys the started activities that finished, so their windows leave the screen. */
    protected static void closeFinished() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(OPEN)) {
            if (c.get().isFinishing()) {
                OPEN.remove(c);
                c.pause().stop().destroy();
            }
        }
    }

    /**
     * The float shrinks to the edge by a view animation on its window's root view, which
     * Robolectric's stand-in animation runner cannot take (it casts the parent to a View).
     */
    @Before
    public void realAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void closeAll() {
        ShadowView.setUseRealViewAnimations(false);
        for (ActivityController<? extends Activity> c : OPEN) {
            c.get().finish();
        }
        closeFinished();
    }

    protected static void type(Activity a, String id, String text) {
        EditText et = a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
        et.setText(text);
    }

    /** Registers a new account on the login screen's fast-register tab, which logs it in. */
    protected Activity register() {
        Activity screen = login();
        user = "p" + System.nanoTime() % 100000000L + (seq++);
        password = "pw" + user;
        // On this channel build ("350") the first login screen disables its tabs and fields
        // (LoginPresenter.start -> setLoginSwitchLimit(false)), so the tab is chosen and the fields
        // filled the way the screen itself does it (check / setText), not by taps.
        RadioGroup tabs = screen.findViewById(screen.getResources().getIdentifier("login_switch_rg", "id", screen.getPackageName()));
        tabs.check(screen.getResources().getIdentifier("login_switch_fastregister", "id", screen.getPackageName()));
        type(screen, "username_et", user);
        type(screen, "password_et", password);
        ((android.widget.CheckBox) screen.findViewById(screen.getResources().getIdentifier("agreement_cb", "id", screen.getPackageName()))).setChecked(true);
        Screen.click("登录");
        return screen;
    }

    /** Starts the game and logs a new player in; the game has its login result. */
    protected void loggedIn() {
        startGame();
        final Activity screen = register();
        waitGot("login ");
        Screen.waitFor("the login screen to close", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
        closeFinished();
    }

    /** Signs in on a login screen that shows the last account, as a returning player does. */
    protected void signIn(final Activity screen) {
        final int before = got.size();
        ((android.widget.CheckBox) screen.findViewById(screen.getResources().getIdentifier("agreement_cb", "id", screen.getPackageName()))).setChecked(true);
        Screen.click("登录");
        Screen.waitFor("the login screen to close with a login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing() && got.subList(before, got.size()).toString().contains("login ");
            }
        });
        closeFinished();
    }

    /** The game logs out and in again with the same account. */
    protected void relogin() {
        VeltarexPlatform.getInstance().veltarexLogout(game);
        signIn(login());
    }

    /** The float window's root, or null while none is shown. */
    protected static View floatView() {
        for (View root : Screen.windows()) {
            if (root.getId() == root.getResources().getIdentifier("float_ll", "id", root.getContext().getPackageName())) {
                return root;
            }
        }
        return null;
    }
}
