/*
 * Checks the dialog opened by veltarexExit: confirming tells the game and finishes each activity
 * that was open, while continuing, or calling veltarexExit again, only closes it.
 */
package com.sgcp.cthy;

import android.app.Activity;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The exit dialog, the game's onExit and every activity finished. */
public class ExitTest extends GameTest {
    private static final String QUESTION = "确定要退出游戏吗？";

    @Test
    public void confirmingTheExitTellsTheGameAndFinishesEveryActivity() {
        loggedIn();
        // The copy is taken before exiting, so the activities checked below stay fixed whatever
        // the exit does to the stack.
        List<Activity> open = new ArrayList<>(VeltarexSDK.getInstance().activityStack);
        // After login two activities are on the stack, the game and one more.
        assertEquals(2, open.size());
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);

        // The SDK ends the process last; here the exit is stopped there and seen.
        assertEquals("exit 0", clickToExit("退出"));
        assertTrue(calls.toString(), calls.contains("exit"));
        for (Activity a : open) {
            assertTrue(a + " finished", a.isFinishing());
        }
    }

    @Test
    public void continuingOrAskingAgainOnlyClosesTheDialog() {
        startGame();
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);
        Screen.click("继续游戏");
        assertFalse(Screen.texts().contains(QUESTION));

        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);
        // A second exit request while the dialog is up closes it instead of opening another.
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitFor("the dialog closed", () -> !Screen.texts().contains(QUESTION));
        assertFalse(calls.contains("exit"));
        assertFalse(game.isFinishing());
    }
}
