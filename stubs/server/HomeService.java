package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The home services (com.cydelor.service.*): home and contest buttons in data/home/buttons.json,
 * the update offer in data/home/update.json, their images in data/home/img, and the launches the
 * app reports, counted per app version. Plain JSON answers; "vc" is the app's versionCode.
 */
final class HomeService {
    private static final String IMAGES = "/home/img/";

    private final SelfieServer server;
    /** app versionCode -> launches reported. */
    private final Map<Integer, Integer> launches = new HashMap<>();

    HomeService(SelfieServer s) {
        server = s;
        s.route("/home/buttons", c -> c.json(buttons(c.qInt("vc"))));
        s.route("/home/update", this::update);
        s.route("/home/launch", this::launch);
        s.route(IMAGES, c -> c.file("home/img", c.path().substring(IMAGES.length())));
    }

    /** Entries meant for the app's version (an entry may name a minVersion), thumbs as image URLs. */
    private Map<String, List<JsonObject>> buttons(int vc) throws IOException {
        JsonObject data = server.json("home/buttons.json", JsonObject.class);
        Map<String, List<JsonObject>> answer = new LinkedHashMap<>();
        for (String group : new String[]{"home", "contest"}) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : data == null || !data.has(group) ? new JsonArray() : data.getAsJsonArray(group)) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                JsonElement min = b.remove("minVersion");
                if (min != null && vc < min.getAsInt()) {
                    continue;
                }
                JsonElement thumb = b.remove("thumb");
                if (thumb != null) {
                    b.addProperty("thumbUrl", server.baseUrl() + IMAGES + thumb.getAsString());
                }
                list.add(b);
            }
            answer.put(group, list);
        }
        return answer;
    }

    /** The offer while the app's versionCode is below the data's; null (no offer) otherwise. */
    private void update(SelfieServer.Call c) throws IOException {
        JsonObject data = server.json("home/update.json", JsonObject.class);
        int vc = c.qInt("vc");
        if (data == null || vc < 0 || vc >= data.get("versionCode").getAsInt()) {
            c.json(null);
            return;
        }
        Map<String, Object> offer = new LinkedHashMap<>();
        offer.put("versionCode", data.get("versionCode").getAsInt());
        offer.put("imgUrl", data.has("image") ? server.baseUrl() + IMAGES + data.get("image").getAsString() : "");
        c.json(offer);
    }

    private void launch(SelfieServer.Call c) throws IOException {
        int vc = c.qInt("vc");
        Map<String, Integer> answer = new LinkedHashMap<>();
        answer.put("versionCode", vc);
        answer.put("launches", launches.merge(vc, 1, Integer::sum));
        c.json(answer);
    }
}
