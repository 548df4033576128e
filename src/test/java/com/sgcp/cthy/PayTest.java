/*
 * Drives the SDK's pay flow end to end and checks how an order ends up recorded as paid. handOff
 * asks the platform to pay, waits for the pay popup, and catches the URL and body its WebView
 * posts by swapping the WebView's provider for a recording proxy. It replays that post over HTTP,
 * stores the returned cookie, and feeds the page's pay-app link to the WebView client. The two
 * tests then reach a paid order in two ways: through the pay-result socket service, or through the
 * game pausing and resuming. Both check the stored "pay_times" counter, which the order query
 * raises.
 */
package com.sgcp.cthy;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.lorsadex.game.sdk.VeltarexPayParams;
import com.lorsadex.mobile.SDKConfig;
import com.lorsadex.mobile.VeltarexPlatform;
import com.lorsadex.mobile.service.PayResultWebSocketService;
import com.lorsadex.mobile.ui.activity.pay.VeltarexJSInterface;
import com.lorsadex.mobile.ui.weight.pop.pay.VeltarexPayPop;
import com.lorsadex.mobile.utils.ResUtil;
import com.lorsadex.mobile.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying through the SDK's pay popup, the pay page, the hand-off to a pay app, the order query and the pay-result socket. */
public class PayTest extends GameTest {

    /**
     * Everything but the price is fixed, so the same role, server and product go with any amount.
     */
    static VeltarexPayParams order(String price) {
        VeltarexPayParams p = new VeltarexPayParams();
        p.setPrice(price);
        p.setProductName("Gems");
        p.setExtension("cp-order-1");
        p.setServerId("s1");
        p.setRoleId("r1");
        p.setRoleName("Hero");
        return p;
    }

