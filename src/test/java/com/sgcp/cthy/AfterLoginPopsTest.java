package com.sgcp.cthy;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 6: the real-name and bind-phone pops after login. */
public class AfterLoginPopsTest extends PlayerTest {

    private static void fill(String hint, String text) {
        for (View root : Screen.windows()) {
            View v = find(root, hint);
            if (v != null) {
                ((EditText) v).setText(text);
                return;
            }
        }
        throw new AssertionError("no field " + hint + "; screen: " + Screen.texts());
    }

    private static View find(View v, String hint) {
        if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())) && v.isShown()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), hint);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    @Test
    public void realNameCertificationHandsTheGameItsLogin() {
        server.setConfig("adult_verify", "1");
        try {
            startGame();
            register();
            Screen.waitForText("实名认证");
            assertFalse(got.toString(), got.toString().contains("login"));
            fill("请输入真实姓名", "张三");
            fill("请输入身份证号码", "11010519491231002X");
            Screen.click("提交认证");
            waitGot("login ");
            assertFalse(Screen.texts().contains("提交认证"));
            assertEquals("Verified", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setConfig("adult_verify", "0");
        }
    }
}
