/*
 * Runs an APK download in the background by driving one DownloadApkTask. The static start method
 * packs the URL and forced flag into an intent; on Android 8.0 and later it starts the service as
 * a foreground service and flags the intent so onStartCommand briefly enters the foreground. Each
 * later start either shows the popup of a download still in progress or replaces a finished task
 * with a new one.
 */
package com.lorsadex.mobile.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.ui.update.DownloadApkTask;
import com.lorsadex.mobile.utils.LogUtil;

public class DownloadApkService extends Service {
    private DownloadApkTask downloadApkTask;
    /**
     * Uses the app name as the notification channel id, so the channel created on Android 8.0 and
     * later is named after the app.
     */
    private static final String CHANNEL_ID = AppInfo.getInstance().getAppName();

    public static void start(Context context, String downloadUrl, boolean isForced) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("isForced", isForced);
        // A service started with startForegroundService must call startForeground soon after
        // starting, and the "startForeground" extra tells onStartCommand to do so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("startForeground", true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        Intent intent = new Intent(context, DownloadApkService.class);
        context.stopService(intent);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            String downloadUrl = intent.getStringExtra("downloadUrl");
            // startForeground meets the foreground-start requirement, and the immediate
            // stopForeground(true) removes the notification again. The id is the SDK app id, or 1
            // when that is 0, because startForeground rejects id 0.
            if (intent.getBooleanExtra("startForeground", false)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "main_service", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this).setChannelId(CHANNEL_ID).getNotification();
                startForeground(VeltarexSDK.getInstance().getAppID() == 0 ? 1 : VeltarexSDK.getInstance().getAppID(), notification);
                stopForeground(true);
            }

            // Only one task reference is held, so repeated start calls never run two downloads
            // from this service at once.
            if (downloadApkTask == null) {
                downloadApkTask = new DownloadApkTask();
                downloadApkTask.execute(downloadUrl);
            } else {
                if (downloadApkTask.getStatus() == AsyncTask.Status.RUNNING) {
                    downloadApkTask.showDownloadApkPop();
                } else {
                    // A task runs once: a finished one is replaced by a new one.
                    downloadApkTask = new DownloadApkTask();
                    downloadApkTask.execute(downloadUrl);
                }
                LogUtil.i("downloadApkTask not == null");
            }
        } catch (Exception e) {
            // Any failure, including a null intent on a system restart, is printed and otherwise
            // ignored.
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
