// Stand-in for the platform server: the pages and images it serves outside the JSON API (agreement,
// gift codes, red packets, strategy, online service, the cashier page of the pay flow, and the image captcha as a PNG).
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import javax.imageio.ImageIO;

final class Pages {
    /** 5x7 glyphs of the digits 0-9, one string of 35 bits per digit, row by row. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110",
            "00100011000010000100001000010001110",
            "01110100010000100010001000100011111",
            "11111000100010000010000011000101110",
            "00010001100101010010111110001000010",
            "11111100001111000001000011000101110",
            "00110010001000011110100011000101110",
            "11111000010001000100010000100001000",
            "01110100011000101110100011000101110",
            "01110100011000101111000010001001100",
    };
    private static final String[] GIFTS = {"Newcomer pack", "Daily login pack", "Level 30 pack"};

    private Pages() {
    }

    /** The captcha digits drawn into a 120x40 PNG. */
    static byte[] captchaPng(String text) throws IOException {
        int width = 120;
        int height = 40;
        int scale = 4;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, 0xF2F2EA);
            }
        }
        for (int i = 0; i < text.length(); i++) {
            String glyph = DIGITS[text.charAt(i) - '0'];
            int left = 12 + i * 26;
            for (int bit = 0; bit < 35; bit++) {
                if (glyph.charAt(bit) == '1') {
                    int gx = left + (bit % 5) * scale;
                    int gy = 6 + (bit / 5) * scale;
                    for (int dx = 0; dx < scale; dx++) {
                        for (int dy = 0; dy < scale; dy++) {
                            image.setRGB(gx + dx, gy + dy, 0x333333);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String agreement() {
        return page("User agreement and privacy policy",
                "<h2>User agreement and privacy policy</h2>"
                        + "<p>This is the agreement page of the local platform stand-in.</p>"
                        + "<h3>1. Account</h3><p>Keep your account and password safe; you are responsible for what is done with them.</p>"
                        + "<h3>2. Data we handle</h3><p>Device identifiers, account data and order data are used only to sign you in, "
                        + "to bill purchases and to apply the play-time rules for minors.</p>"
                        + "<h3>3. Minors</h3><p>Players under 18 must complete real-name verification and are limited in play time.</p>");
    }

    /**
     * The H5 game page the shell loads (R.string.zy_app_url), a plain stand-in for the game: it
     * shows the player and drives the shell's page bridge ("android") as a game page would.
     */
    static String game(String uid) {
        return page("Game",
                "<h2>Game</h2><p>Player " + escape(uid) + "</p>"
                        + "<p><a href=\"javascript:android.upload('1','10','r1','Hero','s1')\">Enter game</a></p>"
                        + "<p><a href=\"javascript:android.pay('60 gems','6','o'+Date.now(),'r1','Hero','s1','10')\">Buy 60 gems</a></p>"
                        + "<p><a href=\"javascript:android.logout()\">Log out</a></p>");
    }

    /** The red packets of the signed-in user's role, named by the query the user centre sends; a packet is derived from game, user and role. */
    static String redBag(String username, Map<String, String> query) {
        if (username == null) {
            return page("Red packets", "<h2>Red packets</h2><p>Please log in to see your red packets.</p>");
        }
        String role = query.get("role_name");
        if (role == null) {
            return page("Red packets", "<h2>Red packets</h2><p>Account: " + escape(username) + "</p><p>Enter the game to collect red packets.</p>");
        }
        return page("Red packets", "<h2>Red packets</h2><p>Account: " + escape(username) + "</p>"
                + "<p>Role: " + escape(role) + " (level " + escape(query.get("level")) + ") on " + escape(query.get("sname")) + "</p>"
                + "<p>Level packet: <code>" + giftCode(query.get("game_id"), username + ":" + query.get("role_id"), 0) + "</code></p>");
    }

    /** The strategy page for the game and player the user centre names. */
    static String guide(Map<String, String> query) {
        return page("Strategy", "<h2>Strategy of game " + escape(query.get("game_id")) + "</h2>"
                + "<p>For " + escape(query.get("username")) + "</p>"
                + "<h3>Getting started</h3><p>Finish the main quests first; they unlock the daily events.</p>");
    }

    /** The online customer-service page, with the service contacts of the settings. */
    static String service(String qq, String phone) {
        return page("Online service", "<h2>Online service</h2><p>QQ: " + escape(qq) + "</p><p>Phone: " + escape(phone) + "</p>");
    }

    /** Gift codes of the signed-in user for one game; a code is derived from game, user and pack. */
    static String gifts(String gameId, String username, String uid) {
        if (username == null || uid == null) {
            return page("Gift packs", "<h2>Gift packs</h2><p>Please log in to see your gift codes.</p>");
        }
        StringBuilder body = new StringBuilder("<h2>Gift packs</h2><p>Account: ").append(escape(username)).append("</p><ul>");
        for (int i = 0; i < GIFTS.length; i++) {
            body.append("<li><b>").append(GIFTS[i]).append("</b>: <code>")
                    .append(giftCode(gameId, uid, i)).append("</code></li>");
        }
        return page("Gift packs", body.append("</ul>").toString());
    }

    private static String giftCode(String gameId, String uid, int pack) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((gameId + ":" + uid + ":" + pack).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                sb.append(String.format("%02X", digest[i]));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cashier page of an unpaid order: the hand-off links to the payment apps, and a close link through the SDK's page bridge. */
    static String cashier(Platform.Order order) {
        String id = escape(order.id);
        return page("Cashier",
                "<h2>Order " + id + "</h2>"
                        + "<p>Product: " + escape(order.product) + "</p>"
                        + "<p>Amount: " + escape(order.amount) + " CNY</p>"
                        + "<p>Status: unpaid</p>"
                        + "<p><a id=\"alipay\" href=\"alipays://platformapi/startapp?appId=20000067&amp;order_id=" + id + "\">Pay with Alipay</a></p>"
                        + "<p><a id=\"wechat\" href=\"weixin://wap/pay?order_id=" + id + "\">Pay with WeChat</a></p>"
                        + "<p><a id=\"close\" href=\"javascript:window.veltarex.close()\">Close</a></p>");
    }

    static String error(String message) {
        return page("Error", "<h2>Error</h2><p>" + escape(message) + "</p>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
