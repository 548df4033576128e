package com.lorsadex.mobile.ui.weight.pop.pay;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.game.sdk.VeltarexSDK;
import com.lorsadex.mobile.constant.URLConstant;
import com.lorsadex.mobile.dababases.RechargeTable;
import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.http.ReqMsgUtil;
import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.http.net.HttpApi;
import com.lorsadex.mobile.model.QueryOrderBean;
import com.lorsadex.mobile.service.PayResultWebSocketService;
import com.lorsadex.mobile.thirdSDK.ADCenter;
import com.lorsadex.mobile.utils.AESUtil;
import com.lorsadex.mobile.utils.IsInstallApp;
import com.lorsadex.mobile.utils.LogUtil;
import com.lorsadex.mobile.utils.PayUtils;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.json.GsonUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayPresenter implements PayContract.Presenter {


    private HttpApi httpApi;
    private PayContract.View view;
    /**
     * Set by pay(VeltarexPayParams); putCookie reads the WebView cookies for this URL, so that
     * call must come first.
     */
    private String url;

    public PayPresenter(PayContract.View view) {
        httpApi = new HttpApi();
        this.view = view;
        view.setPresenter(this);
    }


    private boolean alipayInstalled = true;


    @Override
    public void start() {

    }

    @Override
    public void dissmiss(int type) {
        // Stored even when nothing is finished: type 3 keeps the view open, and queryOrderid
        // queries the order only for type 3.
        this.type = type;
        if (type == 1 )
            view.finishActivity();
        else if(type ==2){
            view.finishActivity();
        }
    }

    @Override
    public int getStatus() {
        return type;
    }


    @Override
    public boolean jumpPay(String url) {
        try {
            if (url.startsWith("alipays://")) {
                LogUtil.i("pay 1");
                if (!IsInstallApp.checkAliPayInstalled(view.getContext())) {
                    LogUtil.i("pay2");
                    view.showToast(
                            VeltarexSDK.getInstance()
                                    .getContext()
                                    .getString(ResUtil.getStringId(VeltarexSDK.getInstance().getContext(), "veltarex_str_you_have_not_installed_alipay"))
                    );
                    alipayInstalled = false;
                }
                LogUtil.i("pay 3");
                pay(url);
                return true;
            }
            if (url.startsWith("weixin://")) {
                if (!IsInstallApp.isWeixinAvilible(view.getContext())) {
                    view.showToast(
                            view.getContext().getString(
                                    ResUtil.getStringId(view.getContext(), "veltarex_str_you_have_not_installed_weChat"))
                    );
                }
                pay(url);
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * Starts at 1; pay(String) sets 2 when it closes the view before launching the app and 3 when
     * an Alipay link opened without the app.
     */
    int type = 1;
    /**
     * Starts the asynchronous query, which closes the view when the request ends, and reports 33
     * straight away without waiting for the result.
     */
    @Override
    public void onBackPressed() {
        // 主动查询订单
        LogUtil.i("页面关闭，需要查询订单");
        // 无论啥情况 finishActivity
        queryOrderResult();
        // 回调
        VeltarexSDK.getInstance().onResult(33, "pay  cancel");

    }
    @Override
    public void queryOrderid_backToPayView() {
        queryOrderResult();
    }

    /**
     * The order_id comes from putCookie; without one an empty id is passed to payResult. The
     * blocking call runs on a new thread, so finishActivity is called off the UI thread, and the
     * view is closed before parsing in both status branches.
     */
    private void queryOrderResult() {
        final String orderid = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).get("order_id","");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpCallResult payResult = httpApi.payResult(orderid);
                if (payResult.getState() == HttpURLConnection.HTTP_OK) {


                    view.finishActivity();
                    try {
                        LogUtil.i("veltarexPay Result()" + payResult.getResult());
                        // A missing callback_amount counts as 0; a non-numeric one, or a null result,
                        // throws into the outer catch, and then nothing is reported.
                        QueryOrderBean order = GsonUtil.getInstance().toModel(payResult.getResult(), QueryOrderBean.class);
                        if (order != null) {
                            // 金额
                            float amt = TextUtils.isEmpty(order.getCallback_amount()) ? 0 : Float.parseFloat(order.getCallback_amount());
                            // 支付是否成功1表示成功，其他为失败
                            if (order.getResult().equals("1")) {
                                // 通道完成率统计
                                try {
                                    // channel_callback is a stored one-time flag: only the first
                                    // successful order while it is unset calls initComplete and
                                    // onRegister with the stored uid; errors here are printed and
                                    // do not block the statistics below.
                                    boolean isOpen = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("channel_callback", false);
                                    LogUtil.i("isOpen = " + isOpen);
                                    if (!isOpen) {
                                        SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).put("channel_callback", true);
                                        // 回调通道完成率
                                        ADCenter.initComplete();
                                        ADCenter.onRegister(SpHelperUtil.getInstance(VeltarexSDK.getInstance().getContext()).get("uid", ""), "mobile", true);
                                    }
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                                // 支付成功，统计
                                try {
                                    // Records the order, then adds its amount to the stored
                                    // pay_amount string and increments pay_times; with pay_amount
                                    // "10.0" and amount "6", "16.0" is stored. A non-numeric
                                    // amount throws after the record is added, skipping both
                                    // totals silently.
                                    RechargeTable.getInstance(VeltarexSDK.getInstance().getContext()).add(order.getUsername(), order.getAmount(), order.getOrderId());
                                    SpHelperUtil sp = SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication());
                                    float orderAmount = Float.parseFloat(order.getAmount());
                                    float totalAmount = Float.parseFloat(sp.get("pay_amount", "0"));
                                    sp.put("pay_amount", String.valueOf(totalAmount + orderAmount));
                                    // 累加充值次数
                                    int oldTimes = Integer.parseInt(sp.get("pay_times", "0"));
                                    sp.put("pay_times", String.valueOf(oldTimes + 1));
                                } catch (Exception e) {

                                }
                                // 判断是否已经上报 amt>0
                                if (amt > 0.0f) {
                                    // deleteOrderInfo succeeds only while the record saved by
                                    // putCookie still exists and removes it, so each record yields
                                    // at most one onPay, success or failure; a successful order
                                    // with amt 0 reports nothing and keeps the record.
                                    if (PayUtils.deleteOrderInfo(VeltarexSDK.getInstance().getContext(), order.getOrderId())) {
                                        // 相关orderid存在，可以进行上报
                                        ADCenter.onPay(order.getOrderId(), amt, true, order.getFirstPay());
                                        LogUtil.i("veltarexPay 金额大于0，且返回结果为1，进行成功上报。orderid:" + order.getOrderId() + ";amount:" + amt);
                                    } else {
                                        // 输出提示
                                        LogUtil.i("veltarexPay 订单不存在，说明已经进行过 成功上报");
                                    }
                                }
                            } else {
                                // 支付失败
                                if (PayUtils.deleteOrderInfo(VeltarexSDK.getInstance().getContext(), order.getOrderId())) {
                                    // 相关orderid存在，可以进行上报
                                    ADCenter.onPay(order.getOrderId(), amt, false, false);
                                    LogUtil.i("金额未知，且返回结果不为1，进行失败上报");
                                } else {
                                    // 输出提示
                                    LogUtil.i("订单不存在，说明已经进行过 失败上报");
                                }
                            }

                        }
                    } catch (Exception e) {

                    }
                } else {
                    // A non-200 status closes the view but leaves the local record, so a later
                    // query can still report the order.
                    view.finishActivity();
                    LogUtil.i("registerResult.getState():" + payResult.getState() + " payResult.getResult():" + payResult.getResult());
                }
            }
        }).start();

    }


    @Override
    public void pay(VeltarexPayParams payParams) {
        // Element 0 is the URL the body is posted to; element 1 is passed to AESUtil.encrypt with
        // the request ReqMsgUtil builds from the last stored username and the pay parameters.
        final String[] ivUrl = CallHttpRequest.getIvUrl(URLConstant.BASE_URL);
        String lastUsername = SpHelperUtil.getInstance(view.getContext()).get("last_username","");
        String param = AESUtil.encrypt(
                ReqMsgUtil.getInstance().pay(
                        lastUsername,
                        payParams.getPrice(),
                        payParams.getExtension(), payParams.getServerId(),
                        payParams.getRoleName(),
                        payParams.getProductName(),
                        payParams.getRoleId()
                )
                , ivUrl[1]);

        url = ivUrl[0];
        view.postUrl(ivUrl[0], param.getBytes());
    }

    /**
     * 将 WebView 中支付页面的 Cookie 写入默认的 java.net.CookieManager，
     * 并保存其中的 order_id。
     */
    @Override
    public void putCookie() {
        try {
            // If there are no cookies for url, cookieHeader is null and split throws. The catch then
            // leaves order_id unsaved.
            String cookieHeader = CookieManager.getInstance().getCookie(url);
            String[] cookies = cookieHeader.split(";");
            //默认CookieManager
            java.net.CookieManager cookieManager = (java.net.CookieManager) CookieHandler.getDefault();

            //请求的url
            URI baseUri = new URI(URLConstant.BASE_URL);
            //请求头具体写入cookie
            Map<String, List<String>> cookieHeaders = new HashMap<>();

            //添加cookie到请求头(因为可能存在多个cookie，所以取得是List集合)
            List<String> cookieList = new ArrayList<>();
            // The default handler was already cast above, so one that is not a
            // java.net.CookieManager throws before this loop and no order_id is saved.
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie)) {
                    cookieList.add(cookie);
                    if (cookie.contains("order_id=")) {
                        LogUtil.i("------------------str:" + cookie);
                        LogUtil.i("保存支付id 1");
                        // Segments come from splitting on ";" alone, so " order_id=123" keeps its
                        // space until this trim and becomes "123"; a later order_id segment would
                        // overwrite an earlier one in preferences.
                        String orderId = cookie.replaceAll("order_id=", "").trim();
                        SpHelperUtil.getInstance(VeltarexSDK.getInstance().getApplication()).put("order_id", orderId);
                        // This record is what queryOrderResult later deletes to decide whether to
                        // report the order.
                        long id = PayUtils.saveData(VeltarexSDK.getInstance().getContext(), orderId);
                        LogUtil.i("putCookie cookies =  " + cookie.replaceAll("order_id=", "") + "；数据插入insert=" + id);
                    }
                }
            }

            // Every non-empty segment, leading space kept, becomes a Set-Cookie value under
            // BASE_URL; with no default handler the put throws, but only after the order_id was
            // saved.
            cookieHeaders.put("Set-Cookie", cookieList);
            //存入请求头
            cookieManager.put(baseUri, cookieHeaders);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void queryOrderid() {
        LogUtil.i("type:" + type);
        // Called on each popup dismissal; only type 3, where pay(String) left the popup open,
        // starts the order query here.
        if (this.type == 3) {
            queryOrderResult();
        }
    }


    /**
     * Order matters: putCookie saves order_id before the app switch, the result WebSocket service
     * starts, the view closes (type 2) or stays open (type 3), and only then is the app launched.
     * If no app handles the URI, startActivity throws into jumpPay's catch, so jumpPay returns
     * false and 48 is not reported.
     */
    private void pay(final String url) {
        putCookie();
        PayResultWebSocketService.start(VeltarexSDK.getInstance().getContext());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        if (alipayInstalled) {
            dissmiss(2);
        } else {
            dissmiss(3);
        }
        view.getContext().startActivity(intent);
        // 已拉起第三方支付，回调
        VeltarexSDK.getInstance().onResult(48, "pay complete");
    }
}
