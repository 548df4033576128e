/*
 * Checks that BaseApplication builds the proxy classes named in manifest meta-data and hands them
 * its lifecycle, and that a registered activity callback sees the game activity's lifecycle. The
 * test writes the names straight into Robolectric's package info, then creates a BaseApplication
 * by hand so that its startup reads them. Every stub here, and every proxy from recorder, appends
 * to the shared static calls list. The assertions compare that list against the expected order of
 * calls.
 */
package com.sgcp.cthy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lorsadex.game.sdk.VeltarexActivityCallback;
import com.lorsadex.game.sdk.VeltarexApplicationListener;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.game.sdk.VeltarexSplashProxyListener;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.ui.activity.splash.VeltarexSplashActivity;
import com.test.chitusdk.TestTwoActivity;
import com.veltarex.swlsdk.BaseApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The proxies named in meta-data are created and called; activity callbacks get the lifecycle. */
public class ProxiesTest extends AppTest {
    /**
     * The list is static, so every stub instance and both tests share it; it is cleared right
     * before each run whose calls are checked.
     */
    static final List<String> calls = new ArrayList<>();

    public static class AppProxy implements VeltarexApplicationListener {
        private String name() {
            // The runtime class is used, so a subclass such as GameProxy records its own name.
            return getClass().getSimpleName();
        }

        public void onProxyAttachBaseContext(Context base) {
            calls.add("attach " + name());
        }

        public void onProxyCreate() {
            calls.add("create " + name());
        }

        public void onProxyConfigurationChanged(Configuration newConfig) {
            calls.add("config " + name());
        }
    }

    /**
     * GameProxy inherits every callback and differs only in the name it records.
     */
    public static class GameProxy extends AppProxy {
    }

    public static class CommonPlugin {
        /**
         * It records on construction, and "common" coming first shows the plugin is built before
         * any proxy is attached.
         */
        public CommonPlugin() {
            calls.add("common");
        }
    }

    public static class SplashProxy implements VeltarexSplashProxyListener {
        public void onCreate(Activity splash) {
            calls.add("splash create");
        }

        public void onNewIntent(Intent newIntent) {
            calls.add("splash intent");
        }

        public void onResume(Activity splash) {
            calls.add("splash resume");
        }
    }

    /** Records every call of the listener interface it stands for. */
    private static Object recorder(Class<?> type) {
        // The proxy implements only the one interface it is given, and every method lands in the
        // handler below.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getName().equals("equals")) {
                    // equals is answered by identity and is not recorded.
                    return proxy == args[0];
                }
                calls.add(method.getName());
                // Every other method, hashCode included, is recorded by name; hashCode gets 0 and
                // all the rest get null, which fits void listener methods.
                return method.getName().equals("hashCode") ? 0 : null;
            }
        });
    }

    /**
     * Only create, resume and pause record anything; the other methods are left empty.
     */
    public static class AdProxy implements ADCenter.ADProxy {
        public void onCreate() {
            calls.add("ad create");
        }

        public void onResume() {
            calls.add("ad resume");
        }

        public void onPause() {
            calls.add("ad pause");
        }

        public void initComplete() {
        }

        public void onRegister(String uid, String method, boolean success) {
        }

        public void onLogin(String userJson) {
        }

        public void onPay(String orderId, float amount, boolean success, boolean firstPay) {
        }

        public void setRechargeNum(String message) {
        }

        public void common(String type, String json) {
        }
    }

    @Test
    public void proxiesNamedInMetaDataAreCreatedAndCalled() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data bundle is changed in place, so BaseApplication reads these values when it
        // starts.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // Nested classes load by their binary names, for example
        // com.sgcp.cthy.ProxiesTest$AppProxy.
        String here = ProxiesTest.class.getName() + "$";
        // A trailing comma and a name that does not load are skipped; ".X" is short for com.veltarex.sdk.X.
        meta.putString("VELTAREX_APPLICATION_PROXY_NAME", here + "AppProxy,no.such.Proxy,.ShortProxy,");
        meta.putString("VELTAREX_GAME_APPLICATION_PROXY", here + "GameProxy");
        meta.putString("VELTAREX_SPLASH_PROXY", here + "SplashProxy");
        meta.putString("VELTAREX_AD_PROXY", here + "AdProxy");
        meta.putString("VELTAREX_APP_COMMON_PROXY", here + "CommonPlugin");
        calls.clear();

        // The application is made and driven by hand, so its attach, create and configuration
        // calls happen here, after the meta-data is set.
        BaseApplication started = new BaseApplication();
        started.attachBaseContext(app.getBaseContext());
        started.onCreate();
        started.onConfigurationChanged(new Configuration());
        // In each phase the application proxies come in list order with GameProxy last, and
        // no.such.Proxy never shows up.
        assertEquals(Arrays.asList("common", "attach AppProxy", "attach ShortProxy", "attach GameProxy",
                "create AppProxy", "create ShortProxy", "create GameProxy",
                "config AppProxy", "config ShortProxy", "config GameProxy"), calls);

        calls.clear();
        Robolectric.buildActivity(VeltarexSplashActivity.class).setup();
        VeltarexPlatform.getInstance().veltarexOnResume();
        VeltarexPlatform.getInstance().veltarexOnPause();
        // onResume and onPause reach the ad proxy through the platform; there is no "ad create" or
        // "splash intent" in the list.
        assertEquals(Arrays.asList("splash create", "splash resume", "ad resume", "ad pause"), calls);
    }

    @Test
    public void registeredActivityCallbackGetsTheGameActivityLifecycle() {
        VeltarexActivityCallback callback = (VeltarexActivityCallback) recorder(VeltarexActivityCallback.class);
        VeltarexSDK.getInstance().setActivityCallback(callback);
        // Had it been added twice, each lifecycle name would show up twice in the list below.
        VeltarexSDK.getInstance().setActivityCallback(callback); // a second registration is ignored
        // Clearing here drops anything recorded during registration, such as hashCode calls.
        calls.clear();
        ActivityController<TestTwoActivity> game = Robolectric.buildActivity(TestTwoActivity.class).setup();
        // restart() runs onRestart followed by onStart, which is why the list ends with onStart.
        game.pause().stop().restart();
        assertEquals(Arrays.asList("attachBaseContext", "onCreate", "onStart", "onResume",
                "onPause", "onStop", "onRestart", "onStart"), calls);
    }
}
