package com.lorsadex.mobile.thirdSDK.common;

import android.text.TextUtils;

import com.lorsadex.mobile.utils.LogUtil;

/**
 * Third-party init hook named in meta-data VELTAREX_APP_COMMON_PROXY: the class is created
 * through its public no-argument constructor during Application.attachBaseContext and does its
 * setup there. Failures are logged, never thrown.
 */
public class CommonProxy {
    /**
     * Held in a static so the created instance stays reachable. This class only writes it.
     */
    private static Object commonPlugin;

    private CommonProxy() {
    }

    public static void initCommonPlugin(String className) {
        if (TextUtils.isEmpty(className)) {
            return;
        }
        try {
            // Throwable covers a missing class, link errors and failures in the constructor, which
            // does the setup.
            commonPlugin = Class.forName(className.trim()).newInstance();
            LogUtil.i("common proxy created: " + commonPlugin.getClass().getName());
        } catch (Throwable e) {
            LogUtil.e("load common proxy " + className + " failed: " + e);
        }
    }
}
