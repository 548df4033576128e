/*
 * Keeps a WebSocket link to the SDK server open in the background and acts on its messages.
 * start() or bindService() launches the service; onBind, also reached from onStartCommand, briefly
 * enters the foreground and opens the socket on a worker thread. A close event either reconnects
 * or logs the user out, an online_today report may raise the anti-addiction dialog by daily time
 * or banned hours, and status 0 drops the link. heartBeatRunnable runs on mHandler every 10
 * seconds, rebuilds a missing or closed client and pings each minute while the app is visible.
 */
package com.lorsadex.mobile.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.info.DeviceInfo;
import com.lorsadex.mobile.ui.VeltarexSDKUI;
import com.lorsadex.mobile.ui.weight.dialog.BaseDialogUtils;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class VeltarexConnectSocketService extends Service {
    /**
     * Milliseconds of heartbeat ticks since the last onClose; it grows by 10000 per tick and
     * triggers the once-a-minute ping whenever it is a multiple of 60000.
     */
    private long elapsedMillis;
    /**
     * Built once by forceToExitDialog and reused, so repeated triggers show the same dialog
     * instead of stacking new ones.
     */
    private Dialog dialog;
    private String notificationChannelId = "ConnectSocketService";
    private static final long HEART_BEAT_RATE = 10 * 1000;//每隔10秒进行一次对长连接的心跳检测
    VeltarexWebSocketClient client;
    /**
     * Created while the service is constructed on the main thread, so it uses the main looper and
     * heartBeatRunnable runs there even when posted from the socket thread.
     */
    private Handler mHandler = new Handler();
    private ConnectBinder binder = new ConnectBinder();
    /**
     * Static, so every caller of the static bindService and unbindService pair shares it, and it
     * holds only the latest bind result.
     */
    private static boolean isBind;

    /**
     * From Android O on, the extra makes onBind call startForeground, which a service started
     * through startForegroundService must do soon after starting; older versions use a plain
     * start.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, VeltarexConnectSocketService.class);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("startForeground", true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.e(getClass().getSimpleName() + "  onBind " + intent.getDataString());
        // The extra is put only on Android O and later, so the channel APIs, which exist only
        // there, are reached only on those versions, matching @TargetApi.
        if (intent.getBooleanExtra("startForeground", false)) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(notificationChannelId, "main_service", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
            Notification notification = new Notification.Builder(VeltarexConnectSocketService.this).setChannelId(notificationChannelId).getNotification();
            // startForeground rejects id 0, so an app ID of 0 falls back to 1; for example app ID
            // 0 gives id 1 and app ID 1234 gives 1234.
            startForeground(VeltarexSDK.getInstance().getAppID() == 0 ? 1 : VeltarexSDK.getInstance().getAppID(), notification);
            // Removes the notification right after the foreground start is satisfied, so the
            // service goes on running as an ordinary started service.
            stopForeground(true);
        }
        // Returns at once because the socket opens on a worker thread, and no new client is made
        // while one already exists.
        initSocketClient(false);
        return binder;
    }

    /**
     * A start, as a bind does, puts the service in the foreground when start() asked for it and
     * opens the socket.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a start with a null intent; that case skips onBind, which reads
        // extras from the intent, and opens no socket.
        if (intent != null) {
            onBind(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Both branches bind the same way and differ only in the extra that makes onBind go
     * foreground. isBind keeps the returned flag so the static unbindService acts only after a
     * successful bind, and any exception is printed rather than thrown.
     */
    public static void bindService(Context context, ServiceConnection serviceConnection, int flags) {
        try {
            Intent intent = new Intent(context, VeltarexConnectSocketService.class);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("startForeground", true);
                isBind = context.bindService(intent, serviceConnection, flags);
            } else {
                isBind = context.bindService(intent, serviceConnection, flags);
            }
            LogUtil.i("bindService bindService " + isBind);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a client in the same process reach the service object through the IBinder passed to
     * onServiceConnected.
     */
    public class ConnectBinder extends Binder {
        public VeltarexConnectSocketService getService() {
            return VeltarexConnectSocketService.this;
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.e(getClass().getSimpleName() + "  onUnbind " + intent.getDataString());
        // Removing the callback first keeps the heartbeat from rebuilding the client that
        // closeConnect is about to drop.
        mHandler.removeCallbacks(heartBeatRunnable);//停止心跳检测
        closeConnect();//断开连接
        return super.onUnbind(intent);
    }

    /**
     * Overrides the Context method on the service itself and only logs, so a call here unbinds
     * nothing.
     */
    @Override
    public void unbindService(ServiceConnection conn) {
        LogUtil.e(getClass().getSimpleName() + "  unbindService " + conn);
    }

    public static void unbindService(Context context, ServiceConnection conn) {
        try {
            // Context.unbindService throws IllegalArgumentException for a connection that isn't
            // bound, so the flag guards against a second unbind; it clears only after the call
            // returns normally.
            if (isBind) {
                context.unbindService(conn);
                isBind = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e(getClass().getSimpleName() + "  onDestroy ");
    }

    /**
     * 初始化websocket连接
     */
    private void initSocketClient(final boolean force) {
        try {
            // connectBlocking waits for the handshake, and Android forbids network work on the
            // main thread, so the connect runs on its own thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Only the host of BASE_URL is kept; the scheme, port and path become ws,
                        // 9067 and the fixed socket path. The session id from stored preferences
                        // and the device IMEI are URL-encoded, while the game id from metadata and
                        // the SDK version are appended as they are.
                        String url = "ws://" + URI.create(URLConstant.BASE_URL).getHost() + ":9067/sdk/socket_connect?"
                                + "session_id=" + URLEncoder.encode(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("session_id", ""))
                                + "&game_id=" + VeltarexSDK.getInstance().getMetaData().getInt("LORSADEX_GAME_ID")
                                + "&sdk_ver=" + VeltarexPlatform.getVersion()
                                + "&device_imei=" + URLEncoder.encode(DeviceInfo.getInstance().getDeviceImei());
                        URI uri = URI.create(url);
                        // 不输出带会话参数的完整地址
                        LogUtil.e("initSocketClient url" + " = " + uri.getHost() + uri.getPath());
                        // A client is built only when none exists, so a call while any client
                        // object is held opens nothing; closeConnect has to null it first, as the
                        // heartbeat does.
                        if (client == null) {
                            client = new VeltarexWebSocketClient(uri) {
                                @Override
                                public void onMessage(String message) {
                                    super.onMessage(message);
                                    // Messages are routed by plain substring checks in this order,
                                    // so a message that contains both event and online_today goes
                                    // only to the event branch.
                                    if (message.contains("event")) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(message);
                                            if (jsonObject.optString("event").equals("close")) {
                                                // With timeout true the link is closed and the
                                                // heartbeat re-armed, and its next tick finds client
                                                // null and reconnects 10 seconds later; any other
                                                // close logs the user out and returns, so no
                                                // heartbeat is rescheduled.
                                                if (jsonObject.optBoolean("timeout")) {
                                                    closeConnect();
                                                } else {
                                                    forceToExit();
                                                    return;
                                                }
                                                mHandler.removeCallbacks(heartBeatRunnable);
                                                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//每隔一定的时间，对长连接进行一次心跳检测
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else if (message.contains("online_today")) {
                                        try {
                                            String adult = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("adult", "");
                                            LogUtil.i("adult" + ":" + adult);
                                            // Runs only when the stored adult flag is set and
                                            // isn't "1"; an empty flag skips every limit.
                                            if (!TextUtils.isEmpty(adult) && !adult.equals("1")) {
                                                // A stored limit of 0, the default, turns the time
                                                // check off; for example limit 7200 with
                                                // online_today 7200 shows the dialog and 7199
                                                // doesn't. A non-numeric value throws into the catch
                                                // below, which skips the ban-hour check as well.
                                                int limitTime = Integer.parseInt(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("kid_online_time", "0"));
                                                JSONObject jsonObject = new JSONObject(message);
                                                int onLineTime = jsonObject.optInt("online_today");
                                                LogUtil.i("limitTime:" + limitTime + ";onLineTime:" + onLineTime);
                                                if (limitTime > 0 && onLineTime >= limitTime) {
                                                    forceToExitDialog();
                                                }
                                                String time = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("kid_ban_time", "");
                                                LogUtil.i("HOUR_OF_DAY:" + time);
                                                long serverTime = jsonObject.optLong("timestamp");
                                                // The ban list is comma-separated hours of the day;
                                                // the server timestamp is in seconds, hence times
                                                // 1000, and the hour is read in the device's default
                                                // time zone. For example a list of "21,22,23" and a
                                                // server time of 22:15 local show the dialog;
                                                // entries must match exactly, so " 22" or "08" never
                                                // match.
                                                if (!TextUtils.isEmpty(time) && serverTime > 0) {
                                                    Date date = new Date(serverTime * 1000);
                                                    Calendar calendar = Calendar.getInstance();
                                                    calendar.setTime(date);
                                                    List<String> list = Arrays.asList(time.split(","));
                                                    if (list.contains(calendar.get(Calendar.HOUR_OF_DAY) + "")) {
                                                        LogUtil.i("HOUR_OF_DAY1:" + calendar.get(Calendar.HOUR_OF_DAY));
                                                        forceToExitDialog();
                                                    } else {
                                                        LogUtil.i("HOUR_OF_DAY2:" + calendar.get(Calendar.HOUR_OF_DAY));
                                                    }
                                                    LogUtil.e(calendar.get(Calendar.HOUR_OF_DAY) + " " + GsonUtil.getInstance().toJson(list));
                                                }
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // status 0 stops the heartbeat and closes the link with no
                                        // reconnect; a missing or non-integer status throws a
                                        // JSONException, which is ignored.
                                        if (!TextUtils.isEmpty(message) && message.contains("status")) {
                                            try {
                                                JSONObject jsonObject = new JSONObject(message);
                                                if (jsonObject.getInt("status") == 0) {
                                                    mHandler.removeCallbacks(heartBeatRunnable);//停止心跳检测
                                                    closeConnect();
                                                    LogUtil.e("onMessage = close");
                                                }

                                            } catch (JSONException ignored) {
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onOpen(ServerHandshake handshakedata) {
                                    super.onOpen(handshakedata);
                                    // The first ping goes out at once only while the app is
                                    // visible; later pings come from the heartbeat.
                                    if (client != null && !client.isClosed() && !isBackground(VeltarexSDK.getInstance().getContext())) {
                                        client.send("{\"M\":\"\",\"C\":\"socket\",\"A\":\"socket_message_ping\"}");
                                    }
                                    // Removing before posting keeps a single heartbeat chain even
                                    // when onOpen runs again after a reconnect.
                                    mHandler.removeCallbacks(heartBeatRunnable);
                                    mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
                                }

                                @Override
                                public void onClose(int code, String reason, boolean remote) {
                                    super.onClose(code, reason, remote);
                                    // Nulls the client and resets the minute counter, so the next
                                    // heartbeat tick builds a new connection and the minute count
                                    // starts over.
                                    closeConnect();
                                    elapsedMillis = 0;
                                }
                            };
                            client.connectBlocking();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On each run a closed client is dropped and rebuilt and a missing one is created, then the
     * counter advances, a ping goes out on each full minute, and the task reposts itself 10
     * seconds ahead.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (client != null) {
                    LogUtil.i("client.isClosed() = " + client.isClosed());
                    if (client.isClosed()) {
                        closeConnect();
                        // initSocketClient returns before the new client exists, so the ping check
                        // below sees null on this tick and sends nothing.
                        initSocketClient(true);
                    }
                } else {
                    initSocketClient(false);
                    LogUtil.i("initSocketClient");
                }
                elapsedMillis = elapsedMillis + HEART_BEAT_RATE;
                LogUtil.i("elapsedMillis = " + elapsedMillis + " isBackground : " + isBackground(VeltarexSDK.getInstance().getContext()) + "  " + (elapsedMillis % 60000 == 0));
                // For example, after six ticks elapsedMillis is 60000 and a ping is sent if the
                // app is visible; at 70000 nothing is sent.
                if (client != null && !client.isClosed() & elapsedMillis % 60000 == 0) {
                    if (!isBackground(VeltarexSDK.getInstance().getContext())) {
                        client.send("{\"M\":\"\",\"C\":\"socket\",\"A\":\"socket_message_ping\"}");
                    }
                }
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reuses the existing client object through the library's blocking reconnect on a separate
     * thread, so client must be non-null when the thread runs.
     */
    private void reconnectWs() {
        new Thread() {
            @Override
            public void run() {
                try {
                    //重连
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * 断开连接
     */
    private void closeConnect() {
        try {
            if (client != null) {
                // The finally clears client even when close throws, so later heartbeats and
                // initSocketClient start from a fresh client.
                client.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client = null;
        }
    }

    //是否在后台运行
    public static boolean isBackground(Context context) {
        // Starts as true, so an exception, a null process list or no process named after the
        // package all count as background.
        boolean isBackground = true;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo runningProcess : runningProcesses) {
                    // Only the process whose name equals the package name counts, so a secondary
                    // process such as one named "package:remote" is ignored.
                    if (runningProcess.processName.equals(context.getPackageName())) {
                        if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                                || runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            isBackground = false;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return isBackground;
    }

    /**
     * 强制退出登录
     */
    private void forceToExit() {
        // The heartbeat is stopped before the close so no tick rebuilds the connection; logout is
        // then posted to the UI thread because this runs from the socket thread or a dialog click.
        mHandler.removeCallbacks(heartBeatRunnable);
        closeConnect();
        VeltarexSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VeltarexSDKUI.getInstance().logout();
            }
        });
    }


    private void forceToExitDialog() {
        VeltarexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Both strings are looked up by resource name at run time and then resolved
                // against the SDK context.
                String exit = VeltarexSDK.getInstance().getContext().getString(ResUtil.getStringId(VeltarexSDK.getInstance().getContext(), "veltarex_str_exit"));
                String anti_addiction_timeout = VeltarexSDK.getInstance().getContext().getString(ResUtil.getStringId(VeltarexSDK.getInstance().getContext(), "veltarex_str_anti_addiction_timeout"));
                // Created once with the context current at that moment and reused afterwards; both
                // buttons dismiss it and log the user out.
                if (dialog == null) {
                    dialog = BaseDialogUtils.AntiAddictionDialog(VeltarexSDK.getInstance().getContext(), "", anti_addiction_timeout, exit, "",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    forceToExit();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    forceToExit();
                                }
                            }, 0);
                }
                // Every online_today message over a limit calls this again, so the isShowing check
                // keeps the dialog from being shown twice.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }
}
