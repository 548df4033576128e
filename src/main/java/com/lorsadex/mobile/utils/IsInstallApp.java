/*
 * Reports whether the Alipay or WeChat client is installed by asking PackageManager for the
 * package's info. A found package gives true, while a null context, an unknown package or any
 * other exception gives false.
 */
package com.lorsadex.mobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the pay clients are installed.
 */
public final class IsInstallApp {

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private IsInstallApp() {
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, ALIPAY_PACKAGE);
    }

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            // Flags 0 asks for the bare package info, since only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
}
