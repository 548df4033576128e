package com.lorsadex.mobile.http.net;

import android.text.TextUtils;

import com.lorsadex.mobile.http.Processor.HttpCallResult;
import com.lorsadex.mobile.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Blocking HTTP transport shared by the processor, HttpApi and the image loader. Requests are
 * raw UTF-8 JSON bodies; cookies live in one java.net.CookieManager installed as the default
 * CookieHandler, which HttpURLConnection reads and fills on every request.
 */
public class CallHttpRequest {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;
    /**
     * The 62 characters the iv is drawn from.
     */
    private static final String IV_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CallHttpRequest() {
    }

    /**
     * Pay page address and cipher iv: {pay page address carrying the iv, iv}. The iv is 16
     * random letters and digits per call; no network I/O.
     */
    public static String[] getIvUrl(String baseUrl) {
        // Each of the 16 positions is an independent pick from the 62 characters. No separator is
        // added before "pay/order/submit", so baseUrl must already end with "/".
        StringBuilder iv = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            iv.append(IV_CHARS.charAt(RANDOM.nextInt(IV_CHARS.length())));
        }
        return new String[]{baseUrl + "pay/order/submit?iv=" + iv, iv.toString()};
    }

    /**
     * The shared cookie store, installed as the default CookieHandler when the default is not
     * already a java.net.CookieManager.
     */
    public static CookieManager cookieManager() {
        // The lock keeps two first callers from installing two managers, where cookies stored in
        // one would be lost.
        synchronized (CallHttpRequest.class) {
            CookieHandler handler = CookieHandler.getDefault();
            // A CookieManager installed elsewhere is reused, so the cookies it already holds stay
            // in use.
            if (handler instanceof CookieManager) {
                return (CookieManager) handler;
            }
            CookieManager manager = new CookieManager();
            CookieHandler.setDefault(manager);
            return manager;
        }
    }

    /**
     * The "uri" of a request body, or "" when the body is empty or not JSON.
     */
    private static String uriOf(String requestData) {
        if (TextUtils.isEmpty(requestData)) {
            return "";
        }
        try {
            // The uri only labels logs and results, so a body that cannot be parsed is not treated
            // as an error.
            return new JSONObject(requestData).optString("uri", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens a connection with the shared cookies and the usual timeouts.
     */
    public static HttpURLConnection open(String url, String method) throws IOException {
        // The handler must be installed before the connection is created, or this request neither
        // sends nor stores cookies.
        cookieManager();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // 15 s to connect and 20 s per read. A stalled server ends in the -1 result of the caller.
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setUseCaches(false);
        return conn;
    }

    /**
     * Blocking POST of requestData (UTF-8 JSON) to url. Never returns null.
     */
    public static HttpCallResult post(String url, String requestData) {
        // The uri is read before the try, so the error result still carries the route.
        String uri = uriOf(requestData);
        HttpURLConnection conn = null;
        try {
            // A null requestData throws here, inside the try, and becomes a -1 result instead of
            // escaping.
            byte[] body = requestData.getBytes(StandardCharsets.UTF_8);
            conn = open(url, "POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The length is the byte count, not the char count: "é" is one char but two UTF-8
            // bytes.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                // The stream is closed before read(), so the whole body has been handed over
                // first.
                out.close();
            }
            return read(conn, uri);
        } catch (Exception e) {
            LogUtil.e("http post " + uri + " failed: " + e);
            // -1 means no HTTP reply was obtained. No server sends that status, so callers can
            // tell it apart.
            return new HttpCallResult(-1, errorText(e), uri);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Blocking GET of url with params appended as a query string. Never returns null.
     */
    public static HttpCallResult get(String url, String params) {
        // GET params are normally a query string, not JSON, so the uri is usually "".
        String uri = uriOf(params);
        HttpURLConnection conn = null;
        try {
            String target = url;
            if (!TextUtils.isEmpty(params)) {
                // For example, url "a?x=1" and params "y=2" give "a?x=1&y=2". The params are
                // appended without encoding.
                target = url + (url.contains("?") ? "&" : "?") + params;
            }
            conn = open(target, "GET");
            return read(conn, uri);
        } catch (Exception e) {
            LogUtil.e("http get " + url + " failed: " + e);
            return new HttpCallResult(-1, errorText(e), uri);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads the whole body of a response (the error body for a non-2xx status).
     */
    public static byte[] readBytes(HttpURLConnection conn) throws IOException {
        InputStream in;
        // getInputStream throws for error statuses. The error stream then carries the body.
        try {
            in = conn.getInputStream();
        } catch (IOException e) {
            in = conn.getErrorStream();
            if (in == null) {
                // A status arrived but there is no body: return an empty body. Without a status
                // the original failure is rethrown.
                if (conn.getResponseCode() > 0) {
                    return new byte[0];
                }
                throw e;
            }
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // The whole body is held in memory.
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    private static HttpCallResult read(HttpURLConnection conn, String uri) throws IOException {
        int code = conn.getResponseCode();
        String text = new String(readBytes(conn), StandardCharsets.UTF_8);
        LogUtil.i("http " + uri + " -> " + code);
        // An empty non-200 reply gets a readable text, for example 500 with message "Internal
        // Server Error" gives "HTTP 500 Internal Server Error".
        if (code != HttpURLConnection.HTTP_OK && TextUtils.isEmpty(text)) {
            text = "HTTP " + code + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
        }
        return new HttpCallResult(code, text, uri);
    }

    private static String errorText(Exception e) {
        // Some exceptions carry no message. The class name, such as "SocketTimeoutException", is
        // used instead.
        return TextUtils.isEmpty(e.getMessage()) ? e.getClass().getSimpleName() : e.getMessage();
    }
}
