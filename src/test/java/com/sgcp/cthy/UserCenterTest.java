package com.sgcp.cthy;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.connect.VeltarexConnectSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.activity.usercenter.UserCenterActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre's account page, gift bag, customer service, share, red bag and strategy. */
public class UserCenterTest extends GameTest {

    /**
     * Opens the account tab and returns the UserCenterActivity that the game started, so tests can
     * type into its fields.
     */
    private Activity account() {
        // The player has played a while since the login.
        later();
        floatView().performClick();
        Screen.click("账号");
        return started(game);
    }

    /**
     * Polls until the latest toast has exactly this text, for toasts that only come after a server
     * reply.
     */
    private static void toast(final String text) {
        Screen.waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Waits for an SMS code for the phone that differs from before. Null takes the first code
     * sent; passing the previous code waits for a fresh one.
     */
    private String code(String phone, String before) {
        Screen.waitFor("a code for " + phone, () -> server.lastSmsCode(phone) != null && !server.lastSmsCode(phone).equals(before));
        return server.lastSmsCode(phone);
    }

    /**
     * Keeps the first three digits and everything from index 9 on, so an 11-digit 13812345678
     * shows as 138******78.
     */
    private static String masked(String phone) {
        return phone.substring(0, 3) + "******" + phone.substring(9);
    }

    @Test
    public void accountPageBindsAPhoneAndChangesIt() {
        loggedIn();
        Activity uc = account();
        assertTrue(Screen.texts().containsAll(Arrays.asList(user, "未绑定")));
        Screen.click("绑定手机号");
        String phone = phone();
        type(uc, "phone_et", phone);
        Screen.click("获取验证码");
        type(uc, "code_et", code(phone, null));
        Screen.click("立即绑定");
        toast("Phone bound");
        Screen.waitForText(masked(phone));
        Screen.click("修改绑定手机号");
        assertTrue(Screen.texts().contains(masked(phone)));
        String next = phone();
        type(uc, "phone_et", next);
        type(uc, "affirm_phone_et", phone);
        Screen.click("确认修改");
        // The two numbers differ, so the form refuses before any request and the toast is already
        // there.
        assertEquals("两次输入的手机号不一致", ShadowToast.getTextOfLatestToast());
        // The code for a change goes to the phone bound now.
        String old = server.lastSmsCode(phone);
        Screen.click("获取验证码");
        type(uc, "affirm_phone_et", next);
        type(uc, "code_et", code(phone, old));
        Screen.click("确认修改");
        // After the change only the new number is shown, masked.
        Screen.waitForText(masked(next));
        assertFalse(Screen.texts().contains(masked(phone)));
    }

    @Test
    public void changedPasswordLogsOutAndSignsInAgain() {
        loggedIn();
        Activity uc = account();
        Screen.click("修改密码");
        type(uc, "oldpwd_et", password);
        type(uc, "newpwd_et", "new" + password);
        type(uc, "newpwd_again_et", "new" + password);
        Screen.click("确认修改");
        toast("Password changed");
        // A changed password reports logout code 8 to the game and closes the user centre.
        waitForCall("logout 8");
        assertTrue(uc.isFinishing());
        // The login screen opens with the account and its new password filled in.
        signIn(started(game));
        assertEquals("new" + password, SpHelperUtil.getInstance(game).get("last_password", ""));
    }

    @Test
    public void changePasswordRefusesMissingMismatchedAndWrongOldPasswords() {
        loggedIn();
        Activity uc = account();
        Screen.click("修改密码");
        // With an empty form, the old-password check comes first.
        Screen.click("确认修改");
        assertEquals("原密码不能为空", ShadowToast.getTextOfLatestToast());
        type(uc, "oldpwd_et", password);
        type(uc, "newpwd_et", "abc12345");
        type(uc, "newpwd_again_et", "abc12346");
        Screen.click("确认修改");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The new pair now matches, so the request reaches the server, which rejects the wrong old
        // password. No logout follows and the stored password stays the same.
        type(uc, "oldpwd_et", "wrong" + password);
        type(uc, "newpwd_again_et", "abc12345");
        Screen.click("确认修改");
        toast("Wrong old password");
        assertFalse(uc.isFinishing());
        assertFalse(calls.contains("logout 8"));
        assertEquals(password, SpHelperUtil.getInstance(game).get("last_password", ""));
    }

    /**
     * Depth-first search for the first WebView among children that is shown, skipping hidden pages
     * of other tabs. A WebView passed in directly is returned whether shown or not.
     */
    private static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = web(((ViewGroup) v).getChildAt(i));
                if (w != null && w.isShown()) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Switches tab and reads the URL that the current page's WebView loaded last.
     */
    private static String page(Activity uc, String tab) {
        Screen.click(tab);
        return shadowOf(web(shownPage(uc).getView())).getLastLoadedUrl();
    }

    /** Taps the grid cell showing the text, as AdapterView dispatches it. */
    private static void tapCell(Activity uc, String text) {
        AdapterView<?> grid = view(uc, "gridview");
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The child index is passed as both position and id, which matches only while the grid
            // shows its items from the first one.
            if (Screen.texts().contains(text) && text.equals(((TextView) view(grid.getChildAt(i), "content_tv")).getText().toString())) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return;
            }
        }
        // No visible cell carries the text.
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void pagesShowGiftsServiceShareRedBagAndStrategy() {
        // The server's customer service QQ, phone and WeChat account, which the service tab shows.
        String[][] config = {{"gm_qq", "12345"}, {"gm_phone", "4000"}, {"wechat_mp", "cthy_mp"}};
        for (String[] c : config) {
            server.setConfig(c[0], c[1]);
        }
        loggedIn();
        // Entering the game reports a role, whose id, name, server and level appear in the red bag
        // query below.
        FloatMenuTest.enterGame(game);
        Activity uc = account();
        String base = URLConstant.BASE_URL;
        String sid = SpHelperUtil.getInstance(game).get("session_id", "");
        String uid = SpHelperUtil.getInstance(game).get("uid", "");
        assertEquals(base + "game_gift/card/list/game_id/1001?session_id=" + sid, page(uc, "礼包"));

        Screen.click("客服");
        assertTrue(Screen.texts().containsAll(Arrays.asList("在线客服", "QQ客服", "电话客服", "微信公众号", "截图", "客服QQ：12345\n客服电话：4000")));
        tapCell(uc, "QQ客服");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the QQ cell copies the configured number.
        assertEquals("12345", clip.getPrimaryClip().getItemAt(0).getText().toString());
        tapCell(uc, "电话客服");
        // The phone cell shows a dialog with the tel: address before any call is placed.
        Screen.waitForText("tel:4000");
        Screen.click("取消");
        tapCell(uc, "微信公众号");
        Screen.waitForText("cthy_mp");
        uc.onBackPressed();

        Screen.click("分享");
        Screen.click("复制链接");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals(base + "download/game.apk", clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Query tail shared by the red bag and strategy pages; sid is empty here.
        String rest = "?sid=&role_id=1000&uid=" + uid + "&username=" + user + "&session_id=" + sid + "&game_id=1001";
        // The role name Hero & Co is percent-encoded, with the space as %20 and the ampersand as
        // %26.
        assertEquals(base + "h5/red_bag.html" + rest + "&role_name=Hero%20%26%20Co&sname=S1&server_id=10001&level=9", page(uc, "红包"));
        assertEquals(base + "h5/guide.html" + rest, page(uc, "攻略"));

        // Online service opens the configured page over the user centre.
        Screen.click("客服");
        tapCell(uc, "在线客服");
        // More than three windows means the service page has opened on top, and the last window is
        // the newest.
        Screen.waitFor("the service page", () -> Screen.windows().size() > 3);
        View top = Screen.windows().get(Screen.windows().size() - 1);
        WebView service = web(top);
        assertEquals(base + "h5/service.html", shadowOf(service).getLastLoadedUrl());
        // No plain-HTTP parts in a secure page; a cookie the page set goes with the native requests once a link is tapped.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, service.getSettings().getMixedContentMode());
        CookieManager.getInstance().setCookie(base + "h5/service.html", "chat=42");
        shadowOf(service).getWebViewClient().shouldOverrideUrlLoading(service, linkTap(base + "h5/guide.html"));
        // The cookie set in the WebView is found in the native HTTP cookie store for the tapped
        // URL.
        String sent = CallHttpRequest.cookieManager().getCookieStore().get(URI.create(base + "h5/guide.html")).toString();
        assertTrue(sent, sent.contains("chat=42"));
    }

    /** A tapped link as Android 7 and later hand it to the page's client. */
    private static WebResourceRequest linkTap(String url) {
        // A main-frame GET tapped by the user, with no redirect and no headers.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }

    @Test
    public void shareCopiesTheLinkAfterTheSystemRebuiltTheUserCentre() {
        loggedIn();
        floatView().performClick();
        Screen.click("分享");
        // Runs the UserCenterActivity from the intent the game started, under a controller that
        // can recreate it.
        ActivityController<UserCenterActivity> uc = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Back in the user centre after the system had closed it in the background.
        uc.recreate();
        Screen.click("复制链接");
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        // Takes the rebuilt activity through the rest of its lifecycle.
        uc.pause().stop().destroy();
    }

    @Test
    public void customerServiceItemsFollowTheShowArrayAndTheServersList() {
        startGame();
        // The show array keeps items 0 and 2, online service and phone service, and leaves QQ out.
        VeltarexSDK.getInstance().getSDKParams().put("CUSTOMER_SHOW_ARRAY", "0,2");
        // Opens the user centre on the customer service page.
        VeltarexSDKUI.getInstance().jumpUserCenter(2);
        Activity uc = started(game);
        assertTrue(Screen.texts().containsAll(Arrays.asList("在线客服", "电话客服")));
        assertFalse(Screen.texts().contains("QQ客服"));
        uc.finish();
        // The server's customer_list wins over the build's array.
        server.setConfig("customer_list", "5");
        server.setConfig("gm_qq", "777");
        // Fetches the config again; the wait ends once customer_list "5" is stored.
        VeltarexConnectSDK.getInstance().getConfigApi();
        Screen.waitFor("the config", () -> "5".equals(SpHelperUtil.getInstance(game).get("customer_list", "")));
        VeltarexSDKUI.getInstance().jumpUserCenter(2);
        started(game);
        // With list "5", the QQ group item shows the new gm_qq and online service is gone.
        assertTrue(Screen.texts().contains("客服QQ群:777"));
        assertFalse(Screen.texts().contains("在线客服"));
    }
}
