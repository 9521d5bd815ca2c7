package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The points services (PointManager): goods that trade points for ad-free days and the rule for
 * earning points, in data/points.json, which also seeds the accounts (uid, token, points).
 * Answers are PointBaseResponse envelopes {a: code, b: message, c: data}; 301 when the sign does not
 * match the uid's token, 302 for bad parameters, 4005 past the daily earning limit.
 */
final class PointService {
    private static final long HOUR = 3600_000L;

    private final SelfieServer server;
    private final Map<String, Integer> balance = new HashMap<>();
    /** uid -> end of the ad-free time bought, in ms. */
    private final Map<String, Long> adFreeUntil = new HashMap<>();
    /** uid + day -> points earned that day. */
    private final Map<String, Integer> earned = new HashMap<>();
    private final Set<String> orders = new HashSet<>();

    PointService(SelfieServer s) throws IOException {
        server = s;
        JsonObject seed = s.json("points.json", JsonObject.class);
        for (JsonElement a : seed == null ? new JsonArray() : seed.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            s.tokens.put(o.get("uid").getAsString(), o.get("token").getAsString());
            balance.put(o.get("uid").getAsString(), o.get("integralNum").getAsInt());
        }
        s.route("/integralApi/listGoods", c -> c.json(answer(200, goods(c.qInt("type")))));
        s.route("/integralApi/integralAdstatus", this::status);
        s.route("/integralApi/consumeIntegral", this::consume);
        s.route("/integralApi/makeIntegral", this::make);
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("a", code);
        m.put("b", code == 200 ? "success" : String.valueOf(data));
        m.put("c", code == 200 ? data : null);
        return m;
    }

    private List<JsonObject> goods(int type) throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement g : server.json("points.json", JsonObject.class).getAsJsonArray("goods")) {
            if (g.getAsJsonObject().get("type").getAsInt() == type) {
                list.add(g.getAsJsonObject());
            }
        }
        return list;
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The GET calls sign MD5("<path>?token=<token>"). */
    private boolean signed(SelfieServer.Call c, String uid) {
        String token = uid == null ? null : server.tokens.get(uid);
        return token != null && hex("MD5", c.path() + "?token=" + token).equalsIgnoreCase(c.q("sign"));
    }

    private void status(SelfieServer.Call c) throws IOException {
        String uid = c.q("uid");
        if (!signed(c, uid)) {
            c.json(answer(301, "token invalid"));
            return;
        }
        Map<String, Integer> info = new LinkedHashMap<>();
        info.put("integralNum", balance.getOrDefault(uid, 0));
        long left = adFreeUntil.getOrDefault(uid, 0L) - System.currentTimeMillis();
        info.put("adRemainHour", left <= 0 ? 0 : (int) ((left + HOUR - 1) / HOUR));
        c.json(answer(200, info));
    }

    /** Trades the good's price for its days of ad-free time, added to what is left. */
    private void consume(SelfieServer.Call c) throws IOException {
        String uid = c.q("uid");
        if (!signed(c, uid)) {
            c.json(answer(301, "token invalid"));
            return;
        }
        JsonObject good = null;
        for (JsonObject g : goods(c.qInt("type"))) {
            if (g.get("id").getAsInt() == c.qInt("shopId")) {
                good = g;
            }
        }
        int points = balance.getOrDefault(uid, 0);
        if (good == null || points < good.get("priceNum").getAsInt()) {
            c.json(answer(302, good == null ? "no such good" : "not enough points"));
            return;
        }
        balance.put(uid, points - good.get("priceNum").getAsInt());
        long from = Math.max(System.currentTimeMillis(), adFreeUntil.getOrDefault(uid, 0L));
        adFreeUntil.put(uid, from + good.get("dayNum").getAsInt() * 24 * HOUR);
        c.json(answer(200, String.valueOf(balance.get(uid))));
    }

    /**
     * Points for a finished order, once per orderId, up to the daily limit. The header sign is
     * SHA1 of the sorted "key=value" pairs of orderId, token, type and uid joined by "&".
     */
    private void make(SelfieServer.Call c) throws IOException {
        String uid = c.q("uid");
        String order = c.q("orderId");
        String token = uid == null ? null : server.tokens.get(uid);
        Map<String, String> params = new TreeMap<>();
        params.put("orderId", order);
        params.put("token", token);
        params.put("type", c.q("type"));
        params.put("uid", uid);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (token == null || !hex("SHA-1", text.toString()).equalsIgnoreCase(c.header("sign"))) {
            c.json(answer(301, "token invalid"));
            return;
        }
        JsonObject rule = server.json("points.json", JsonObject.class).getAsJsonObject("earn");
        int add = rule.get("perOrder").getAsInt();
        String day = uid + "|" + LocalDate.now();
        if (order == null || order.isEmpty() || orders.contains(order)) {
            c.json(answer(302, "orderId missing or already counted"));
        } else if (earned.getOrDefault(day, 0) + add > rule.get("dailyMax").getAsInt()) {
            c.json(answer(4005, "daily points limit reached"));
        } else {
            orders.add(order);
            earned.put(day, earned.getOrDefault(day, 0) + add);
            balance.put(uid, balance.getOrDefault(uid, 0) + add);
            c.json(answer(200, String.valueOf(balance.get(uid))));
        }
    }
}
