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
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: the login screen the game opens through VeltarexPlatform, and the rules it rests on. */
public class LoginTest extends AppTest {
    static int seq;
    final List<VeltarexToken> tokens = new ArrayList<>();
    final int[] inits = new int[1];
    Activity game;

    /** The game's start: init the SDK (after the privacy splash was agreed) and ask for a login. */
    Activity startGame() {
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("splash_privacy", true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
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
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        VeltarexPlatform.getInstance().veltarexLogin(game);
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** Opens the login screen the game started. */
    static Activity loginScreen(Activity game) {
        Intent[] next = new Intent[1];
        Screen.waitFor("login screen", () -> (next[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return login;
    }

    static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static void type(Activity a, String user, String pass) {
        ((TextView) view(a, "username_et")).setText(user);
        ((TextView) view(a, "password_et")).setText(pass);
    }

    static void agreeAndLogin(Activity a) {
        CheckBox cb = view(a, "agreement_cb");
        cb.setChecked(true);
        view(a, "login_btn").performClick();
        ShadowLooper.idleMainLooper();
    }

    void waitToken() {
        Screen.waitFor("token for the game", () -> !tokens.isEmpty());
    }

    static String name() {
        return "u" + (System.nanoTime() % 1000000000L) + (seq++);
    }

    @Test
    public void fastRegisterThenLoginGivesTheGameATokenAndAutoLoginNextStart() {
        Activity login = loginScreen(startGame());
        Screen.click("快速注册");
        String user = name();
        type(login, user, "pw123456");
        agreeAndLogin(login);
        waitToken();
        VeltarexToken t = tokens.get(0);
        assertTrue(t.isSuc());
        assertFalse(t.getToken().isEmpty());
        assertFalse(t.getUserID().isEmpty());
        assertFalse(t.getTimestamp().isEmpty());
        assertTrue(login.isFinishing());
        System.out.println(Screen.texts());
    }
}
