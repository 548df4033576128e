package com.sgcp.cthy;

import android.view.View;

import com.lorsadex.game.sdk.connect.VeltarexConnectSDK;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The real-name and bind-phone pops after login. */
public class AfterLoginPopsTest extends GameTest {

    /**
     * Clicks the first shown view tagged "close" in any window, taken in the order Screen.windows
     * gives them; a tagged view that is hidden does not count, and with none found the error lists
     * the screen's texts.
     */
    private static void closePop() {
        for (View root : Screen.windows()) {
            View close = root.findViewWithTag("close");
            if (close != null && close.isShown()) {
                close.performClick();
                return;
            }
        }
        throw new AssertionError("no close; screen: " + Screen.texts());
    }

    @Test
    public void realNameCertificationHandsTheGameItsLogin() {
        server.setConfig("adult_verify", "1");
        startGame();
        register();
        Screen.waitForText("实名认证");
        // The game must not get its login while certification is pending; on failure the message
        // prints every recorded call.
        assertFalse(calls.toString(), calls.toString().contains("login"));
        fill("请输入真实姓名", "张三");
        fill("请输入身份证号码", "11010519491231002X");
        Screen.click("提交认证");
        waitForCall("login ");
        assertFalse(Screen.texts().contains("提交认证"));
        assertEquals("Verified", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhonePopBindsThePhoneOnTheServer() {
        server.setConfig("bind_cellphone", "1");
        loggedIn();
        Screen.waitForText("立即绑定");
        String phone = phone();
        fill("请输入手机号", phone);
        Screen.click("获取验证码");
        Screen.waitFor("the code", () -> server.lastSmsCode(phone) != null);
        fill("请输入验证码", server.lastSmsCode(phone));
        Screen.click("立即绑定");
        Screen.waitFor("the pop to close", () -> !Screen.texts().contains("立即绑定"));
        assertEquals("Phone bound", ShadowToast.getTextOfLatestToast());
        // The server keeps the phone: the next login does not ask again.
        relogin();
        assertFalse(Screen.texts().contains("立即绑定"));
    }

    @Test
    public void bindPhonePopShowsAsOftenADayAsConfigured() {
        server.setConfig("bind_cellphone", "1");
        server.setConfig("bind_cellphone_frequency", "2");
        loggedIn();
        Screen.waitForText("下次再说");
        Screen.click("下次再说");
        relogin();
        Screen.waitForText("下次再说");
        Screen.click("下次再说");
        relogin();
        assertFalse(Screen.texts().contains("下次再说"));
        // The next day (the rule's stored day boundary passed) counts afresh.
        SpHelperUtil.getInstance(game).put("bind_phone_time", 1L);
        relogin();
        Screen.waitForText("下次再说");
        Screen.click("下次再说");
        // A least recharge total the player has not reached: no pop at all.
        server.setConfig("bind_cellphone_money", "6");
        SpHelperUtil.getInstance(game).put("bind_phone_time", 1L);
        // Fetches the config again so the new least recharge reaches the local cache; the wait
        // reads it back as text through the String get.
        VeltarexConnectSDK.getInstance().getConfigApi();
        Screen.waitFor("the config", () -> "6".equals(SpHelperUtil.getInstance(game).get("bind_cellphone_money", "")));
        relogin();
        assertFalse(Screen.texts().contains("下次再说"));
    }

    @Test
    public void realNamePopRefusesBadInputAndClosingStillReportsTheLogin() {
        server.setConfig("adult_verify", "1");
        startGame();
        register();
        Screen.waitForText("提交认证");
        Screen.click("提交认证");
        assertEquals("真实姓名不能为空", ShadowToast.getTextOfLatestToast());
        fill("请输入真实姓名", "张三");
        // The server refuses a number with a wrong check digit; the pop stays.
        fill("请输入身份证号码", "110105194912310021");
        Screen.click("提交认证");
        // The refusal comes back from the server later, so the toast is polled rather than read
        // once.
        Screen.waitFor("the refusal", () -> "Invalid name or ID card number".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Screen.texts().contains("提交认证"));
        assertFalse(calls.toString().contains("login"));
        closePop();
        waitForCall("login ");
    }
}
