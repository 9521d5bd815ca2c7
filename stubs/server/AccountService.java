package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The account service (UfotoLoginManager): signs in a Facebook or Google identity, creating its
 * user the first time, and issues a new token each time, recorded in SelfieServer.tokens for the
 * services that check signs. Answers are UserBaseModel envelopes {code, data}; 302 for bad
 * parameters. Also the terms and privacy pages the login screen links to, from data/aboutus.
 */
final class AccountService {
    private static final String PAGES = "/aboutus/src/";

    private final SelfieServer server;
    /** "type:thirdId" -> the user (uid, userName, gender, description, headImg). */
    private final Map<String, JsonObject> users = new HashMap<>();
    private int nextUid = 2001;

    AccountService(SelfieServer s) {
        server = s;
        s.route("/snsUserApi/login", this::login);
        s.route(PAGES, this::page);
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("data", data);
        return m;
    }

    private void login(SelfieServer.Call c) throws IOException {
        String type = c.q("type");
        String thirdId = c.q("thirdId");
        if (!("facebook".equals(type) || "google".equals(type)) || thirdId == null || thirdId.isEmpty()) {
            c.json(answer(302, null));
            return;
        }
        JsonObject user = users.get(type + ":" + thirdId);
        if (user == null) {
            while (server.tokens.containsKey(String.valueOf(nextUid))) {
                nextUid++;
            }
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(nextUid++));
            user.addProperty("userName", c.q("userName") == null ? "" : c.q("userName"));
            user.addProperty("gender", 0);
            user.addProperty("description", "");
            user.add("headImg", new JsonArray());
            users.put(type + ":" + thirdId, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        server.tokens.put(user.get("uid").getAsString(), token);
        JsonObject data = user.deepCopy();
        data.addProperty("token", token);
        c.json(answer(200, data));
    }

    private void page(SelfieServer.Call c) throws IOException {
        String name = c.path().substring(PAGES.length());
        byte[] b = name.matches("[\\w.-]+") ? server.bytes("aboutus/" + name) : null;
        if (b == null) {
            c.send(404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
        } else {
            c.send(200, "text/html; charset=utf-8", b);
        }
    }
}
