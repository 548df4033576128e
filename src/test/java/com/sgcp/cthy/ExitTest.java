package com.sgcp.cthy;

import android.app.Activity;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;

import org.junit.Test;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Job 13: the exit dialog, the game's onExit and every activity finished. */
public class ExitTest extends GameTest {
    private static final String QUESTION = "确定要退出游戏吗？";

    @Test
    public void confirmingTheExitTellsTheGameAndFinishesEveryActivity() {
        Game game = startGame();
        login(game);
        List<Activity> open = new ArrayList<>(VeltarexSDK.getInstance().activityStack);
        assertEquals(2, open.size());
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);

        // The SDK ends the process last; here the exit is stopped there and seen.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            Screen.click("退出");
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(calls.toString(), calls.contains("exit"));
        for (Activity a : open) {
            assertTrue(a + " finished", a.isFinishing());
        }
    }

    @Test
    public void continuingOrAskingAgainOnlyClosesTheDialog() {
        Game game = startGame();
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);
        Screen.click("继续游戏");
        assertFalse(Screen.texts().contains(QUESTION));

        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitForText(QUESTION);
        VeltarexPlatform.getInstance().veltarexExit(game);
        Screen.waitFor("the dialog closed", () -> !Screen.texts().contains(QUESTION));
        assertFalse(calls.contains("exit"));
        assertFalse(game.isFinishing());
    }
}
