package com.sgcp.cthy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.service.DownloadApkService;
import com.lorsadex.mobile.ui.activity.splash.VeltarexPrivacyActivity;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;
import com.test.chitusdk.TestTwoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SDK init from the game: config saved, update check, onInitResult(1), standby URL after config failures. */
public class SdkInitTest extends GameTest {
    /**
     * Port 1 on the local host normally has no listener, so every request sent there fails at
     * connect time.
     */
    private static final String CLOSED = "http://localhost:1/";
    private final Application app = RuntimeEnvironment.getApplication();

    private SpHelperUtil sp() {
        return SpHelperUtil.getInstance(app);
    }

    /** Initialises the SDK from a plain game activity; the agreement was taken on the splash. */
    private Activity gameInit() {
        // With splash_privacy set, the game activity takes the agreement as given and goes
        // straight to init.
        sp().put("splash_privacy", true);
        return gameInitAsked();
    }

    /**
     * Leaves the stored agreement flags as they are, so the game activity may still show the
     * agreement and ask for permissions.
     */
    private Activity gameInitAsked() {
        return Robolectric.buildActivity(Game.class).setup().get();
    }

    private Intent waitForDownload() {
        final Intent[] started = new Intent[1];
        Screen.waitFor("the download service", new Callable<Boolean>() {
            public Boolean call() {
                // A one-element array because the anonymous class can only capture effectively
                // final locals. getNextStartedService removes the intent it returns, so each start
                // is seen once.
                started[0] = shadowOf(app).getNextStartedService();
                return started[0] != null;
            }
        });
        assertEquals(DownloadApkService.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void gameActivityInitSavesConfigAndShowsLogin() {
        // Two failures left from an earlier start: a good answer clears them.
        sp().put("config_err_count", 2);
        Activity game = Robolectric.buildActivity(TestTwoActivity.class).setup().get();
        Screen.waitForText("同意");
        Screen.click("同意");
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        // The answer goes to the game activity, as the system would deliver it after the prompt.
        game.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Screen.waitForText("登录");

        assertEquals("1", sp().get("login_swift", ""));
        assertEquals(URLConstant.MAIN_URL + "error_page/agreement.html", sp().get("user_protocol", ""));
        assertEquals("account", sp().get("register_method", ""));
        assertEquals(URLConstant.MAIN_URL, sp().get("base_url", ""));
        // The default of -1 tells a count reset to 0 apart from a key that was never written.
        assertEquals(0, sp().get("config_err_count", -1));
        Screen.waitFor("device activation", new Callable<Boolean>() {
            public Boolean call() {
                return sp().get("device_active", false);
            }
        });
    }

    @Test
    public void updateSwitchBranches() throws Exception {
        server.setConfig("update_content", "修复若干问题");
        // "1" for listed devices only: this one is not listed, so init goes on.
        server.setConfig("update_switch", "1");
        server.setConfig("update_imei", "no-such-imei|other-imei");
        gameInit();
        waitForCall("init 1");
        // No service start means the update check let init go on without a download.
        assertNull(shadowOf(app).getNextStartedService());

        // "1" with no list: the download starts at once and init stops there.
        server.setConfig("update_imei", "");
        // Cleared so that the isEmpty check below sees only this start's callbacks.
        calls.clear();
        gameInit();
        assertEquals(URLConstant.MAIN_URL + "download/game.apk", waitForDownload().getStringExtra("downloadUrl"));
        // Not even "init 1": once the forced download starts, init reports nothing.
        assertTrue(calls.isEmpty());

        // "-1": the player is asked; declining goes on with init, accepting downloads.
        server.setConfig("update_switch", "-1");
        gameInit();
        Screen.waitForText("发现新版本");
        assertTrue(Screen.texts().contains("修复若干问题"));
        Screen.click("暂不更新");
        waitForCall("init 1");
        // A second start, this time to take the accepting branch of the same dialog.
        gameInit();
        Screen.waitForText("立即更新");
        Screen.click("立即更新");
        // startId 1; the same controller is started again below with startId 2.
        ServiceController<DownloadApkService> download = Robolectric.buildService(DownloadApkService.class, waitForDownload()).create().startCommand(0, 1);
        // The stand-in's APK downloads whole; the installer needs this source allowed first.
        Screen.waitForText("下载完成");
        assertTrue(Screen.texts().contains("100%"));
        // Install permission is not yet granted, so the settings page for this app's unknown
        // sources opens first.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true); // the player allows it there
        Screen.click("安装");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // Started again once that download is over, the service downloads anew.
        download.startCommand(0, 2);
        Screen.waitFor("the installer again", () -> shadowOf(app).getNextStartedActivity() != null);
    }

    @Test
    public void deniedPermissionsStillInitAndAreNotAskedAgainFor48Hours() {
        // The agreement counts as given, so this start goes straight to the permission prompt.
        sp().put("thirdly_user_protocol", true); // agreed at an earlier start
        Activity game = gameInitAsked();
        Screen.waitFor("the permission prompt", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(game).getLastRequestedPermission() != null;
            }
        });
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // The denial goes through the platform entry point rather than the activity.
        VeltarexPlatform.getInstance().veltarexOnRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitForCall("init 1");
        // The time of the denial is stored; the next start within 48 hours of it must not prompt
        // again.
        assertTrue(sp().get("record_time", 0L) > 0);

        calls.clear();
        // Same run, so well inside the 48-hour window.
        Activity again = gameInitAsked();
        waitForCall("init 1");
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void decliningTheAgreementInitsWithoutAskingPermissions() {
        Activity game = gameInitAsked();
        Screen.waitForText("不同意");
        Screen.click("不同意");
        waitForCall("init 1");
        assertNull(shadowOf(game).getLastRequestedPermission());

        // The choice is kept: the next start neither shows the agreement nor asks.
        calls.clear();
        // No agreement flag was preset; the refusal stored above is what skips both the agreement
        // and the prompt.
        Activity again = gameInitAsked();
        waitForCall("init 1");
        assertFalse(Screen.texts().contains("不同意"));
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void threeConfigFailuresMoveToTheStandbyUrl() {
        // Every config request now fails, which drives the failure count up to the switch.
        URLConstant.BASE_URL = CLOSED;
        gameInit();
        waitForCall("init 1");
        // The first two failures retry with a notice; the third moves to the standby root.
        assertTrue(ShadowToast.showedToast("网络异常，正在重新连接…"));
        // Exactly two notices: one per retry, none on the third failure that switches the root.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(URLConstant.STANDBY_URL, URLConstant.BASE_URL);
        assertEquals(URLConstant.STANDBY_URL, sp().get("base_url", ""));

        // The privacy splash takes the same way to the standby root.
        sp().put("base_url", "");
        URLConstant.BASE_URL = CLOSED;
        Robolectric.buildActivity(VeltarexPrivacyActivity.class).setup();
        Screen.waitForText("同意");
        assertEquals(URLConstant.STANDBY_URL, URLConstant.BASE_URL);
        assertEquals(URLConstant.STANDBY_URL, sp().get("base_url", ""));
    }
}
