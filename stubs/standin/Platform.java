// Stand-in for the platform server: the in-memory accounts, sessions, codes and orders, and the JSON
// routes that ReqMsgUtil builds and that work on them. Every answer is computed from the request and this state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Platform {
    static final String SESSION_COOKIE = "session_id";
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final String PHONE = "^1\\d{10}$";

    /** One API call: the route, its parameters and what the transport knows about the caller. */
    static final class Call {
        final String uri;
        final JsonObject p;
        /** Root URL the request came to, e.g. http://localhost:9066/ */
        final String base;
        final String sessionCookie;
        final List<String> setCookies = new ArrayList<>();

        Call(String uri, JsonObject p, String base, String sessionCookie) {
            this.uri = uri;
            this.p = p;
            this.base = base;
            this.sessionCookie = sessionCookie;
        }
    }

    static final class Account {
        String username;
        String salt;
        String passwordHash;
        String uid;
        String phone = "";
        String idCard = "";
        String name = "";
        String email = "";
        String openid = "";
        String token = "";
        String registerTime;
        String lastLoginTime = "";
        BigDecimal payAmount = BigDecimal.ZERO;
        int payTimes;
        final Set<String> devices = new LinkedHashSet<>();
    }

    static final class Session {
        final String id;
        String username;
        String captcha;
        String resetUser;
        String bindTarget;

        Session(String id) {
            this.id = id;
        }
    }

    static final class Order {
        String id;
        String username;
        String amount;
        String product;
        String extra;
        String gameId;
        String time;
        boolean paid;
        String payTime = "";
        boolean firstPay;
        String ack;
        boolean acked;
    }

    private static final class SmsCode {
        final String code;
        final long expires;

        SmsCode(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final PlatformServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    /** Device id to the usernames used on it, most recent first. */
    private final Map<String, LinkedList<String>> deviceHistory = new HashMap<>();
    private final Set<String> activatedDevices = new LinkedHashSet<>();
    private String lastCaptcha;
    private int nextUid = 1001;
    private int orderSeq;

    Platform(PlatformServer server) {
        this.server = server;
    }

    // ------------------------------------------------------------------ routes

    synchronized JsonObject handle(Call c) {
        switch (c.uri) {
            case "/sdk/config":
                return config(c);
            case "/sdk/device_active":
                return deviceActive(c);
            case "/login":
                return login(c);
            case "/login/openid/!/type/cellphone":
                return c.p.has("send_captcha") ? sendLoginCode(c) : cellphoneLogin(c);
            case "/register":
                return register(c);
            case "/user/center/get_pass":
                return resetPassword(c);
            case "/user/center/cellphone":
                return bindPhone(c);
            case "/user/center/edit_pass":
                return changePassword(c);
            case "/user/center/certification":
                return certify(c);
            case "/sdk/imei":
                return history(c);
            case "/sdk/yapsw":
                return paySwitch(c);
            case "/game/combine_sdk/pay":
                return channelOrder(c);
            case "/game/combine_sdk/login":
            case "/game/combine_sdk/h5login":
                return channelLogin(c);
            case "/pay/order/sdk_query":
                return queryOrder(c);
            case "/sdk/enter_game":
                return enterGame(c);
            case "/form/item/submit/model/sdk_error":
                System.out.println("[standin] sdk error report from '" + str(c.p, "username") + "': " + str(c.p, "data"));
                return result(0, "");
            default:
                return result(1, "Unknown route " + c.uri);
        }
    }

    private JsonObject config(Call c) {
        JsonObject config = new JsonObject();
        for (Map.Entry<String, String> e : server.configSnapshot().entrySet()) {
            String key = e.getKey();
            if (key.startsWith("server.")) {
                continue;
            }
            String value = e.getValue().replace("{base}", c.base);
            if (key.equals("channel_callback")) {
                config.addProperty(key, Boolean.parseBoolean(value));
            } else {
                config.addProperty(key, value);
            }
        }
        JsonObject r = result(0, "ok");
        r.add("config", config);
        return r;
    }

    private JsonObject deviceActive(Call c) {
        String device = device(c.p);
        if (device.isEmpty()) {
            device = str(c.p, "device_model");
        }
        boolean isNew = activatedDevices.add(str(c.p, "game_id") + "|" + device);
        return result(0, isNew ? "activated" : "already activated");
    }

    private JsonObject register(Call c) {
        String username = str(c.p, "username");
        String password = str(c.p, "password");
        if (!username.matches("^[A-Za-z0-9_@.]{4,32}$")) {
            return result(1, "Account must be 4-32 letters, digits or _ @ .");
        }
        if (!validPassword(password)) {
            return result(1, "Password must be 6-32 characters");
        }
        if (accounts.containsKey(username)) {
            return result(1, "Account already exists");
        }
        String name = str(c.p, "name");
        String idCard = str(c.p, "id_card");
        if (!idCard.isEmpty() && (birthDate(idCard) == null || name.isEmpty())) {
            return result(1, "Invalid name or ID card number");
        }
        Account a = newAccount(username);
        setPassword(a, password);
        a.email = str(c.p, "email");
        if (!idCard.isEmpty()) {
            a.name = name;
            a.idCard = idCard.toUpperCase();
        }
        recordDevice(a, device(c.p));
        newSession(c, a.username);
        System.out.println("[standin] registered " + username + " (uid " + a.uid + ")");
        return result(0, "ok");
    }

    private JsonObject login(Call c) {
        String username = str(c.p, "username");
        String password = str(c.p, "password");
        Account a = findAccount(username);
        if (a == null || !passwordMatches(a, password, device(c.p))) {
            return result(1, "Wrong account or password");
        }
        return loginReply(c, a);
    }

    private JsonObject sendLoginCode(Call c) {
        String phone = str(c.p, "username");
        if (!phone.matches(PHONE)) {
            return result(1, "Invalid phone number");
        }
        sendSms(phone);
        return result(0, "Verification code sent");
    }

    private JsonObject cellphoneLogin(Call c) {
        String phone = str(c.p, "username");
        if (phone.isEmpty()) {
            phone = str(c.p, "phone");
        }
        if (!phone.matches(PHONE)) {
            return result(1, "Invalid phone number");
        }
        if (!takeCode(phone, str(c.p, "captcha"))) {
            return result(1, "Wrong or expired verification code");
        }
        Account a = findByPhone(phone);
        if (a == null) {
            a = accounts.get(phone);
        }
        if (a == null) {
            a = newAccount(phone);
            a.phone = phone;
            System.out.println("[standin] registered " + phone + " by SMS code (uid " + a.uid + ")");
        }
        return loginReply(c, a);
    }

    private JsonObject resetPassword(Call c) {
        Session s = session(c.sessionCookie);
        if (s == null) {
            return forgetResult(1, "Captcha expired, please refresh it", "", "");
        }
        String step = str(c.p, "step");
        Account a = findAccount(str(c.p, "username"));
        if (step.equals("0")) {
            String captcha = str(c.p, "captcha");
            if (s.captcha == null || !s.captcha.equalsIgnoreCase(captcha)) {
                return forgetResult(1, "Wrong image code", "", "");
            }
            if (a == null) {
                return forgetResult(1, "Account does not exist", "", "");
            }
            if (a.phone.isEmpty()) {
                return forgetResult(1, "No phone is bound to this account, please contact customer service", "", "");
            }
            s.captcha = null;
            s.resetUser = a.username;
            return forgetResult(0, "", maskPhone(a.phone), "");
        }
        if (a == null || !a.username.equals(s.resetUser)) {
            return forgetResult(1, "Please verify the account first", "", "");
        }
        if (step.equals("1")) {
            sendSms(a.phone);
            return forgetResult(0, "Verification code sent to " + maskPhone(a.phone), maskPhone(a.phone), "1");
        }
        if (step.equals("2")) {
            String password = str(c.p, "password");
            if (!validPassword(password)) {
                return result(1, "Password must be 6-32 characters");
            }
            if (!takeCode(a.phone, str(c.p, "code"))) {
                return result(1, "Wrong or expired verification code");
            }
            setPassword(a, password);
            s.resetUser = null;
            return result(0, "Password reset");
        }
        return result(1, "Unknown step");
    }

    private JsonObject bindPhone(Call c) {
        Account a = sessionAccount(c.sessionCookie);
        if (a == null) {
            return result(1, "Please log in first");
        }
        Session s = session(c.sessionCookie);
        String phone = str(c.p, "phone");
        String step = str(c.p, "step");
        if (step.equals("1")) {
            if (phone.isEmpty()) {
                if (a.phone.isEmpty()) {
                    return result(1, "Please enter a phone number");
                }
                // Change of binding: the code goes to the phone bound now.
                phone = a.phone;
            } else {
                String problem = phoneProblem(a, phone);
                if (problem != null) {
                    return result(1, problem);
                }
            }
            sendSms(phone);
            s.bindTarget = phone;
            return result(0, "Verification code sent to " + maskPhone(phone));
        }
        if (step.equals("2")) {
            String problem = phoneProblem(a, phone);
            if (problem != null) {
                return result(1, problem);
            }
            String target = s.bindTarget;
            if (target == null || !(target.equals(phone) || target.equals(a.phone))) {
                return result(1, "Please get a verification code for this phone first");
            }
            if (!takeCode(target, str(c.p, "captcha"))) {
                return result(1, "Wrong or expired verification code");
            }
            a.phone = phone;
            s.bindTarget = null;
            JsonObject r = result(0, "Phone bound");
            r.addProperty("phone", maskPhone(phone));
            return r;
        }
        return result(1, "Unknown step");
    }

    private JsonObject changePassword(Call c) {
        Account a = sessionAccount(c.sessionCookie);
        if (a == null) {
            return result(1, "Please log in first");
        }
        String old = str(c.p, "old_password");
        String password = str(c.p, "password");
        // Accounts made by SMS code or a channel have no password of their own yet.
        if (a.passwordHash != null && !passwordMatches(a, old, device(c.p))) {
            return result(1, "Wrong old password");
        }
        if (!validPassword(password)) {
            return result(1, "Password must be 6-32 characters");
        }
        setPassword(a, password);
        return result(0, "Password changed");
    }

    private JsonObject certify(Call c) {
        Account a = sessionAccount(c.sessionCookie);
        if (a == null) {
            return result(1, "Please log in first");
        }
        if (!a.idCard.isEmpty()) {
            return result(1, "Real-name verification already done");
        }
        String name = str(c.p, "name").trim();
        String idCard = str(c.p, "id_card").trim().toUpperCase();
        if (name.isEmpty() || name.length() > 30 || birthDate(idCard) == null) {
            return result(1, "Invalid name or ID card number");
        }
        a.name = name;
        a.idCard = idCard;
        JsonObject r = result(0, "Verified");
        r.addProperty("adult", adult(a));
        r.addProperty("birthday_age", age(a));
        return r;
    }

    private JsonObject history(Call c) {
        String device = str(c.p, "imei");
        if (device.isEmpty()) {
            device = device(c.p);
        }
        JsonArray items = new JsonArray();
        List<String> names = device.isEmpty() ? null : deviceHistory.get(device);
        if (names != null) {
            for (String name : names) {
                JsonObject item = new JsonObject();
                item.addProperty("username", name);
                item.addProperty("imei", device);
                items.add(item);
            }
        }
        JsonObject r = result(0, "");
        r.add("items", items);
        return r;
    }

    private JsonObject paySwitch(Call c) {
        if (amount(str(c.p, "amount")) == null) {
            return result(1, "Invalid amount");
        }
        JsonObject r = result(0, "");
        r.addProperty("bool", "1".equals(server.getConfig("server.web_pay")));
        return r;
    }

    private JsonObject channelOrder(Call c) {
        if (str(c.p, "cp").isEmpty()) {
            return result(1, "Missing channel");
        }
        Order o;
        try {
            o = newOrder(c.p);
        } catch (IllegalArgumentException e) {
            return result(1, e.getMessage());
        }
        int ratio;
        try {
            ratio = Integer.parseInt(server.getConfig("server.coin_ratio").trim());
        } catch (RuntimeException e) {
            ratio = 10;
        }
        JsonObject r = result(0, "");
        r.addProperty("order_id", o.id);
        r.addProperty("amount", o.amount);
        r.addProperty("ratio", String.valueOf(ratio));
        r.addProperty("game_coin", new BigDecimal(o.amount).multiply(BigDecimal.valueOf(ratio)).stripTrailingZeros().toPlainString());
        r.addProperty("callback", c.base + "pay/order/notify");
        r.addProperty("ext", o.extra);
        return r;
    }

    private JsonObject channelLogin(Call c) {
        String cp = str(c.p, "cp");
        JsonObject data = null;
        JsonElement d = c.p.get("data");
        try {
            if (d != null && d.isJsonObject()) {
                data = d.getAsJsonObject();
            } else if (d != null && d.isJsonPrimitive()) {
                data = JsonParser.parseString(d.getAsString()).getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            data = null;
        }
        if (cp.isEmpty() || data == null) {
            return result(1, "Missing channel or channel login data");
        }
        String channelUid = "";
        for (String key : new String[]{"uid", "user_id", "userId", "userid", "openid", "open_id", "account"}) {
            channelUid = str(data, key);
            if (!channelUid.isEmpty()) {
                break;
            }
        }
        if (channelUid.isEmpty()) {
            return result(1, "Channel login data has no user id");
        }
        String openid = cp + ":" + channelUid;
        Account a = null;
        for (Account each : accounts.values()) {
            if (each.openid.equals(openid)) {
                a = each;
            }
        }
        if (a == null) {
            String name = (cp + "_" + channelUid).replaceAll("[^A-Za-z0-9_@.]", "_");
            if (accounts.containsKey(name)) {
                name = name + "_" + nextUid;
            }
            a = newAccount(name);
            a.openid = openid;
            System.out.println("[standin] registered " + name + " by channel login (uid " + a.uid + ")");
        }
        recordDevice(a, device(c.p));
        Session s = newSession(c, a.username);
        a.token = randomHex(16);
        a.lastLoginTime = now();
        JsonObject r = result(0, "");
        r.addProperty("username", a.username);
        r.addProperty("uid", a.uid);
        r.addProperty("openid", a.openid);
        r.addProperty("token", a.token);
        r.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        r.addProperty("adult", adult(a));
        r.addProperty("session_id", s.id);
        r.addProperty("pay_amount", a.payAmount.toPlainString());
        r.addProperty("pay_times", String.valueOf(a.payTimes));
        r.addProperty("register_time", a.registerTime);
        return r;
    }

    private JsonObject queryOrder(Call c) {
        Order o = orders.get(str(c.p, "order_id"));
        if (o == null) {
            JsonObject r = result(1, "Order not found");
            r.addProperty("order_id", str(c.p, "order_id"));
            r.addProperty("result", "0");
            return r;
        }
        JsonObject r = orderJson(o);
        r.addProperty("status", 0);
        r.addProperty("msg", o.paid ? "paid" : "unpaid");
        return r;
    }

    private JsonObject enterGame(Call c) {
        Account a = accounts.get(str(c.p, "username"));
        if (a == null) {
            return result(1, "Unknown account");
        }
        System.out.println("[standin] " + a.username + " entered game: role '" + str(c.p, "role") + "' (" + str(c.p, "role_id")
                + ") level " + str(c.p, "role_level") + " on " + str(c.p, "_sid"));
        return result(0, "");
    }

    // ------------------------------------------------------------------ pay page, orders, sockets

    /** Reads the encrypted pay-page body and makes an unpaid order; the message of the exception is for the page. */
    synchronized Order submitPay(String body, String iv) {
        JsonObject p;
        try {
            JsonObject request = JsonParser.parseString(Aes.decrypt(body, iv)).getAsJsonObject();
            p = request.getAsJsonObject("_POST");
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalArgumentException("The order request could not be read");
        }
        if (p == null) {
            throw new IllegalArgumentException("The order request has no parameters");
        }
        return newOrder(p);
    }

    private Order newOrder(JsonObject p) {
        Account a = accounts.get(str(p, "username"));
        if (a == null) {
            throw new IllegalArgumentException("Unknown account, please log in again");
        }
        BigDecimal amount = amount(str(p, "amount"));
        if (amount == null) {
            throw new IllegalArgumentException("Invalid amount");
        }
        Order o = new Order();
        o.id = "O" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
        o.username = a.username;
        o.amount = amount.toPlainString();
        o.product = str(p, "product");
        o.extra = str(p, "extra");
        o.gameId = str(p, "game_id");
        o.time = now();
        orders.put(o.id, o);
        System.out.println("[standin] order " + o.id + ": " + o.username + " " + o.amount + " for '" + o.product + "' (unpaid)");
        return o;
    }

    /** Marks the order paid (once) and books it on the account; null if there is no such order. */
    synchronized Order markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.paid) {
            return o;
        }
        Account a = accounts.get(o.username);
        o.paid = true;
        o.payTime = now();
        o.firstPay = a != null && a.payTimes == 0;
        o.ack = randomHex(8);
        if (a != null) {
            a.payAmount = a.payAmount.add(new BigDecimal(o.amount)).stripTrailingZeros();
            a.payTimes++;
        }
        return o;
    }

    synchronized Order order(String orderId) {
        return orderId == null ? null : orders.get(orderId);
    }

    synchronized void acknowledge(String orderId, String ack) {
        Order o = orders.get(orderId);
        if (o != null && o.ack != null && o.ack.equals(ack)) {
            o.acked = true;
        }
    }

    /** The pay-result message: also the body of /pay/order/sdk_query without status/msg. */
    synchronized JsonObject orderJson(Order o) {
        JsonObject r = new JsonObject();
        r.addProperty("order_id", o.id);
        r.addProperty("result", o.paid ? "1" : "0");
        r.addProperty("amount", o.amount);
        r.addProperty("callback_amount", o.paid ? o.amount : "0");
        r.addProperty("username", o.username);
        r.addProperty("first_pay", o.firstPay);
        r.addProperty("channel_callback", false);
        r.addProperty("game_id", o.gameId);
        r.addProperty("time", o.time);
        r.addProperty("pay_time", o.payTime);
        return r;
    }

    synchronized String notifyMessage(Order o) {
        JsonObject json = orderJson(o);
        json.addProperty("event", "order_notify");
        json.addProperty("ACK", o.ack);
        return json.toString();
    }

    /** The notify of a paid order not yet acknowledged by the client, or null. */
    synchronized String pendingNotify(String orderId) {
        Order o = order(orderId);
        return o != null && o.paid && !o.acked ? notifyMessage(o) : null;
    }

    synchronized String sessionUser(String sessionId) {
        Session s = session(sessionId);
        return s == null ? null : s.username;
    }

    synchronized String accountUid(String username) {
        Account a = username == null ? null : accounts.get(username);
        return a == null ? null : a.uid;
    }

    /** New captcha text for the caller's session (made when missing); returns {sessionId, text, isNewSession}. */
    synchronized String[] newCaptcha(String sessionId) {
        Session s = session(sessionId);
        boolean fresh = s == null;
        if (fresh) {
            s = new Session(randomHex(16));
            sessions.put(s.id, s);
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(random.nextInt(10));
        }
        s.captcha = text.toString();
        lastCaptcha = s.captcha;
        return new String[]{s.id, s.captcha, String.valueOf(fresh)};
    }

    synchronized String captchaText() {
        return lastCaptcha;
    }

    synchronized String lastSmsCode(String phone) {
        SmsCode code = smsCodes.get(phone);
        return code == null ? null : code.code;
    }

    // ------------------------------------------------------------------ helpers

    private JsonObject loginReply(Call c, Account a) {
        recordDevice(a, device(c.p));
        Session s = newSession(c, a.username);
        a.token = randomHex(16);
        a.lastLoginTime = now();
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String adultVerify = server.getConfig("adult_verify");
        adultVerify = adultVerify == null || adultVerify.isEmpty() ? "0" : adultVerify;

        JsonObject user = new JsonObject();
        user.addProperty("username", a.username);
        user.addProperty("uid", a.uid);
        user.addProperty("token", a.token);
        user.addProperty("openid", a.openid);
        user.addProperty("phone", maskPhone(a.phone));
        user.addProperty("bind_phone", a.phone.isEmpty() ? "0" : "1");
        user.addProperty("id_card", maskIdCard(a.idCard));
        user.addProperty("name", a.name);
        user.addProperty("adult", adult(a));
        user.addProperty("birthday_age", age(a));
        user.addProperty("pay_amount", a.payAmount.toPlainString());
        user.addProperty("pay_times", String.valueOf(a.payTimes));
        user.addProperty("email", a.email);
        user.addProperty("register_time", a.registerTime);
        user.addProperty("last_login_time", a.lastLoginTime);
        user.addProperty("game_id", str(c.p, "game_id"));
        user.addProperty("ws_host", hostOf(c.base));
        user.addProperty("ws_port", String.valueOf(PlatformServer.WS_PORT));
        user.addProperty("session_id", s.id);
        user.addProperty("timestamp", timestamp);
        user.addProperty("adult_verify", adultVerify);

        JsonObject r = result(0, "ok");
        r.addProperty("session_id", s.id);
        r.addProperty("timestamp", timestamp);
        r.addProperty("adult_verify", adultVerify);
        r.add("user", user);
        return r;
    }

    private Account newAccount(String username) {
        Account a = new Account();
        a.username = username;
        a.uid = String.valueOf(nextUid++);
        a.registerTime = now();
        accounts.put(username, a);
        return a;
    }

    private Account findAccount(String username) {
        Account a = accounts.get(username);
        return a != null || username.isEmpty() ? a : findByPhone(username);
    }

    private Account findByPhone(String phone) {
        for (Account a : accounts.values()) {
            if (!phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    /** Why phone can't be bound to a, or null. */
    private String phoneProblem(Account a, String phone) {
        if (!phone.matches(PHONE)) {
            return "Invalid phone number";
        }
        if (phone.equals(a.phone)) {
            return "This phone is already bound to the account";
        }
        Account other = findByPhone(phone);
        return other != null && other != a ? "This phone is bound to another account" : null;
    }

    private Session newSession(Call c, String username) {
        Session s = new Session(randomHex(16));
        s.username = username;
        sessions.put(s.id, s);
        c.setCookies.add(SESSION_COOKIE + "=" + s.id + "; Path=/; HttpOnly");
        return s;
    }

    private Session session(String id) {
        return id == null ? null : sessions.get(id);
    }

    private Account sessionAccount(String sessionId) {
        Session s = session(sessionId);
        return s == null || s.username == null ? null : accounts.get(s.username);
    }

    private void recordDevice(Account a, String device) {
        if (device.isEmpty()) {
            return;
        }
        a.devices.add(device);
        LinkedList<String> names = deviceHistory.get(device);
        if (names == null) {
            names = new LinkedList<>();
            deviceHistory.put(device, names);
        }
        names.remove(a.username);
        names.addFirst(a.username);
    }

    /**
     * The account's own password, or - on a device the account was used on - the device id or its
     * AES form, which the app stores as the password after SMS-code and channel logins.
     */
    private boolean passwordMatches(Account a, String password, String device) {
        if (password.isEmpty()) {
            return false;
        }
        if (a.passwordHash != null && a.passwordHash.equals(hash(a.salt, password))) {
            return true;
        }
        return !device.isEmpty() && a.devices.contains(device)
                && (password.equals(device) || password.equals(Aes.encrypt(device, null)));
    }

    private void setPassword(Account a, String password) {
        a.salt = randomHex(8);
        a.passwordHash = hash(a.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean validPassword(String password) {
        return password.length() >= 6 && password.length() <= 32;
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, new SmsCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        System.out.println("[standin] SMS to " + phone + ": verification code " + code);
    }

    /** True (and the code is used up) when code is the live one last sent to phone. */
    private boolean takeCode(String phone, String code) {
        SmsCode sent = smsCodes.get(phone);
        if (sent == null || code.isEmpty() || !sent.code.equals(code) || System.currentTimeMillis() > sent.expires) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    /** Birth date of a valid 18-character ID card number (check digit per GB 11643), else null. */
    static LocalDate birthDate(String idCard) {
        if (idCard == null || !idCard.toUpperCase().matches("^\\d{17}[\\dX]$")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(idCard.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String age(Account a) {
        LocalDate birth = birthDate(a.idCard);
        return birth == null ? "" : String.valueOf(Period.between(birth, LocalDate.now()).getYears());
    }

    /** "1" adult, "0" minor, "" not verified. */
    private static String adult(Account a) {
        String age = age(a);
        return age.isEmpty() ? "" : Integer.parseInt(age) >= 18 ? "1" : "0";
    }

    private static BigDecimal amount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text.trim());
            return amount.signum() > 0 && amount.scale() <= 2 ? amount.stripTrailingZeros() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String maskPhone(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "******" + phone.substring(phone.length() - 2);
    }

    private static String maskIdCard(String idCard) {
        return idCard.length() < 8 ? idCard : idCard.substring(0, 4) + "**********" + idCard.substring(idCard.length() - 4);
    }

    private static String hostOf(String base) {
        String host = base.replaceFirst("^https?://", "").replaceFirst("/.*$", "");
        return host.startsWith("[") ? host.substring(0, host.indexOf(']') + 1) : host.replaceFirst(":\\d+$", "");
    }

    private static String device(JsonObject p) {
        String device = str(p, "device_imei");
        return device.isEmpty() ? str(p, "device_oaid") : device;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** A parameter as text; "" when missing or null. */
    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject result(int status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private static JsonObject forgetResult(int status, String msg, String phone, String smsStatus) {
        JsonObject r = result(status, msg);
        r.addProperty("phone", phone);
        r.addProperty("sms_status", smsStatus);
        return r;
    }
}
