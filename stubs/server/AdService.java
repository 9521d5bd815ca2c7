package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The ad services (ADApiService, RetrofitAdConfigs): the slot config in data/ad/slots.json, the
 * closed ad channels in data/ad/switch.json, the own-server native ads in data/ad/native.json and
 * their images in data/ad/images. Answers are BaseModel envelopes {code, message, data}.
 */
final class AdService {
    private static final String IMAGES = "/adImage/";

    private final SelfieServer server;
    /** advertiseKey -> {shows, clicks} as the app reported them. */
    private final Map<String, int[]> counts = new HashMap<>();
    private final List<Map<String, String>> errors = new ArrayList<>();

    AdService(SelfieServer s) {
        server = s;
        s.route("/adSlot/listAdSlotApiCode", c -> c.json(answer(200, apiCode())));
        s.route("/adSlot/v1.3/listAdSlot", c -> c.json(answer(200, server.json("ad/slots.json", JsonArray.class))));
        s.route("/adSlot/listSlotChannel", c -> c.json(answer(200, channels())));
        s.route("/adSlot/getAdslotInfoBykey", this::nativeAd);
        s.route("/adSlot/adslotReportData", this::report);
        s.route("/log/error", this::logError);
        s.route(IMAGES, c -> c.file("ad/images", c.path().substring(IMAGES.length())));
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", code == 200 ? "success" : String.valueOf(data));
        m.put("data", code == 200 ? data : null);
        return m;
    }

    /** Changes whenever the slot config or the switches change, so the app fetches both again. */
    private String apiCode() throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (String name : new String[]{"ad/slots.json", "ad/switch.json"}) {
                byte[] b = server.bytes(name);
                md.update(b == null ? new byte[0] : b);
            }
            byte[] d = md.digest();
            return String.format("%02x%02x%02x%02x%02x%02x", d[0], d[1], d[2], d[3], d[4], d[5]);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every ad type the slot config uses, open (1) unless switch.json lists it as closed (0). */
    private List<Map<String, Integer>> channels() throws IOException {
        TreeSet<Integer> types = new TreeSet<>();
        JsonArray slots = server.json("ad/slots.json", JsonArray.class);
        for (JsonElement slot : slots == null ? new JsonArray() : slots) {
            for (JsonElement info : slot.getAsJsonObject().getAsJsonArray("adInfoList")) {
                types.add(info.getAsJsonObject().get("type").getAsInt());
            }
        }
        JsonObject sw = server.json("ad/switch.json", JsonObject.class);
        JsonArray closed = sw == null ? new JsonArray() : sw.getAsJsonArray("closed");
        List<Map<String, Integer>> list = new ArrayList<>();
        for (int type : types) {
            Map<String, Integer> m = new LinkedHashMap<>();
            m.put("channelId", type);
            m.put("status", closed.contains(new JsonPrimitive(type)) ? 0 : 1);
            list.add(m);
        }
        return list;
    }

    private int[] counts(String key) {
        int[] c = counts.get(key);
        if (c == null) {
            c = new int[2];
            counts.put(key, c);
        }
        return c;
    }

    /**
     * The key's creatives take turns by the shows reported so far; a key whose maxShows is
     * reached, or that is unknown, has no fill. Image names become URLs on this server.
     */
    private void nativeAd(SelfieServer.Call c) throws IOException {
        String key = c.q("advertiseKey");
        JsonObject all = server.json("ad/native.json", JsonObject.class);
        JsonObject ad = all == null || key == null ? null : all.getAsJsonObject(key);
        if (ad == null) {
            c.json(answer(404, "No fill: unknown advertiseKey"));
            return;
        }
        int shows = counts(key)[0];
        if (ad.has("maxShows") && shows >= ad.get("maxShows").getAsInt()) {
            c.json(answer(204, "No fill: maxShows reached"));
            return;
        }
        JsonArray creatives = ad.getAsJsonArray("creatives");
        JsonObject info = creatives.get(shows % creatives.size()).getAsJsonObject().deepCopy();
        for (String img : new String[]{"adSmallImg", "adBigImg"}) {
            info.addProperty(img, server.baseUrl() + IMAGES + info.get(img).getAsString());
        }
        c.json(answer(200, info));
    }

    private void report(SelfieServer.Call c) throws IOException {
        String key = c.q("advertiseKey");
        int type = c.qInt("type");
        JsonObject all = server.json("ad/native.json", JsonObject.class);
        if (key == null || all == null || !all.has(key) || type < 1 || type > 2) {
            c.json(answer(400, "bad advertiseKey or type"));
            return;
        }
        int[] n = counts(key);
        n[type - 1]++;
        c.json(answer(200, "shows=" + n[0] + ", clicks=" + n[1]));
    }

    private void logError(SelfieServer.Call c) throws IOException {
        Map<String, String> e = new LinkedHashMap<>();
        for (String k : new String[]{"httpCode", "message", "appPackage", "appVersion", "osVersion"}) {
            e.put(k, c.q(k));
        }
        errors.add(e);
        c.json(answer(200, "error " + errors.size() + " logged"));
    }
}