    /** The pay popup's WebView, and what it posted: {url, body}. Robolectric's WebView loads nothing, so the post is caught at its provider. */
    private static Object[] popPost(VeltarexPayPop pop, VeltarexPayParams params) throws Exception {
        // The WebView is looked up by its resource name, so the popup's view must already be
        // inflated.
        WebView web = pop.getPopupWindowView().findViewById(ResUtil.getId(pop.getContext(), "webview"));
        // Slot 0 holds the WebView, slots 1 and 2 the posted URL and body; the two stay null if no
        // postUrl reaches the proxy.
        final Object[] post = {web, null, null};
        // The real provider is kept, because the proxy forwards every call to it.
        final Object provider = ReflectionHelpers.getField(web, "mProvider");
        // WebViewProvider is loaded by name through Class.forName, and its class loader and
        // interface are what the proxy is built from.
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        ReflectionHelpers.setField(web, "mProvider", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                if (m.getName().equals("postUrl")) {
                    post[1] = a[0];
                    post[2] = a[1];
                }
                // postUrl is forwarded too, so the WebView behaves as before and the capture only
                // watches.
                return m.invoke(provider, a);
            }
        }));
        // The presenter's pay runs only after the proxy is set, so the post it makes goes through
        // the handler above.
        SDKConfig.mPresenter.pay(params);
        return post;
    }

    /** Posts the body as the WebView would; returns {page, order_id cookie}. */
    private static String[] submit(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With output enabled, HttpURLConnection sends the body as a POST, as the WebView's
        // postUrl would.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer it
            // never returns 0.
            for (int n; (n = in.read(b)) > 0; ) {
                page.write(b, 0, n);
            }
        }
        // The cookie comes back raw, for example "order_id=abc; Path=/"; handOff strips it down to
        // the id.
        return new String[]{page.toString("UTF-8"), c.getHeaderField("Set-Cookie")};
    }

    private static String link(String page, String scheme) {
        Matcher m = Pattern.compile("href=\"(" + scheme + "[^\"]*)\"").matcher(page);
        // The page itself is the failure message, so a page without the link shows what it held
        // instead.
        assertTrue(page, m.find());
        // An HTML-escaped query such as "x?a=1&amp;b=2" becomes "x?a=1&b=2", the form the WebView
        // client is handed.
        return m.group(1).replace("&amp;", "&");
    }

    /** Pays 6 yuan from a logged-in game up to the pay page's link of the scheme; returns {order id, link}. */
    private String[] handOff(String scheme) throws Exception {
        VeltarexPayParams params = order("6");
        VeltarexPlatform.getInstance().veltarexPay(game, params);
        // veltarexPay opens the popup through the main looper, so the wait runs the looper until
        // the static popup field is set.
        Screen.waitFor("the pay popup", () -> VeltarexPayPop.veltarexPayPop != null);
        Object[] post = popPost(VeltarexPayPop.veltarexPayPop, params);
        WebView web = (WebView) post[0];
        String[] page = submit((String) post[1], (byte[]) post[2]);
        // The page must show the 6 from order("6").
        assertTrue(page[0], page[0].contains("Amount: 6 CNY"));
        // The order cookie is set for the pay URL in the app's CookieManager.
        CookieManager.getInstance().setCookie((String) post[1], page[1]);
        String link = link(page[0], scheme);
        // true means the client takes the pay-app link itself instead of loading it in the
        // WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        waitForCall("pay 48");
        // The activity started for the pay app carries exactly the link from the page.
        assertEquals(link, shadowOf(game).getNextStartedActivity().getDataString());
        // For "order_id=abc; Path=/" the replace gives "abc"; a header without "order_id=" at its
        // start comes back unchanged.
        return new String[]{page[1].replaceAll("^order_id=([^;]*).*$", "$1"), link};
    }

    private static String payTimes() {
        // The counter is stored as text, and "0" stands for a key that was never written.
        return SpHelperUtil.getInstance(RuntimeEnvironment.getApplication()).get("pay_times", "0");
    }

    @Test
    public void payingHandsOffToThePayAppAndTheSocketReportsThePaidOrder() throws Exception {
        loggedIn();
        String orderId = handOff("alipays://")[0];
        // The id from the cookie must match the one the SDK saved.
        assertEquals(orderId, SpHelperUtil.getInstance(game).get("order_id", ""));
        // No Alipay here: the popup stays open after the hand-off.
        VeltarexPayPop pop = VeltarexPayPop.veltarexPayPop;
        assertTrue(pop.getPopupWindowView().isAttachedToWindow());

        // Closing the page queries the order (still unpaid) and tells the game 33.
        WebView web = pop.getPopupWindowView().findViewById(ResUtil.getId(game, "webview"));
        ((VeltarexJSInterface) shadowOf(web).getJavascriptInterface("veltarex")).close();
        // close() on the JS interface named "veltarex" acts as the page closing itself.
        waitForCall("pay 33");
        Screen.waitFor("the order query", () -> VeltarexPayPop.veltarexPayPop == null);
        // The query found the order unpaid, so the counter did not move.
        assertEquals("0", payTimes());

        // The pay-result socket started by the hand-off gets the paid order.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records a started service without running it, so the test builds the service
        // from that same intent and delivers its start command by hand.
        assertEquals(PayResultWebSocketService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PayResultWebSocketService.class, service).create().startCommand(0, 1);
        // markPaid returning true shows the server knew this order id.
        assertTrue(server.markPaid(orderId));
        Screen.waitFor("the paid order recorded", () -> "1".equals(payTimes()));
    }

    @Test
    public void returningFromThePayAppQueriesTheOrderAndRecordsItPaid() throws Exception {
        loggedIn();
        // Unlike the Alipay path, the WeChat hand-off has the popup close by itself.
        String orderId = handOff("weixin://")[0];
        // A WeChat hand-off closes the popup; the order is queried when the game comes back.
        Screen.waitFor("the popup closed", () -> VeltarexPayPop.veltarexPayPop == null);
        // The order is marked paid before the resume, so the query made on return finds it paid.
        assertTrue(server.markPaid(orderId));
        assertEquals("0", payTimes());
        // Pausing and resuming the game's activity stands for leaving to the pay app and coming
        // back.
        controller.pause().resume();
        Screen.waitFor("the paid order recorded", () -> "1".equals(payTimes()));
        // The price "6" is stored as the float text "6.0".
        assertEquals("6.0", SpHelperUtil.getInstance(game).get("pay_amount", ""));
        // Paying through the resume query never tells the game 33.
        assertFalse(calls.contains("pay 33"));
    }
}
