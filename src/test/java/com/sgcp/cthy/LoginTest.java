/*
 * Opens the SDK login screen from the Game activity and works its tabs, fields and buttons by view
 * id. Outcomes are read from the tokens the game's callback got and from the toasts the SDK shows.
 * Tokens pile up across the logins of one test, so waitToken(n) and loginAgainAsBefore depend on
 * how many logins came before. Some tests read the server's SMS codes or change its config, which
 * closeAll reloads afterwards. Private helpers find the topmost window's ListView and a web
 * window's title.
 */
package com.sgcp.cthy;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.info.DeviceInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen the game opens through VeltarexPlatform, and the rules it rests on. */
public class LoginTest extends GameTest {

    @Test
    public void fastRegisterGivesTheGameATokenAndTheNextStartLogsInByItself() {
        Activity login = openLogin();
        // The fast-register tab offers a new account and password; logging in registers it, then logs it in.
        tap(login, "login_switch_fastregister");
        String user = text(login, "username_et");
        // Only checks that the tab filled in both fields, with a name over 4 and a password of at
        // least 6 characters.
        assertTrue(user.length() > 4 && text(login, "password_et").length() >= 6);
        agreeAndLogin(login);
        // The first token must succeed and carry a token and timestamp; the screen closes after
        // it.
        waitToken(1);
        assertTrue(login.isFinishing());
        String uid = tokens.get(0).getUserID();
        assertFalse(uid.isEmpty());

        // Next start: the game inits and asks again; the SDK logs the same account in without a screen.
        startGame();
        login();
        waitToken(2);
        assertEquals(uid, tokens.get(1).getUserID());
        // No activity started means the SDK signed the saved account in silently.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void aTakenAccountAndAWrongPasswordAreRefusedAndTheHistoryFillsTheAccount() {
        Activity login = openLogin();
        tap(login, "login_switch_fastregister");
        String user = name();
        // A chosen name replaces the offered one so the test knows the account to retry later.
        typeAccount(login, user, "pw123456");
        agreeAndLogin(login);
        waitToken(1);

        VeltarexPlatform.getInstance().veltarexLogout(game);
        login = loginScreen();
        // The last account and its password are shown on the account tab.
        assertEquals(user, text(login, "username_et"));
        assertEquals("pw123456", text(login, "password_et"));
        // Registering a taken account is refused with the server's message.
        tap(login, "login_switch_fastregister");
        typeAccount(login, user, "pw123456");
        agreeAndLogin(login);
        // The taken account is refused with a toast and no token.
        waitToast("Account already exists");
        tap(login, "login_switch_account");
        typeAccount(login, user, "wrong999");
        agreeAndLogin(login);
        waitToast("Wrong account or password");
        // Neither refusal produced a login result, so the first login's token is still the only
        // one.
        assertEquals(1, tokens.size());

        // Emptying the fields first shows that the history pick is what fills them again.
        typeAccount(login, "", "");
        tap(login, "history_iv");
        // history() is looked up on each pass because the popup's window appears only after the
        // tap is handled.
        Screen.waitFor("history", () -> history() != null && history().getCount() > 0);
        ListView h = history();
        // Position 0 is the first history entry, the account just used.
        h.performItemClick(h.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(user, text(login, "username_et"));
        assertEquals("pw123456", text(login, "password_et"));
        loginAgainAsBefore(login);
    }

    /**
     * Takes a View rather than an Activity, so it can read the title of any window, not just the
     * login screen.
     */
    private static String text(View root) {
        return ((TextView) view(root, "veltarex_common_web_title_tv")).getText().toString();
    }

    private static ListView history() {
        // The last window in Screen.windows() is taken as the one on top, where the history popup
        // shows.
        View top = Screen.windows().get(Screen.windows().size() - 1);
        return find(top);
    }

    /**
     * Depth-first search in child order; returns the first ListView met, or null when the tree
     * holds none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ListView l = find(g.getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void phoneLoginRefusesAWrongCodeThenTheStoredDevicePasswordLogsInAgain() {
        Activity login = openLogin();
        String phone = phone();
        tap(login, "login_switch_phone");
        typeAccount(login, phone, "");
        tap(login, "getcode_btn");
        waitToast("Verification code sent");
        String code = server.lastSmsCode(phone);
        // Picks a code that surely differs from the sent one: 111111 when the real code is 000000,
        // otherwise 000000.
        typeAccount(login, phone, code.equals("000000") ? "111111" : "000000");
        agreeAndLogin(login);
        waitToast("Wrong or expired verification code");
        typeAccount(login, phone, code);
        agreeAndLogin(login);
        waitToken(1);

        // The phone login stores the device id as the password; the account tab shows its AES form, which logs in.
        VeltarexPlatform.getInstance().veltarexLogout(game);
        login = loginScreen();
        assertEquals(phone, text(login, "username_et"));
        // The password field holds the device id encrypted with AESUtil, and logging in with it
        // works.
        assertEquals(AESUtil.encrypt(DeviceInfo.getInstance().getDeviceImei(), ""), text(login, "password_et"));
        loginAgainAsBefore(login);
    }

    @Test
    public void emptyFieldsAndAnUncheckedAgreementShowTheirMessages() {
        Activity login = openLogin();
        tap(login, "login_switch_account");
        // Account tab with empty fields: the empty-field toast comes before the agreement check.
        tap(login, "login_btn");
        waitToast("账号或密码不能为空");
        typeAccount(login, "someone", "pw123456");
        // Fields filled but the agreement unchecked: the agreement toast.
        tap(login, "login_btn");
        waitToast("请先阅读并勾选用户协议和隐私政策");
        tap(login, "login_switch_phone");
        tap(login, "getcode_btn");
        waitToast("请输入手机号");
        tap(login, "login_btn");
        waitToast("手机号或验证码不能为空");
        tap(login, "login_switch_fastregister");
        typeAccount(login, "", "");
        tap(login, "login_btn");
        waitToast("账号或密码不能为空");
        assertTrue(tokens.isEmpty());
    }

    @Test
    public void agreementLinksOpenTheUserAgreementAndThePrivacyPolicy() {
        Activity login = openLogin();
        TextView agreement = view(login, "agreement_tv");
        ClickableSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        // Exactly two clickable spans; the first must open a window titled with the agreement, the
        // second one titled with the policy.
        assertEquals(2, spans.length);
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(agreement);
            String title = i == 0 ? "用户协议" : "隐私政策";
            Screen.waitFor(title, () -> title.equals(text(Screen.windows().get(Screen.windows().size() - 1))));
        }
    }

    /** The server's register_method picks the first tab; a VELTAREX_NO_REGISTER build allows only the password login. */
    @Test
    public void theRegisterMethodAndNoRegisterRulesApply() throws Exception {
        String phone = phone();
        server.setConfig("register_method", "phone");
        Activity first = openLogin();
        // With register_method set to phone, the phone tab is the one checked when the screen
        // opens.
        assertTrue(((RadioButton) view(first, "login_switch_phone")).isChecked());
        phoneLogin(first, phone);
        waitToken(1);
        server.reloadConfig();
        // A no-register build installed anew: the device's latest account from the server's history, with the device password, fixed.
        RuntimeEnvironment.getApplication().getSharedPreferences("veltarex_sdk_sp", Context.MODE_PRIVATE).edit().clear().commit();
        VeltarexSDK.getInstance().getSDKParams().put("VELTAREX_NO_REGISTER", "true");
        startGame();
        Activity login = loginScreen();
        String imei = AESUtil.encrypt(DeviceInfo.getInstance().getDeviceImei(), "");
        // The account arrives after the screen is shown, so the test waits for the password field
        // to fill.
        Screen.waitFor("first history account", () -> imei.equals(text(login, "password_et")));
        assertEquals(phone, text(login, "username_et"));
        assertFalse(view(login, "username_et").isEnabled());
        assertFalse(view(login, "password_et").isEnabled());
        // Disabled fields and a hidden tab group leave only the password login with the given
        // account.
        assertEquals(View.INVISIBLE, view(login, "login_switch_rg").getVisibility());
        loginAgainAsBefore(login);
    }
}
