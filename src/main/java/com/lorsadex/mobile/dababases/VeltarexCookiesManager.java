package com.lorsadex.mobile.dababases;

import android.text.TextUtils;

import com.lorsadex.mobile.http.net.CallHttpRequest;
import com.lorsadex.mobile.utils.LogUtil;

import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the WebView and the native HTTP stack in one session: native cookies are copied into the
 * WebView before a page loads, and cookies a page sets are copied back into the shared
 * java.net.CookieManager.
 */
public class VeltarexCookiesManager {
    private static volatile VeltarexCookiesManager instance;

    private VeltarexCookiesManager() {
    }

    public static VeltarexCookiesManager getInstance() {
        if (instance == null) {
            synchronized (VeltarexCookiesManager.class) {
                if (instance == null) {
                    instance = new VeltarexCookiesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the native cookies that apply to url into the WebView's cookie store.
     */
    public void webCookieSync(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            URI uri = new URI(url);
            String path = TextUtils.isEmpty(uri.getPath()) ? "/" : uri.getPath();
            android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
            webCookies.setAcceptCookie(true);
            for (HttpCookie cookie : CallHttpRequest.cookieManager().getCookieStore().get(uri)) {
                String cookiePath = TextUtils.isEmpty(cookie.getPath()) ? "/" : cookie.getPath();
                // A plain prefix match: cookie path "/api" applies to "/api/pay" and not to
                // "/web".
                if (!path.startsWith(cookiePath)) {
                    continue;
                }
                // Only name, value and path are copied; with no expiry given, each becomes a
                // session cookie in the WebView for url's host.
                webCookies.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; path=" + cookiePath);
            }
            // flush persists the WebView cookies now rather than on the WebView's own schedule.
            webCookies.flush();
        } catch (Exception e) {
            LogUtil.e("webCookieSync failed: " + e.getMessage());
        }
    }

    /**
     * Stores the cookies of a WebView Cookie header ("a=b; c=d") for url's host, so native
     * requests carry them too. null or "" does nothing.
     */
    public void putCookie(String url, String cookies) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(cookies)) {
            return;
        }
        try {
            List<String> setCookies = new ArrayList<>();
            for (String cookie : cookies.split(";")) {
                String pair = cookie.trim();
                // indexOf > 0 skips entries with no name, such as "=x" or a bare "x".
                if (pair.indexOf('=') > 0) {
                    // The WebView header carries no path; make the cookie apply to the whole host.
                    setCookies.add(pair + "; Path=/");
                }
            }
            if (setCookies.isEmpty()) {
                return;
            }
            Map<String, List<String>> headers = new HashMap<>();
            headers.put("Set-Cookie", setCookies);
            // Goes through CookieManager.put as if the server had sent Set-Cookie, so the
            // manager's cookie policy still decides what is stored.
            CallHttpRequest.cookieManager().put(new URI(url), headers);
        } catch (Exception e) {
            LogUtil.e("putCookie failed: " + e.getMessage());
        }
    }
}
