/*
 * Walks the three forgot-password steps reached from the login screen's forget link. The steps are
 * child fragments of a ForgetFragment inside a ViewPager, found through step: step 1 takes the
 * account and the captcha shown, step 2 sends an SMS code, and step 3 takes that code and the new
 * password twice. Each account comes from an SMS login followed by a logout, leaving the login
 * screen open.
 */
package com.sgcp.cthy;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetFragment;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetStep1Fragment;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetStep2Fragment;
import com.lorsadex.mobile.ui.activity.forgetpwd.ForgetStep3Fragment;

import org.junit.Test;

/** Forgot password in three steps from the login screen's link, and the checks of each step. */
public class ForgotPasswordTest extends GameTest {

    /** A phone account made by SMS login; returns the login screen opened again after a logout. */
    private Activity phoneAccount(String phone) {
        // Waiting for the first token makes sure the phone account exists before the logout.
        phoneLogin(openLogin(), phone);
        waitToken(1);
        VeltarexPlatform.getInstance().veltarexLogout(game);
        return loginScreen();
    }

    /**
     * Searches each ForgetFragment for a child of the given type whose view exists; it returns
     * null until then, which the waits poll on.
     */
    private static View step(Activity login, Class<? extends Fragment> type) {
        for (Fragment f : ((FragmentActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof ForgetFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c) && c.getView() != null) {
                        return c.getView();
                    }
                }
            }
        }
        return null;
    }

    private static void set(View page, String id, String value) {
        ((TextView) view(page, id)).setText(value);
    }

    /** Step 1 with its captcha loaded; returns the page. */
    private static View openForget(Activity login) {
        tap(login, "forget_tv");
        // Step 1 is ready only once its captcha image has a drawable, since the test types the
        // captcha text next.
        Screen.waitFor("captcha", () -> step(login, ForgetStep1Fragment.class) != null
                && ((ImageView) view(step(login, ForgetStep1Fragment.class), "code_iv")).getDrawable() != null);
        return step(login, ForgetStep1Fragment.class);
    }

    /** Steps 1 and 2 passed: the SMS code is sent and step 3 is shown. */
    private View toStep3(Activity login, View s1, String phone) {
        set(s1, "username_et", phone);
        set(s1, "code_et", server.captchaText());
        tap(s1, "comfirm_btn");
        // Step 2 counts as shown once its code link's text contains an asterisk.
        Screen.waitFor("step 2", () -> String.valueOf(((TextView) view(step(login, ForgetStep2Fragment.class), "get_code_tv")).getText()).contains("*"));
        tap(step(login, ForgetStep2Fragment.class), "get_code_tv");
        Screen.waitFor("code", () -> server.lastSmsCode(phone) != null);
        View s3 = step(login, ForgetStep3Fragment.class);
        // Page index 2 is the third step, counting from zero.
        Screen.waitFor("step 3 shown", () -> ((ViewPager) s3.getParent()).getCurrentItem() == 2);
        return s3;
    }

    private static void setPasswords(View s3, String code, String pwd, String again) {
        set(s3, "code_et", code);
        set(s3, "newpwd_et", pwd);
        set(s3, "newpwd_again_et", again);
        tap(s3, "comfirm_btn");
    }

    private void reset(Activity login, String phone, String password) {
        View s3 = toStep3(login, openForget(login), phone);
        setPasswords(s3, server.lastSmsCode(phone), password, password);
        Screen.waitFor("changed", () -> view(s3, "change_succ_ll").getVisibility() == View.VISIBLE);
        tap(s3, "succ_back_btn");
    }

    @Test
    public void resetInThreeStepsThenTheNewPasswordLogsInAndTheOldOneIsRefused() {
        String phone = phone();
        Activity login = phoneAccount(phone);
        // Resetting twice gives a known old password, which the second reset must leave refused.
        reset(login, phone, "old12345");
        reset(login, phone, "new12345");
        Screen.waitFor("login screen back", () -> view(login, "content_rl").getVisibility() == View.VISIBLE);
        typeAccount(login, phone, "old12345");
        agreeAndLogin(login);
        waitToast("Wrong account or password");
        typeAccount(login, phone, "new12345");
        loginAgainAsBefore(login);
    }

    @Test
    public void eachStepRefusesWhatIsMissingOrWrong() {
        String phone = phone();
        Activity login = phoneAccount(phone);
        View s1 = openForget(login);
        tap(s1, "comfirm_btn");
        waitToast("账号不能为空");
        set(s1, "username_et", phone);
        tap(s1, "comfirm_btn");
        waitToast("验证码不能为空");
        set(s1, "code_et", "zz" + server.captchaText());
        // The captcha text with "zz" in front cannot match, so the server's refusal is reached.
        tap(s1, "comfirm_btn");
        waitToast("Wrong image code");

        View s3 = toStep3(login, s1, phone);
        String code = server.lastSmsCode(phone);
        // Local checks come in this order: an empty code, then an empty new password, then two
        // passwords that differ, each with its own toast.
        setPasswords(s3, "", "new12345", "new12345");
        waitToast("验证码不能为空");
        setPasswords(s3, code, "", "new12345");
        waitToast("新密码不能为空");
        setPasswords(s3, code, "new12345", "new54321");
        waitToast("两次输入的密码不一致");
        // Picks a six-digit code that differs from the one sent, so the server's code check fails.
        setPasswords(s3, code.equals("000000") ? "111111" : "000000", "new12345", "new12345");
        waitToast("Wrong or expired verification code");
        setPasswords(s3, code, "new12345", "new12345");
        Screen.waitFor("changed", () -> view(s3, "change_succ_ll").getVisibility() == View.VISIBLE);
    }
}
