/*
 * Keeps a WebSocket open to the payment server so it can receive the result of the current order,
 * then reports that result and shuts itself down. onStartCommand and the heartbeat both call
 * initSocketClient, which builds the socket URL from the saved session and order ids and connects
 * on a worker thread. A Handler heartbeat fires every 10 seconds: it rebuilds a closed or missing
 * client and counts elapsed time, stopping the service after about ten minutes. The client,
 * elapsedMillis and the heartbeat are shared between the main thread, the connect thread and the
 * socket callbacks.
 */
package com.lorsadex.mobile.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.dababases.RechargeTable;
import com.lorsadex.mobile.info.AppInfo;
import com.lorsadex.mobile.model.QueryOrderBean;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.PayUtils;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.URI;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultWebSocketService extends Service {
    private static final long HEART_BEAT_RATE = 10 * 1000;//每隔10秒,对时长计数和进行重连操作
    VeltarexWebSocketClient client;
    private static final String CHANNEL_ID = AppInfo.getInstance().getAppName();
    /**
     * Time counted by the heartbeat since the last socket close, in milliseconds.
     */
    private long elapsedMillis;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the service
     * and heartbeat callbacks run there.
     */
    private Handler mHandler = new Handler();

    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {

            if (client != null) {
                LogUtil.i("client.isClosed() = " + client.isClosed());
                // A closed client is discarded and replaced rather than reconnected, because
                // initSocketClient only builds a socket while client is null.
                if (client.isClosed()) {
                    closeConnect();
                    initSocketClient(true);
                }
            } else {//如果client已为空，重新初始化client
                initSocketClient(false);
                LogUtil.i("initSocketClient");
            }
            elapsedMillis += HEART_BEAT_RATE;
            LogUtil.i("elapsedMillis = " + elapsedMillis);
            // With 10-second beats, this limit is reached on the 60th beat without a close: 60 ×
            // 10000 = 600000 ms. The onClose reset restarts that count.
            if (elapsedMillis >= 10 * 60 * 1000) {
                elapsedMillis = 0;
                closeConnect();
                stopSelf();
            } else {
                // initSocketClient may have posted the next beat already.
                mHandler.removeCallbacks(heartBeatRunnable);
                mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
            }
        }
    };

    /**
     * Always clears client, even when close throws, so the next initSocketClient builds a new
     * socket.
     */
    private void closeConnect() {
        try {
            if (null != client)
                client.close();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            client = null;
        }
    }

    /**
     * The connection is built on a new thread because connectBlocking waits for the handshake. The
     * heartbeat is (re)scheduled from the calling thread right away.
     */
    private void initSocketClient(final boolean isReconnect) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The session id is URL-encoded because it is placed in the query string,
                        // while the order id is appended as stored.
                        String session = URLEncoder.encode(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("session_id", ""));
                        URI uri = URI.create(URLConstant.BASE_URL);
                        String host = uri.getHost();
                        // Only the host is taken from BASE_URL. The scheme is always plain ws and
                        // the port is fixed.
                        String url = "ws://" + host + ":9067/pay/order/socket_connect?session_id=" + session;
                        url = url + "&order_id=" + SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("order_id", "");
                        uri = URI.create(url);
                        // Masks the session id before logging the URL.
                        LogUtil.e("onStartCommand = " + url.replace("session_id=" + session, "session_id=***"));
                        // Skipped when a client already exists, so a repeated start keeps the
                        // current socket.
                        if (client == null) {
                            client = new VeltarexWebSocketClient(uri) {
                                @Override
                                public void onClose(int code, String reason, boolean remote) {
                                    super.onClose(code, reason, remote);
                                    // Resets the timeout count whenever the socket closes, so the
                                    // ten-minute limit is counted from the most recent close.
                                    elapsedMillis = 0;
                                }

                                @Override
                                public void onMessage(String message) {
                                    super.onMessage(message);

                                    if (!TextUtils.isEmpty(message)) {
                                        if (message.contains("order_notify")) {
                                            LogUtil.i("veltarexPay web Result()" + message);
                                            QueryOrderBean queryOrderBean = GsonUtil.getInstance().toModel(message, QueryOrderBean.class);
                                            if (null != queryOrderBean) {
                                                // An empty callback amount counts as 0, which skips
                                                // the success report below. A non-numeric value
                                                // throws out of onMessage.
                                                float amount = TextUtils.isEmpty(queryOrderBean.getCallback_amount()) ? 0 : Float.parseFloat(queryOrderBean.getCallback_amount());
                                                if (queryOrderBean.getResult().equals("1")) {
                                                    //查询成功
                                                    try {
                                                        // The "channel_callback" flag makes the SDK init and
                                                        // register calls run only on the first successful
                                                        // payment seen on this device.
                                                        boolean isOpen = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("channel_callback", false);
                                                        LogUtil.i("isOpen = " + isOpen);
                                                        if (!isOpen) {
                                                            SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).put("channel_callback", true);
                                                            ADCenter.initComplete();
                                                            ADCenter.onRegister(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("uid", ""), "mobile", true);
                                                        }
                                                    } catch (Throwable e) {
                                                        e.printStackTrace();
                                                    }
                                                    try {
                                                        final SpHelperUtil spHelperUtil = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
                                                        RechargeTable.getInstance(VeltarexSDK.getInstance().getContext()).add(queryOrderBean.getUsername(), queryOrderBean.getAmount(), queryOrderBean.getOrderId());
                                                        // Running totals are kept as strings. For example, a
                                                        // stored "30.0" plus an order amount of "6" saves
                                                        // "36.0", and pay_times goes from "2" to "3". Any
                                                        // parse failure skips the rest of this block without
                                                        // a trace.
                                                        float pay_amount = Float.parseFloat(spHelperUtil.get("pay_amount", "0"));
                                                        float totalAmount = Float.parseFloat(queryOrderBean.getAmount());
                                                        totalAmount += pay_amount;
                                                        spHelperUtil.put("pay_amount", String.valueOf(totalAmount));
                                                        int pay_times = Integer.parseInt(spHelperUtil.get("pay_times", "0"));
                                                        spHelperUtil.put("pay_times", String.valueOf(pay_times + 1));
                                                    } catch (Exception e) {
                                                    }
                                                    if (amount > 0) {
                                                        // onPay is called only when deleteOrderInfo returns
                                                        // true. Removing the stored order therefore lets
                                                        // each order be reported at most once, whether the
                                                        // result comes from here or from another path.
                                                        boolean needCall = PayUtils.deleteOrderInfo(VeltarexSDK.getInstance().getContext(), queryOrderBean.getOrderId());
                                                        if (needCall) {
                                                            ADCenter.onPay(queryOrderBean.getOrderId(), amount, true, queryOrderBean.getFirstPay());
                                                            LogUtil.i("veltarexPay web " + "金额大于0，且返回结果为1，进行成功上报。orderid:" + queryOrderBean.getOrderId() + ";amount:" + amount);
                                                        } else {
                                                            LogUtil.i("veltarexPay web " + "订单不存在，说明已经进行过 成功上报");
                                                        }
                                                    }
                                                    ADCenter.setRechargeNum(message);
                                                } else {
                                                    // For any result other than "1", a failure is
                                                    // reported with whatever amount was parsed, again
                                                    // only if the order was still stored.
                                                    boolean needCall = PayUtils.deleteOrderInfo(VeltarexSDK.getInstance().getContext(), queryOrderBean.getOrderId());
                                                    if (needCall) {
                                                        ADCenter.onPay(queryOrderBean.getOrderId(), amount, false, false);
                                                        LogUtil.i("veltarexPay web " + "金额未知，且返回结果不为1，进行失败上报");
                                                    } else {
                                                        LogUtil.i("veltarexPay web " + "订单不存在，说明已经进行过 失败上报");
                                                    }
                                                }

                                                // Echoes the server's ACK value back as {"ACK":
                                                // ...}.
                                                if (!TextUtils.isEmpty(queryOrderBean.getACK())) {
                                                    JSONObject jsonObject = new JSONObject();
                                                    try {
                                                        jsonObject.put("ACK", queryOrderBean.getACK());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    send(jsonObject.toString());
                                                }
                                                // An "order_notify" event ends the service: the
                                                // heartbeat is cancelled before closing, so it
                                                // cannot rebuild the socket.
                                                boolean isOrderNotify = !TextUtils.isEmpty(queryOrderBean.getEvent()) && queryOrderBean.getEvent().equals("order_notify");
                                                if (isOrderNotify) {
                                                    //关闭socket关闭心跳包
                                                    mHandler.removeCallbacks(heartBeatRunnable);
                                                    closeConnect();
                                                    stopSelf();
                                                    LogUtil.e("onMessage = close");
                                                }
                                            }
                                        }
                                    }
                                }
                            };
                            // Blocks this worker thread until the handshake completes or fails,
                            // and a failure lands in the catch below.
                            client.connectBlocking();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // Removing before posting leaves only one pending heartbeat, however often this method
            // is called.
            mHandler.removeCallbacks(heartBeatRunnable);
            mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);//每隔一定的时间，对长连接进行一次心跳检测
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * reconnectBlocking blocks, so it runs on its own thread. It requires a non-null client.
     */
    private void reconnectWs() {
        new Thread() {
            @Override
            public void run() {
                try {
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * On Android 8.0 and later, the service is started as a foreground service, with the same flag
     * that DownloadApkService uses.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PayResultWebSocketService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra("startForeground", true);
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which the system passes when it restarts the service, skips both the
        // foreground call and the socket setup.
        if (intent != null) {
            if (intent.getBooleanExtra("startForeground", false)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "main_service", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification = new Notification.Builder(this).setChannelId(CHANNEL_ID).getNotification();
                // Uses the same notification id rule as DownloadApkService: the app id, or 1 when
                // it is 0.
                startForeground(VeltarexSDK.getInstance().getAppID() == 0 ? 1 : VeltarexSDK.getInstance().getAppID(), notification);
                stopForeground(true);
            }
            // Every start reaches this call. An existing client is kept, but the heartbeat is
            // rescheduled, so its 10-second interval starts again.
            initSocketClient(false);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
