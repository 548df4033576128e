package com.sgcp.cthy;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logout tells the game, hides the float, and the next login asks again. */
public class LogoutTest extends GameTest {

    @Test
    public void logoutTellsTheGameHidesTheFloatAndTheNextLoginAsks() {
        loggedIn();
        assertNotNull(floatView());
        // While logged in, the game's next login signs the same player in without a screen.
        login();
        // calls.get(1) is the entry loggedIn() recorded for its login; the automatic login is done
        // once that same entry appears a second time.
        Screen.waitFor("the automatic login", () -> Collections.frequency(calls, calls.get(1)) == 2);
        // No activity is started, so the automatic login shows no login screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        VeltarexPlatform.getInstance().veltarexLogout(game);
        Screen.waitFor("the logout", () -> calls.contains("logout 8"));
        // The whole call log in order: one init, the two logins, then the logout with nothing
        // between.
        assertEquals(Arrays.asList("init 1", calls.get(1), calls.get(1), "logout 8"), calls);
        assertNull(floatView());
        assertTrue(loginScreen() instanceof LoginActivity);
    }
}
