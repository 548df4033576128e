package com.sgcp.cthy;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.login.LoginActivity;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: the channel path (login_swift "0", channel "350"): channel login, aggregate login, pay switch and channel order. */
public class ChannelTest extends GameTest {

    private void startChannelGame() {
        server.setConfig("login_swift", "0");
        startGame();
    }

    private static String loginUid() {
        for (String c : calls) {
            if (c.startsWith("login ")) {
                return c.substring(6);
            }
        }
        return null;
    }

    @Test
    public void channelLoginAndChannelOrderReachTheGame() {
        server.setConfig("server.web_pay", "0");
        startChannelGame();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        Screen.waitFor("the aggregate login", () -> loginUid() != null);
        SpHelperUtil sp = SpHelperUtil.getInstance(game);
        assertEquals(loginUid(), sp.get("uid", ""));
        assertTrue(sp.get("channel_openid", ""), sp.get("channel_openid", "").startsWith("350:"));
        assertNull(shadowOf(game).getNextStartedActivity());

        later();
        VeltarexPlatform.getInstance().veltarexPay(game, PayTest.order("6"));
        // A second tap right after is refused.
        VeltarexPlatform.getInstance().veltarexPay(game, PayTest.order("6"));
        assertEquals("正在下单，请勿重复操作", ShadowToast.getTextOfLatestToast());
        // The channel order goes to the channel's pay plugin, which reports the stand-in's unpaid answer.
        waitForCall("pay 33");
        assertFalse(sp.get("order_id", "").isEmpty());
        assertNull(VeltarexPayPop.veltarexPayPop);
    }

    @Test
    public void aLoginAskedBeforeTheConfigAnswerIsReplayedThroughTheChannel() {
        loginAtOnce = true;
        startChannelGame();
        Screen.waitFor("the replayed channel login", () -> loginUid() != null);
    }

    @Test
    public void aCachedOwnSdkChoiceOutweighsTheServersChannelChoice() {
        // login_swift "1" cached from an earlier answer outweighs the server's "0".
        SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).put("login_swift", "1");
        startChannelGame();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        assertEquals(LoginActivity.class, started(game).getClass());
        assertNull(loginUid());
    }

    @Test
    public void theWebPaySwitchOpensTheSdkPayPopupOnTheChannelPath() {
        startChannelGame();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        Screen.waitFor("the aggregate login", () -> loginUid() != null);
        later();
        VeltarexPlatform.getInstance().veltarexPay(game, PayTest.order("6"));
        Screen.waitFor("the pay popup", () -> VeltarexPayPop.veltarexPayPop != null);
        assertFalse(calls.contains("pay 33"));
    }
}
