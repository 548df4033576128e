/*
 * Drives the floating button that appears after login: tapping it opens a menu whose items each
 * start UserCenterActivity on one tab, and channel switches or empty server addresses remove
 * items. open returns the page shown, then finishes the user centre so the next item starts from
 * the game again.
 */
package com.sgcp.cthy;

import android.content.Intent;
import android.app.Activity;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexUserExtraData;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.account.AccountFragment;
import com.lorsadex.mobile.ui.activity.customer.CustomerServiceFragment;
import com.lorsadex.mobile.ui.activity.giftbag.GiftBagFragment;
import com.lorsadex.mobile.ui.activity.redbag.RedBagFragment;
import com.lorsadex.mobile.ui.activity.share.ShareFragment;
import com.lorsadex.mobile.ui.activity.strategy.StrategyFragment;
import com.lorsadex.mobile.ui.activity.usercenter.UserCenterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The float menu shown after login; each item opens its user-centre tab. */
public class FloatMenuTest extends GameTest {

    /** Opens the float's menu, taps the item and returns the page the user centre shows. */
    private Class<?> open(String item) {
        floatView().performClick();
        Screen.click(item);
        Activity uc = started(game);
        Class<?> page = shownPage(uc).getClass();
        // Finishing and closing the user centre here means the next started activity read belongs
        // to the next item.
        uc.finish();
        closeFinished();
        return page;
    }

    /**
     * Reports role entry with server and role fields, the step the red-packet item waits for;
     * package-visible so other tests can use it.
     */
    static void enterGame(Activity game) {
        VeltarexUserExtraData data = new VeltarexUserExtraData();
        data.setDataType(VeltarexUserExtraData.TYPE_ENTER_GAME);
        data.setServerID("10001");
        data.setServerName("S1");
        data.setRoleID("1000");
        data.setRoleName("Hero & Co");
        data.setRoleLevel("9");
        VeltarexPlatform.getInstance().veltarexSubmitExtendData(game, data);
    }

    @Test
    public void eachItemOpensItsUserCentreTab() {
        loggedIn();
        assertNotNull(floatView());
        assertEquals(AccountFragment.class, open("账号"));
        assertEquals(GiftBagFragment.class, open("礼包"));
        assertEquals(CustomerServiceFragment.class, open("客服"));
        assertEquals(ShareFragment.class, open("分享"));
        assertEquals(StrategyFragment.class, open("攻略"));

        // The red packet needs the player in the game first.
        floatView().performClick();
        Screen.click("红包");
        assertEquals("请先进入游戏", ShadowToast.getTextOfLatestToast());
        // Refused: the toast asks the player to enter the game first and nothing is started; a
        // second tap is refused the same way.
        assertNull(shadowOf(game).getNextStartedActivity());
        Screen.click("红包");
        assertNull(shadowOf(game).getNextStartedActivity());
        enterGame(game);
        Screen.click("红包");
        assertEquals(RedBagFragment.class, shownPage(started(game)).getClass());
    }

    @Test
    public void channelSwitchesAndEmptyAddressesHideItemsAndTabs() {
        server.setConfig("guide_url", "");
        server.setConfig("red_bag_url", "");
        startGame();
        // The hide switches go into the SDK params after start and before login, and the menu
        // built afterwards honours them.
        VeltarexSDK.getInstance().getSDKParams().put("HIDE_GIFT", "true");
        VeltarexSDK.getInstance().getSDKParams().put("HIDE_SERVICE", "true");
        register();
        waitForCall("login ");
        floatView().performClick();
        List<String> menu = Screen.texts();
        assertTrue(menu.toString(), menu.contains("账号") && menu.contains("分享"));
        // Gift and service are hidden by the switches, guide and red packet by their empty
        // addresses.
        for (String hidden : new String[]{"礼包", "客服", "红包", "攻略"}) {
            assertFalse(hidden + " in " + menu, menu.contains(hidden));
        }
        Screen.click("分享");
        Intent intent = shadowOf(game).peekNextStartedActivity();
        // The extra keeps the share item's place in the full tab list, 3, while the user centre
        // builds only 2 pages and still shows the share page.
        assertEquals(3, intent.getIntExtra("pos", -1));
        UserCenterActivity uc = (UserCenterActivity) started(game);
        assertEquals(2, uc.getCount());
        assertEquals(ShareFragment.class, shownPage(uc).getClass());
    }
}
