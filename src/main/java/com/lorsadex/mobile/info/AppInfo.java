/*
 * Collects the host app's label, package name, version name, version code and target SDK level
 * from the Android PackageManager, using the application context held by VeltarexSDK. The
 * constructor loads everything except the target SDK level and keeps the PackageInfo. Each getter
 * returns its cached field, or reads again from that PackageInfo while the field still holds its
 * empty or zero default. One shared instance is created lazily by getInstance.
 */
package com.lorsadex.mobile.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;

/**
 * 应用程序信息
 */
public class AppInfo {
    /**
     * Empty strings and zeros in these fields mean "not loaded yet", which is how the getters
     * decide whether to read again from packageInfo.
     */
    private String versionName = "";
    private String appName = "";
    private String packageName = "";
    private PackageInfo packageInfo;
    private long versionCode;
    private int targetSdkVerion;

    private static AppInfo appInfo;

    public AppInfo() {
        try {
            Context context = VeltarexSDK.getInstance().getApplication();
            PackageManager packageManager = context.getPackageManager();
            // The label is read before the package lookup, so an exception here skips the
            // PackageInfo fetch and leaves every field, packageInfo included, at its default.
            appName = getApplicationName(context);
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // PackageInfo.versionCode is an int and is widened into the long field.
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A labelRes of 0 means the label was given as literal text, or not at all, so the label is
     * loaded as given, or as the package name.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.loadLabel(context.getPackageManager()).toString() : context.getString(stringId);
    }


    public static AppInfo getInstance() {
        if (appInfo == null) {
            synchronized (AppInfo.class) {
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
            }
        }
        return appInfo;
    }

    public String getAppName() {
        // Unlike the other getters, this repeats the full label lookup through VeltarexSDK rather
        // than reading packageInfo, so it can still succeed when the constructor failed.
        if (TextUtils.isEmpty(appName)) {
            appName = getApplicationName(VeltarexSDK.getInstance().getApplication());
        }
        return appName;
    }

    /**
     * 当前应用程序的版本号如 1.2.3
     */
    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        }
        return versionName;
    }

    /**
     * 当前应用程序的版本号
     */
    public long getVersionCode() {
        // A real version code of 0 cannot be told apart from "not loaded", so such an app re-reads
        // packageInfo on every call and gets the same result.
        if (versionCode == 0) {
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            if (packageInfo != null) {
                packageName = packageInfo.packageName;
            }
        }
        return packageName;
    }

    /**
     * 当前app的targetSdkVersion
     */
    public int getTargetSdkVerion() {
        if (targetSdkVerion == 0) {
            if (packageInfo != null) {
                targetSdkVerion = packageInfo.applicationInfo.targetSdkVersion;
            }
        }
        return targetSdkVerion;
    }
}
