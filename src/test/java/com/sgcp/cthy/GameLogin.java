package com.sgcp.cthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsadex.game.sdk.connect.VeltarexSDKCallBack;
import com.lorsadex.game.sdk.verify.VeltarexToken;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's side of a login (init, login call, the login screen's fields), shared by the login tests. */
abstract class GameLogin extends AppTest {
    static int seq;
    final List<VeltarexToken> tokens = new ArrayList<>();
    final int[] inits = new int[1];
    Activity game;
    ActivityController<Activity> gameRun;
    ActivityController<LoginActivity> loginRun;

    /** The game's start: init the SDK (after the privacy splash was agreed) and ask for a login. */
    Activity startGame() {
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        inits[0] = 0;
        if (gameRun != null) {
            // The game closes; its float window goes with it (Robolectric cannot step its animation on a window root).
            VeltarexSDKUI.getInstance().hideFloatView();
            gameRun.pause().stop().destroy();
        }
        gameRun = Robolectric.buildActivity(Activity.class).setup();
        game = gameRun.get();
        VeltarexPlatform.getInstance().veltarexInitSDK(game, new Bundle(), new VeltarexSDKCallBack() {
            public void onInitResult(int code) {
                inits[0] = code;
            }

            public void onLoginResult(VeltarexToken token) {
                tokens.add(token);
            }

            public void onLogoutResult(int code) {
            }

            public void onExit() {
            }

            public void onPayResult(int code) {
            }
        });
        Screen.waitFor("init", () -> inits[0] == 1);
        login(game);
        return game;
    }

    static void login(Activity game) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        VeltarexPlatform.getInstance().veltarexLogin(game);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the login screen the game started. */
    Activity loginScreen(Activity game) {
        Intent[] next = new Intent[1];
        Screen.waitFor("login screen", () -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        loginRun = Robolectric.buildActivity(LoginActivity.class, next[0]).setup();
        Activity login = loginRun.get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    /**
     * A login screen the player can use. The shipped channel build locks the fields, tabs and forget link of
     * the first login screen ever shown (LoginPresenter.start's channel branch, LoginTest covers that); the
     * tests start as after that first one.
     */
    Activity open() {
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("third_login_switch", true);
        return loginScreen(startGame());
    }

    static <T extends View> T view(View root, String id) {
        return root.findViewById(root.getResources().getIdentifier(id, "id", root.getContext().getPackageName()));
    }

    static <T extends View> T view(Activity a, String id) {
        return view(a.getWindow().getDecorView(), id);
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Types into the fields as a player can: only into enabled ones. */
    static void type(Activity a, String user, String pass) {
        for (String[] f : new String[][]{{"username_et", user}, {"password_et", pass}}) {
            TextView field = view(a, f[0]);
            assertTrue(f[0] + " enabled", field.isEnabled());
            field.setText(f[1]);
        }
    }

    static void tap(Activity a, String id) {
        tap(a.getWindow().getDecorView(), id);
    }

    /** Taps an enabled, shown view. */
    static void tap(View root, String id) {
        View v = view(root, id);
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
        assertFalse("spinner left after " + text, Screen.loading());
    }

    void waitToken(int count) {
        Screen.waitFor("token for the game", () -> tokens.size() >= count);
        VeltarexToken t = tokens.get(count - 1);
        assertTrue(t.isSuc());
        assertFalse(t.getToken().isEmpty());
        assertFalse(t.getTimestamp().isEmpty());
    }

    static String name() {
        return "u" + (System.nanoTime() % 1000000000L) + (seq++);
    }

    static String phone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000L);
    }

    /** Phone login with the SMS code the stand-in sent. */
    void phoneLogin(Activity login, String phone) {
        tap(login, "login_switch_phone");
        type(login, phone, "");
        tap(login, "getcode_btn");
        Screen.waitFor("code sent", () -> server.lastSmsCode(phone) != null);
        type(login, phone, server.lastSmsCode(phone));
        agreeAndLogin(login);
    }
}
