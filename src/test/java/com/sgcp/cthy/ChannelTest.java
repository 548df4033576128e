package com.sgcp.cthy;

import android.app.Activity;
import android.widget.RadioButton;

import com.lorsadex.game.sdk.VeltarexSDK;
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel path of a channel build (channel "350", login_swift "0"): channel login, aggregate login, pay switch and channel order. */
public class ChannelTest extends GameTest {

    /** A channel build: its settings name the channel, and the server gives the login to the channel (login_swift "0"). */
    private void startChannelGame() {
        // Set before startGame so init already sees the channel.
        VeltarexSDK.getInstance().getSDKParams().put("VELTAREX_CHANNEL_NAME", "350");
        server.setConfig("login_swift", "0");
        startGame();
    }

    /**
     * Uid of the first "login " call; substring(6) drops the six-character prefix ("login 42"
     * gives "42"). Null while none has been made.
     */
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
        // Web pay off keeps the channel's own order path; with the default, the SDK pay popup
        // opens instead.
        server.setConfig("server.web_pay", "0");
        startChannelGame();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        Screen.waitFor("the aggregate login", () -> loginUid() != null);
        SpHelperUtil sp = SpHelperUtil.getInstance(game);
        assertEquals(loginUid(), sp.get("uid", ""));
        // The channel openid is stored with the channel name as its prefix.
        assertTrue(sp.get("channel_openid", ""), sp.get("channel_openid", "").startsWith("350:"));
        // The channel login opens none of the SDK's screens.
        assertNull(shadowOf(game).getNextStartedActivity());
        // The game may ask the SDK for the token later.
        assertSame(tokens.get(0), VeltarexSDK.getInstance().getUToken());

        later();
        VeltarexPlatform.getInstance().veltarexPay(game, PayTest.order("6"));
        // A second tap right after is refused.
        VeltarexPlatform.getInstance().veltarexPay(game, PayTest.order("6"));
        assertEquals("正在下单，请勿重复操作", ShadowToast.getTextOfLatestToast());
        // The channel order goes to the channel's pay plugin, which reports the stand-in's unpaid answer.
        waitForCall("pay 33");
        // The channel order's id is kept locally.
        assertFalse(sp.get("order_id", "").isEmpty());
        assertNull(VeltarexPayPop.veltarexPayPop);
    }

    /** When the server moves a channel build to the SDK's own login, its first login screen is locked to the channel account. */
    @Test
    public void theFirstOwnLoginScreenIsLockedToTheEarlierChannelAccount() {
        startChannelGame();
        VeltarexPlatform.getInstance().veltarexLogin(game);
        Screen.waitFor("the aggregate login", () -> loginUid() != null);
        // Only the server's answer changes; the earlier channel login stays stored for the restart
        // to find.
        server.setConfig("login_swift", "1");
        startGame();
        Activity login = loginScreen();
        assertTrue(((RadioButton) view(login, "login_switch_account")).isChecked());
        // With these disabled, only the stored channel account can be used to log in.
        for (String id : new String[]{"username_et", "password_et", "forget_tv", "login_switch_phone", "login_switch_fastregister"}) {
            assertFalse(id, view(login, id).isEnabled());
        }
        loginAgainAsBefore(login);
    }

    @Test
    public void aLoginAskedBeforeTheConfigAnswerIsReplayedThroughTheChannel() {
        // The login is asked before the config answer arrives. It must be kept and run once the
        // channel path is known.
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
        // The SDK's own login screen opens, and no channel login happens.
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
        // No channel order is made when the pay popup opens.
        assertFalse(calls.contains("pay 33"));
    }
}
