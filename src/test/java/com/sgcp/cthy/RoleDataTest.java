package com.sgcp.cthy;

import android.app.Application;
import android.content.Intent;

import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.info.UserExtraDataManager;
import com.lorsadex.mobile.service.VeltarexConnectSocketService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: role data on entering the game, and the anti-addiction socket of a verified minor. */
public class RoleDataTest extends GameTest {
    /** Born 2015-01-01: a minor. */
    static final String KID_ID = "110101201501011233";
    private static final String LIMIT_TEXT = "您今日游戏时长已达上限，请注意休息";
    private final PrintStream out = System.out;

    @After
    public void restore() throws Exception {
        System.setOut(out);
        server.reloadConfig();
    }

    static VeltarexUserExtraData role() {
        VeltarexUserExtraData d = new VeltarexUserExtraData();
        d.setDataType(3);
        d.setServerID("s1");
        d.setRoleID("r1");
        d.setRoleName("Hero");
        d.setRoleLevel("12");
        return d;
    }

    /** A verified minor enters the game; returns the open presence socket's service after the SDK bound it. */
    private Game minorInGame() {
        server.setConfig("adult_verify", "1");
        server.setConfig("force_adult_verify", "1");
        Game game = startGame();
        login(game, KID_ID);
        VeltarexPlatform.getInstance().veltarexSubmitExtendData(game, role());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent bound = new Intent(app, VeltarexConnectSocketService.class).putExtra("startForeground", true);
        Robolectric.buildService(VeltarexConnectSocketService.class, bound).create().get().onBind(bound);
        waitFor("the presence socket", () -> server.presenceSocketCount() == 1);
        return game;
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis() / 1000;
    }

    /** What the stand-in prints from now on (it logs each enter_game it gets). */
    private static ByteArrayOutputStream serverLog() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        return log;
    }

    @Test
    public void enteringTheGameReportsTheRoleAndAMinorsTimeLimitEndsThePlay() {
        final ByteArrayOutputStream log = serverLog();
        minorInGame();
        assertEquals("Hero", UserExtraDataManager.getInstance().getVeltarexUserExtraData().getRoleName());
        waitFor("the server's enter_game record", () -> log.toString().contains("entered game: role 'Hero' (r1) level 12 on s1"));

        server.pushOnlineToday(90, todayAt(12));
        Screen.waitForText(LIMIT_TEXT);
        Screen.click("退出游戏");
        waitForCall("logout 8");
    }

    @Test
    public void theDataTypeDecidesTheReportAndOnlyAVerifiedPlayerIsWatched() {
        final ByteArrayOutputStream log = serverLog();
        server.setConfig("force_adult_verify", "1");
        Game game = startGame();
        login(game);
        VeltarexUserExtraData created = role(), levelUp = role(), unset = role();
        created.setDataType(2);
        created.setRoleName("Newbie");
        levelUp.setDataType(4);
        levelUp.setRoleName("Leveled");
        unset.setDataType(0);
        unset.setRoleName("Plain");
        for (VeltarexUserExtraData d : new VeltarexUserExtraData[]{created, levelUp, unset}) {
            VeltarexPlatform.getInstance().veltarexSubmitExtendData(game, d);
        }
        // Type 2 (role created) reports level 0, type 4 (level up) is not reported, unset counts as entering.
        waitFor("both reports", () -> log.toString().contains("role 'Newbie' (r1) level 0 on s1")
                && log.toString().contains("role 'Plain' (r1) level 12 on s1"));
        assertFalse(log.toString().contains("Leveled"));
        assertEquals(3, unset.getDataType());
        assertEquals("Plain", UserExtraDataManager.getInstance().getVeltarexUserExtraData().getRoleName());
        // Without real-name verification no anti-addiction socket is bound.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void aBanHourStopsAMinorAndAServerCloseLogsOut() {
        minorInGame();
        server.pushOnlineToday(10, todayAt(22));
        Screen.waitForText(LIMIT_TEXT);
        server.pushPresenceClose(false);
        waitForCall("logout 8");
        assertTrue(calls.toString(), calls.indexOf("logout 8") == calls.lastIndexOf("logout 8"));
    }
}
