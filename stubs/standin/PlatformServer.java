// Stand-in for the platform server (sign-in, billing and anti-addiction) that the SDK talks to at
// URLConstant.BASE_URL and on WebSocket port 9067. In-memory; it answers the routes that ReqMsgUtil builds.
// Billing answers unpaid: an order is paid only through a test's own call to markPaid(orderId).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformServer {
    public static final int HTTP_PORT = 9066;
    public static final int WS_PORT = 9067;
    /** Settings file of the /sdk/config answer, relative to the project root; -Dstandin.config=PATH overrides it. */
    public static final String DEFAULT_CONFIG = "stubs/standin/config.properties";
    /** The placeholder update APK served at /download/game.apk, relative to the project root. */
    private static final String APK = "stubs/standin/game.apk";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Properties config = new Properties();
    private final Platform platform = new Platform(this);
    private HttpServer http;
    private ExecutorService executor;
    private Sockets sockets;

    private PlatformServer() {
    }

    /** Starts on 9066 (HTTP) and 9067 (WebSockets), on the loopback address. */
    public static PlatformServer start() {
        PlatformServer server = new PlatformServer();
        try {
            server.reloadConfig();
            server.open();
        } catch (IOException e) {
            server.stop();
            throw new UncheckedIOException(e);
        }
        return server;
    }

    private void open() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        sockets = new Sockets(new InetSocketAddress(loopback, WS_PORT), platform);
        sockets.startAndWait();
        http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Stops both servers; the ports can be bound again right after, in the same JVM. */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (sockets != null) {
            try {
                sockets.stop(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sockets = null;
        }
    }

    /** Starts the stand-in and blocks until the JVM ends. */
    public static void main(String[] args) throws InterruptedException {
        final PlatformServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[standin] platform stand-in listening on http://localhost:" + HTTP_PORT + "/ and ws://localhost:" + WS_PORT
                + " (config " + configFile().getAbsolutePath() + ")");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ test hooks

    /** A value of the /sdk/config answer (or a "server." setting of the stand-in); null when unset. */
    public String getConfig(String key) {
        return config.getProperty(key);
    }

    /** Changes a config value for the following requests; null removes the key. */
    public void setConfig(String key, String value) {
        if (value == null) {
            config.remove(key);
        } else {
            config.setProperty(key, value);
        }
    }

    /** Reads the settings file again, dropping values set in-process. */
    public void reloadConfig() throws IOException {
        File file = configFile();
        if (!file.isFile()) {
            throw new IOException("stand-in config not found: " + file.getAbsolutePath()
                    + " (run from the project root or pass -Dstandin.config=PATH)");
        }
        Properties fresh = new Properties();
        try (Reader reader = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            fresh.load(reader);
        }
        synchronized (config) {
            config.clear();
            config.putAll(fresh);
        }
    }

    Map<String, String> configSnapshot() {
        Map<String, String> copy = new TreeMap<>();
        synchronized (config) {
            for (String key : config.stringPropertyNames()) {
                copy.put(key, config.getProperty(key));
            }
        }
        return copy;
    }

    private static File configFile() {
        return new File(System.getProperty("standin.config", DEFAULT_CONFIG));
    }

    /** The last SMS verification code "sent" to the phone, or null. */
    public String lastSmsCode(String phone) {
        return platform.lastSmsCode(phone);
    }

    /** The text of the captcha image served last, whatever the session. */
    public String captchaText() {
        return platform.captchaText();
    }

    /**
     * Marks the order paid and pushes the order_notify message to pay sockets waiting on it (a socket
     * that connects later gets it then). Returns false for an unknown order.
     */
    public boolean markPaid(String orderId) {
        Platform.Order order = platform.markPaid(orderId);
        if (order == null) {
            return false;
        }
        System.out.println("[standin] order " + orderId + " marked paid by the test");
        Sockets ws = sockets;
        if (ws != null) {
            ws.notifyPaid(order);
        }
        return true;
    }

    /** Pushes {"online_today":minutes,"timestamp":seconds} to every presence socket; returns how many got it. */
    public int pushOnlineToday(int minutes, long timestampSeconds) {
        JsonObject message = new JsonObject();
        message.addProperty("online_today", minutes);
        message.addProperty("timestamp", timestampSeconds);
        return pushPresence(message.toString());
    }

    /** Pushes {"event":"close"}: with timeout the client reconnects later, without it the player is logged out. */
    public int pushPresenceClose(boolean timeout) {
        JsonObject message = new JsonObject();
        message.addProperty("event", "close");
        message.addProperty("timeout", timeout);
        return pushPresence(message.toString());
    }

    /** Pushes any text to every presence socket; returns how many got it. */
    private int pushPresence(String message) {
        Sockets ws = sockets;
        return ws == null ? 0 : ws.pushPresence(message);
    }

    /** Number of open anti-addiction presence sockets. */
    public int presenceSocketCount() {
        Sockets ws = sockets;
        return ws == null ? 0 : ws.presenceCount();
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange exchange) throws IOException {
        try {
            URI requestUri = exchange.getRequestURI();
            String path = requestUri.getPath() == null ? "/" : requestUri.getPath();
            Map<String, String> query = parseQuery(requestUri.getRawQuery());
            String method = exchange.getRequestMethod();
            String sessionCookie = cookie(exchange.getRequestHeaders(), Platform.SESSION_COOKIE);
            byte[] body = readAll(exchange.getRequestBody());

            if (path.equals("/pay/order/submit")) {
                if (!method.equals("POST")) {
                    send(exchange, HttpURLConnection.HTTP_BAD_METHOD, "text/html", Pages.error("The order must be posted").getBytes(StandardCharsets.UTF_8));
                    return;
                }
                payPage(exchange, new String(body, StandardCharsets.UTF_8), query.get("iv"));
            } else if (path.equals("/index/captcha")) {
                String[] captcha = platform.newCaptcha(sessionCookie);
                if (Boolean.parseBoolean(captcha[2])) {
                    exchange.getResponseHeaders().add("Set-Cookie", Platform.SESSION_COOKIE + "=" + captcha[0] + "; Path=/; HttpOnly");
                }
                exchange.getResponseHeaders().add("Cache-Control", "no-store");
                send(exchange, HttpURLConnection.HTTP_OK, "image/png", Pages.captchaPng(captcha[1]));
            } else if (path.equals("/error_page/agreement.html")) {
                page(exchange, Pages.agreement());
            } else if (path.equals("/h5/game.html")) {
                page(exchange, Pages.game(query.get("uid")));
            } else if (path.equals("/h5/red_bag.html")) {
                page(exchange, Pages.redBag(platform.sessionUser(query.get("session_id")), query));
            } else if (path.equals("/h5/guide.html")) {
                page(exchange, Pages.guide(query));
            } else if (path.equals("/h5/service.html")) {
                page(exchange, Pages.service(getConfig("gm_qq"), getConfig("gm_phone")));
            } else if (path.equals("/download/game.apk")) {
                send(exchange, HttpURLConnection.HTTP_OK, "application/vnd.android.package-archive", Files.readAllBytes(new File(APK).toPath()));
            } else if (path.startsWith("/game_gift/card/list/game_id/")) {
                String gameId = path.substring("/game_gift/card/list/game_id/".length()).replace("/", "");
                String sessionId = query.containsKey("session_id") ? query.get("session_id") : sessionCookie;
                String username = platform.sessionUser(sessionId);
                page(exchange, Pages.gifts(gameId, username, platform.accountUid(username)));
            } else if (method.equals("POST")) {
                api(exchange, new String(body, StandardCharsets.UTF_8), sessionCookie);
            } else {
                send(exchange, HttpURLConnection.HTTP_NOT_FOUND, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, HttpURLConnection.HTTP_INTERNAL_ERROR, "text/plain; charset=utf-8", ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** A JSON API call: {"uri": route, "_POST"|"_GET": params}; always answered 200 with status and msg. */
    private void api(HttpExchange exchange, String text, String sessionCookie) throws IOException {
        text = text.trim();
        if (!text.startsWith("{")) {
            // A form-encoded body: take the first value.
            String first = text.split("&", 2)[0];
            text = decode(first.contains("=") ? first.substring(first.indexOf('=') + 1) : first).trim();
        }
        JsonObject reply;
        List<String> cookies = null;
        JsonObject request = null;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            request = parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException ignored) {
            request = null;
        }
        if (request == null) {
            reply = Platform.result(1, "Bad request body");
        } else {
            JsonObject params = request.has("_POST") && request.get("_POST").isJsonObject() ? request.getAsJsonObject("_POST")
                    : request.has("_GET") && request.get("_GET").isJsonObject() ? request.getAsJsonObject("_GET") : new JsonObject();
            Platform.Call call = new Platform.Call(Platform.str(request, "uri").trim(), params, base(exchange), sessionCookie);
            reply = platform.handle(call);
            cookies = call.setCookies;
        }
        if (cookies != null) {
            for (String cookie : cookies) {
                exchange.getResponseHeaders().add("Set-Cookie", cookie);
            }
        }
        send(exchange, HttpURLConnection.HTTP_OK, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** The WebView's encrypted order post: answers the cashier page and sets the order_id cookie. */
    private void payPage(HttpExchange exchange, String body, String iv) throws IOException {
        body = body.trim();
        if (body.indexOf('%') >= 0) {
            // Percent-encoded on the way; a literal '+' is Base64, not a space.
            body = decode(body.replace("+", "%2B"));
        }
        Platform.Order order;
        try {
            order = platform.submitPay(body, iv);
        } catch (IllegalArgumentException e) {
            page(exchange, Pages.error(e.getMessage()));
            return;
        }
        exchange.getResponseHeaders().add("Set-Cookie", "order_id=" + order.id + "; Path=/");
        page(exchange, Pages.cashier(order));
    }

    /** Root URL the request came to, from its Host header (e.g. http://127.0.0.1:9066/). */
    private String base(HttpExchange exchange) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || !host.matches("^[A-Za-z0-9.\\-]+(:\\d+)?$|^\\[[0-9A-Fa-f:.]+\\](:\\d+)?$")) {
            host = "localhost:" + HTTP_PORT;
        }
        return "http://" + host + "/";
    }

    /** An HTML page, answered 200. */
    private static void page(HttpExchange exchange, String html) throws IOException {
        send(exchange, HttpURLConnection.HTTP_OK, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    private static String cookie(Headers headers, String name) {
        List<String> values = headers.get("Cookie");
        if (values == null) {
            return null;
        }
        String found = null;
        for (String value : values) {
            for (String part : value.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    found = part.substring(eq + 1).trim();
                }
            }
        }
        return found;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!query.containsKey(key)) {
                query.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
