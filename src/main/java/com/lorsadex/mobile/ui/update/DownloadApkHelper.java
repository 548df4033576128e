package com.lorsadex.mobile.ui.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.service.DownloadApkService;
import com.lorsadex.mobile.utils.LogUtil;

/**
 * Starts the APK self-update: DownloadApkService runs a DownloadApkTask, which shows the download
 * dialog, downloads the APK and opens the installer.
 */
public class DownloadApkHelper {

    /**
     * The update notes of the last request, shown in the download dialog.
     */
    private static String sUpdateContent;

    private DownloadApkHelper() {
    }

    /**
     * Every combination the SDK uses means "download now" (a forced update, or the user accepted
     * the update dialog), so the download always starts.
     */
    public static void updateApk(Activity context, String updateUrl, String updateContent, boolean needUpdate, boolean isForced) {
        LogUtil.i("updateApk needUpdate=" + needUpdate + " isForced=" + isForced);
        if (TextUtils.isEmpty(updateUrl)) {
            LogUtil.e("updateApk: empty update url");
            return;
        }
        // Stored before the service starts, because the dialog reads the notes from here when it
        // is built.
        sUpdateContent = updateContent;
        // A null activity falls back to the application context.
        Context starter = context != null ? context : VeltarexSDK.getInstance().getApplication();
        if (starter == null) {
            LogUtil.e("updateApk: no context");
            return;
        }
        // needUpdate has no effect here; only isForced reaches the service.
        DownloadApkService.start(starter, updateUrl, isForced);
    }

    static String getUpdateContent() {
        return sUpdateContent;
    }
}
