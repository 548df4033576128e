package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/** Base of the game-side jobs: a game activity that uses the SDK as a game does, and a player logged in through the login screen. */
public abstract class GameTest extends AppTest {
    /** What the game's VeltarexSDKCallBack got, e.g. "init 1", "login uid", "pay 48", "logout 8", "exit". */
    static final List<String> calls = new CopyOnWriteArrayList<>();
    private static int counter;
    /** The running game's lifecycle. */
    protected ActivityController<Game> controller;
    /** Set: the game asks for the login right after the init call, before any answer. */
    static boolean loginAtOnce;

    /** A game screen: inits the SDK with a recording callback and forwards its lifecycle. */
    public static class Game extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            calls.clear();
            VeltarexPlatform.getInstance().veltarexInitSDK(this, state, new VeltarexSDKCallBack() {
                public void onInitResult(int code) {
                    calls.add("init " + code);
                }

                public void onLoginResult(VeltarexToken token) {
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

    /** Starts the game after the privacy splash was passed; waits for the init result. */
    protected Game startGame() {
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        waitForCall("init 1");
        return game;
    }

    /** Registers a new account through the login screen's fast register tab; returns its name. */
    protected String login(Game game) {
        return login(game, null);
    }

    /** As login(game), and when the real-name popup asks, verifies with the ID card number. */
    protected String login(Game game, final String idCard) {
        VeltarexPlatform.getInstance().veltarexLogin(game);
        Activity screen = next(game, LoginActivity.class);
        Screen.waitForText("快速注册");
        Screen.click("快速注册");
        String name = "p" + (System.nanoTime() % 100000000L) + (counter++);
        ((EditText) screen.findViewById(ResUtil.getId(screen, "username_et"))).setText(name);
        ((EditText) screen.findViewById(ResUtil.getId(screen, "password_et"))).setText("pw123456");
        ((CheckBox) screen.findViewById(ResUtil.getId(screen, "agreement_cb"))).setChecked(true);
        screen.findViewById(ResUtil.getId(screen, "login_btn")).performClick();
        if (idCard != null) {
            waitFor("the real-name popup", () -> tagged("id_card") != null);
            ((EditText) tagged("name")).setText("Li Lei");
            ((EditText) tagged("id_card")).setText(idCard);
            tagged("submit").performClick();
        }
        waitFor("a login result", () -> calls.toString().contains("login "));
        return name;
    }

    /** The shown view with this tag, topmost window first; null when none. */
    protected static View tagged(String tag) {
        List<View> roots = Screen.windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewWithTag(tag);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        return null;
    }

    /** Builds the activity of the given class that the app started last from the given one. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(type.getName())));
        if (intent == null) {
            throw new AssertionError("not started: " + type.getSimpleName());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets time pass as between two taps of a player (the SDK drops taps that come too fast). */
    protected static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    protected static void waitForCall(final String call) {
        waitFor("the game's " + call + " in " + calls, () -> calls.contains(call));
    }

    protected static void waitFor(String what, Callable<Boolean> condition) {
        Screen.waitFor(what, condition);
    }
}
