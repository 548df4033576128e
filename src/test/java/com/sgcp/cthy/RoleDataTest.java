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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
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
        waitFor("the presence socket", new Callable<Boolean>() {
            public Boolean call() {
                return server.presenceSocketCount() == 1;
            }
        });
        return game;
    }

    private static long todayAt(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void enteringTheGameReportsTheRoleAndAMinorsTimeLimitEndsThePlay() {
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        minorInGame();
        assertEquals("Hero", UserExtraDataManager.getInstance().getVeltarexUserExtraData().getRoleName());
        waitFor("the server's enter_game record", new Callable<Boolean>() {
            public Boolean call() {
                return log.toString().contains("entered game: role 'Hero' (r1) level 12 on s1");
            }
        });

        server.pushOnlineToday(90, todayAt(12));
        Screen.waitForText(LIMIT_TEXT);
        Screen.click("退出游戏");
        waitForCall("logout 8");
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
