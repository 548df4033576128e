// Stand-in for the platform server: its two WebSockets - the pay notify (/pay/order/socket_connect) and
// the anti-addiction presence (/sdk/socket_connect), as the SDK's two socket services use them.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class Sockets extends WebSocketServer {
    static final String PAY_PATH = "/pay/order/socket_connect";
    static final String PRESENCE_PATH = "/sdk/socket_connect";

    /** What a connection asked for, kept as its attachment. */
    private static final class Peer {
        final String path;
        final String orderId;
        final String username;
        final long openedAt = System.currentTimeMillis();

        Peer(String path, String orderId, String username) {
            this.path = path;
            this.orderId = orderId;
            this.username = username;
        }
    }

    private final Platform platform;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;
    /** Username to {epoch day, milliseconds online that day on connections already closed}. */
    private final Map<String, long[]> onlineToday = new HashMap<>();

    Sockets(InetSocketAddress address, Platform platform) {
        super(address);
        this.platform = platform;
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS)) {
                throw new IOException("WebSocket server did not start");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting the WebSocket server", e);
        }
        if (startError != null) {
            throw new IOException("WebSocket server failed to start on " + getAddress(), startError);
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String descriptor = conn.getResourceDescriptor();
        int q = descriptor.indexOf('?');
        String path = q < 0 ? descriptor : descriptor.substring(0, q);
        Map<String, String> query = PlatformServer.parseQuery(q < 0 ? null : descriptor.substring(q + 1));
        if (path.equals(PAY_PATH)) {
            String orderId = query.get("order_id");
            conn.setAttachment(new Peer(path, orderId == null ? "" : orderId, platform.sessionUser(query.get("session_id"))));
            // A notify that was sent while no socket listened, or was never acknowledged, goes out again.
            String pending = platform.pendingNotify(orderId);
            if (pending != null) {
                conn.send(pending);
            }
        } else if (path.equals(PRESENCE_PATH)) {
            String username = platform.sessionUser(query.get("session_id"));
            if (username == null) {
                // Unknown or expired session: the client logs the player out.
                conn.send("{\"event\":\"close\",\"msg\":\"session expired\"}");
                conn.close();
                return;
            }
            conn.setAttachment(new Peer(path, null, username));
        } else {
            conn.close(CloseFrame.POLICY_VALIDATION, "unknown path");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Peer peer = conn.getAttachment();
        if (peer == null) {
            return;
        }
        if (peer.path.equals(PAY_PATH)) {
            try {
                JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                if (json.has("ACK")) {
                    platform.acknowledge(peer.orderId, Platform.str(json, "ACK"));
                }
            } catch (RuntimeException ignored) {
                // not JSON: nothing to do
            }
        } else if (message.contains("socket_message_ping")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("online_today", onlineMinutes(peer.username));
            reply.addProperty("timestamp", System.currentTimeMillis() / 1000);
            conn.send(reply.toString());
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Peer peer = conn.getAttachment();
        if (peer != null && peer.path.equals(PRESENCE_PATH)) {
            synchronized (onlineToday) {
                long[] day = today(peer.username);
                day[1] += System.currentTimeMillis() - Math.max(peer.openedAt, startOfToday());
            }
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            // The server itself failed (e.g. the port is taken).
            startError = ex;
            started.countDown();
        } else {
            System.out.println("[standin] WebSocket error: " + ex);
        }
    }

    /** Sends the pay notify of a paid order to every socket waiting on it; returns how many got it. */
    int notifyPaid(Platform.Order order) {
        String message = platform.notifyMessage(order);
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.path.equals(PAY_PATH) && peer.orderId.equals(order.id) && conn.isOpen()) {
                conn.send(message);
                sent++;
            }
        }
        return sent;
    }

    /** Sends text to every open presence socket; returns how many got it. */
    int pushPresence(String message) {
        int sent = 0;
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.path.equals(PRESENCE_PATH) && conn.isOpen()) {
                conn.send(message);
                sent++;
            }
        }
        return sent;
    }

    int presenceCount() {
        int count = 0;
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.path.equals(PRESENCE_PATH) && conn.isOpen()) {
                count++;
            }
        }
        return count;
    }

    /** Minutes the user has been connected today, closed connections plus open ones. */
    private long onlineMinutes(String username) {
        long now = System.currentTimeMillis();
        long millis;
        synchronized (onlineToday) {
            millis = today(username)[1];
        }
        for (WebSocket conn : getConnections()) {
            Peer peer = conn.getAttachment();
            if (peer != null && peer.path.equals(PRESENCE_PATH) && username.equals(peer.username) && conn.isOpen()) {
                millis += now - Math.max(peer.openedAt, startOfToday());
            }
        }
        return millis / 60000;
    }

    private long[] today(String username) {
        long day = LocalDate.now().toEpochDay();
        long[] entry = onlineToday.get(username);
        if (entry == null || entry[0] != day) {
            entry = new long[]{day, 0};
            onlineToday.put(username, entry);
        }
        return entry;
    }

    private static long startOfToday() {
        return LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
