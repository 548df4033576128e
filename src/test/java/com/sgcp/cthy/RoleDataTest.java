/*
 * Covers the role data the game submits and the anti-addiction watch on a verified minor. role()
 * builds enter-game data that each test adjusts. minorInGame turns verification on, sets the
 * single ban hour twelve hours away from now, logs in with the minor's id and enters the game.
 * enter submits the role and then builds the bound presence service itself, because Robolectric
 * does not run bound services. The tests then push online time or a close from the server and
 * watch for the limit text or a logout.
 */
package com.sgcp.cthy;

import android.app.Application;
import android.content.Intent;

import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.info.UserExtraDataManager;
import com.lorsadex.mobile.service.VeltarexConnectSocketService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Role data on entering the game, and the anti-addiction socket of a verified minor. */
public class RoleDataTest extends GameTest {
    /** Born 2015-01-01: a minor. */
    static final String KID_ID = "110101201501011233";
    /**
     * The exact text of the limit dialog; tests wait for it or check that it is absent.
     */
    private static final String LIMIT_TEXT = "您今日游戏时长已达上限，请注意休息";
    /**
     * It is read once, when the class loads, and all tests use that value.
     */
    private static final int NOW_HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    /**
     * Twelve hours away, so it is never the current hour: NOW_HOUR 15 gives 3, and NOW_HOUR 20
     * gives (20 + 12) % 24 = 8.
     */
    private static final int BAN_HOUR = (NOW_HOUR + 12) % 24;

    static VeltarexUserExtraData role() {
        VeltarexUserExtraData d = new VeltarexUserExtraData();
        // Enter-game is the default type; single tests switch it to create-role, level-up or 0.
        d.setDataType(VeltarexUserExtraData.TYPE_ENTER_GAME);
        d.setServerID("s1");
        d.setRoleID("r1");
        d.setRoleName("Hero");
        d.setRoleLevel("12");
        return d;
    }

    /** A verified minor enters the game, with the anti-addiction socket the SDK binds open. */
    private void minorInGame() {
        server.setConfig("adult_verify", "1");
        server.setConfig("force_adult_verify", "1");
        // The one ban hour is half a day away, so the socket's greeting (sent with the time now) is allowed.
        server.setConfig("kid_ban_time", String.valueOf(BAN_HOUR));
        // The id is KID_ID, which makes the logged-in player a minor.
        loggedIn(KID_ID);
        enter();
    }

    /** Enters the game with the role; runs the presence service the SDK binds, as the system would. */
    private void enter() {
        VeltarexPlatform.getInstance().veltarexSubmitExtendData(game, role());
        Application app = RuntimeEnvironment.getApplication();
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // A bound connection shows the SDK asked for the presence service.
        assertTrue(bound > 0);
        Intent intent = new Intent(app, VeltarexConnectSocketService.class).putExtra("startForeground", true);
        // onBind is called on the built service with the same intent, much as the system would
        // call it.
        Robolectric.buildService(VeltarexConnectSocketService.class, intent).create().get().onBind(intent);
        // Exactly one socket is expected, including when enter runs a second time in the same
        // test.
        Screen.waitFor("the presence socket", () -> server.presenceSocketCount() == 1);
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        // The minutes and seconds of now are kept, and the result is in seconds: at 15:42:10,
        // todayAt(3) gives today's 03:42:10.
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void enteringTheGameReportsTheRoleAndAMinorsTimeLimitEndsThePlay() {
        // log collects printed output, and the waits below search it for the server's record of
        // the role.
        StringBuffer log = printed();
        minorInGame();
        assertEquals("Hero", UserExtraDataManager.getInstance().getVeltarexUserExtraData().getRoleName());
        Screen.waitFor("the server's enter_game record", () -> log.toString().contains("entered game: role 'Hero' (r1) level 12 on s1"));

        // An online time of 90 set at the current hour brings up the limit dialog; the third
        // test's 89 does not.
        server.pushOnlineToday(90, todayAt(NOW_HOUR));
        Screen.waitForText(LIMIT_TEXT);
        // Exiting from the limit dialog reaches the game as "logout 8".
        Screen.click("退出游戏");
        waitForCall("logout 8");
    }

    @Test
    public void theDataTypeDecidesTheReportAndOnlyAVerifiedPlayerIsWatched() {
        StringBuffer log = printed();
        server.setConfig("force_adult_verify", "1");
        loggedIn();
        // Three copies of the same role, with only the type and name changed, so each report can
        // be told apart by name.
        VeltarexUserExtraData created = role(), levelUp = role(), unset = role();
        created.setDataType(VeltarexUserExtraData.TYPE_CREATE_ROLE);
        created.setRoleName("Newbie");
        levelUp.setDataType(VeltarexUserExtraData.TYPE_LEVEL_UP);
        levelUp.setRoleName("Leveled");
        unset.setDataType(0);
        unset.setRoleName("Plain");
        for (VeltarexUserExtraData d : new VeltarexUserExtraData[]{created, levelUp, unset}) {
            VeltarexPlatform.getInstance().veltarexSubmitExtendData(game, d);
        }
        // A created role reports level 0, a level up is not reported, unset counts as entering.
        Screen.waitFor("both reports", () -> log.toString().contains("role 'Newbie' (r1) level 0 on s1")
                && log.toString().contains("role 'Plain' (r1) level 12 on s1"));
        // The level-up role must never appear in any report.
        assertFalse(log.toString().contains("Leveled"));
        // A type of 0 is rewritten to enter-game on the very object that was submitted.
        assertEquals(VeltarexUserExtraData.TYPE_ENTER_GAME, unset.getDataType());
        assertEquals("Plain", UserExtraDataManager.getInstance().getVeltarexUserExtraData().getRoleName());
        // Without real-name verification no anti-addiction socket is bound.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void underTheLimitAMinorPlaysOnUntilAServerCloseAndABanHourStopsHim() {
        minorInGame();
        // 89 stays under the limit, so the only thing that ends play is the server's close.
        server.pushOnlineToday(89, todayAt(NOW_HOUR));
        server.pushPresenceClose(false);
        waitForCall("logout 8");
        // The logout came from the close, not from the limit dialog.
        assertFalse(Screen.texts().contains(LIMIT_TEXT));

        // Entering again opens a new presence socket for the second check.
        enter();
        // Even a small online time, when stamped at the ban hour, brings up the limit dialog.
        server.pushOnlineToday(10, todayAt(BAN_HOUR));
        Screen.waitForText(LIMIT_TEXT);
    }
}
