package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The challenge services (ChallengeAPIService, UserInfoApiService, SendMessage): the match deck,
 * likes, super likes and rewinds under daily quotas, matches, chat, pins, reports and profiles;
 * and the sign-in (UfotoLoginManager), so that one store of users serves both. Users are seeded
 * from data/challenge/users.json (uid, token, the Google identity they sign in with, profile,
 * photos in data/challenge/img, location, and likes between them); a new identity gets a new
 * user with an empty profile. Everything the app sends is kept in memory.
 * Signs: uid + sign = MD5(path + "?token=" + token), path as the app names it with a leading "/"
 * (for the calls with a user in the path: without it). Envelope {code, data} for /snsActApi,
 * /chatApi and /userApi; {c, m, d} for /snsUserApi. Codes: 200 ok, 301 token invalid, 302 bad
 * parameters, 401 not friends, 1001 quota used up (data.ttl = seconds to the next local
 * midnight, when the daily quotas are reset), 1002 already liked or disliked.
 * Times: seconds, except birthTime (ms).
 */
final class ChallengeService {
    private static final String IMAGES = "/challenge/img/";
    private static final int LIKES = 50;
    private static final int SUPER_LIKES = 1;
    private static final int CANCELS = 1;
    private static final int PACK = 10;
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
    /** The clock of the daily quotas and of message times; a test may move it. */
    static Clock clock = Clock.systemDefaultZone();

    private static final class User {
        String uid;
        String userName = "";
        String description = "";
        int gender;
        long birthTime = Long.MIN_VALUE;
        List<String> headImg = new ArrayList<>();
        List<String> thumbs = new ArrayList<>();
        Double lat;
        Double lon;
    }

    private static final class Quota {
        LocalDate day;
        int like;
        int superLike;
        int cancel;
        int buySuperLike;
        int buyCancel;
    }

    /** One request's parameters: query, form or multipart fields, and uploaded files. */
    private static final class Req {
        final SelfieServer.Call call;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(SelfieServer.Call c) {
            call = c;
        }

        String q(String name) {
            String v = p.get(name);
            return v != null ? v : call.q(name);
        }

        int qInt(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
    }

    private interface Handler {
        void handle(Req r, String uid) throws IOException;
    }

    private final SelfieServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** "type:thirdId" -> uid of the identities that sign in. */
    private final Map<String, String> identities = new HashMap<>();
    private int nextUid = 2001;
    /** "from>to" -> 1 like, 2 dislike, 3 super like. */
    private final Map<String, Integer> acts = new HashMap<>();
    /** "a|b" (a < b) -> match time. */
    private final Map<String, Long> matches = new HashMap<>();
    /** "me>friend" for the matches the user has opened the chat of. */
    private final Set<String> informed = new HashSet<>();
    private final Set<String> pins = new HashSet<>();
    /** "me>friend" -> when the user last read the chat. */
    private final Map<String, Long> lastRead = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> chats = new HashMap<>();
    private final Map<String, Quota> quotas = new HashMap<>();
    private final Set<String> orders = new HashSet<>();
    private final List<Map<String, Object>> reports = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    /** uid ("" signed out) -> the deck made for page 1, which later pages are cut from. */
    private final Map<String, List<User>> decks = new HashMap<>();

    ChallengeService(SelfieServer s) throws IOException {
        server = s;
        JsonObject seed = s.json("challenge/users.json", JsonObject.class);
        for (JsonElement e : seed == null ? new JsonArray() : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsString();
            u.userName = o.get("userName").getAsString();
            u.description = o.get("description").getAsString();
            u.gender = o.get("gender").getAsInt();
            u.birthTime = o.has("birthTime") ? o.get("birthTime").getAsLong() : Long.MIN_VALUE;
            for (JsonElement img : o.getAsJsonArray("headImg")) {
                u.headImg.add(s.baseUrl() + IMAGES + img.getAsString());
            }
            for (JsonElement img : o.has("thumbs") ? o.getAsJsonArray("thumbs") : new JsonArray()) {
                u.thumbs.add(s.baseUrl() + IMAGES + img.getAsString());
            }
            u.lat = o.has("lat") ? o.get("lat").getAsDouble() : null;
            u.lon = o.has("lon") ? o.get("lon").getAsDouble() : null;
            users.put(u.uid, u);
            s.tokens.put(u.uid, o.get("token").getAsString());
            identities.put(o.get("identity").getAsString(), u.uid);
        }
        for (JsonElement e : seed == null ? new JsonArray() : seed.getAsJsonArray("likes")) {
            JsonObject o = e.getAsJsonObject();
            acts.put(o.get("from").getAsString() + ">" + o.get("to").getAsString(), o.get("type").getAsInt());
        }
        s.route("/snsUserApi/login", c -> login(new Req(c)));
        signed("/snsActApi/likeStat", this::likeStat);
        s.route("/snsActApi/recommend", c -> recommend(new Req(c)));
        signed("/snsActApi/like", this::like);
        signed("/snsActApi/superLike", this::superLike);
        signed("/snsActApi/cancel", this::cancel);
        signed("/snsActApi/buyLike", this::buy);
        signed("/snsActApi/buySuperLike", this::buy);
        signed("/snsActApi/buyCancel", this::buy);
        signed("/userApi/report", this::report);
        signed("/chatApi/inform", (r, uid) -> friendCall(r, uid, "inform"));
        signed("/chatApi/cancelMatch", (r, uid) -> friendCall(r, uid, "cancelMatch"));
        signed("/chatApi/topper", (r, uid) -> friendCall(r, uid, "topper"));
        signed("/chatApi/friendList", this::friendList);
        signed("/chatApi/listChatMsg", this::listChatMsg);
        signed("/chatApi/sendMsg", this::sendMsg);
        signed("/snsUserApi/edit", this::edit);
        signed("/snsUserApi/editHeadImage", this::editHeadImage);
        signed("/snsUserApi/beLikedNum", (r, uid) -> r.call.json(
                result(200, String.valueOf(likers(uid)))));
        s.route("/snsUserApi/listHeadImg/", c -> photos(new Req(c), "/snsUserApi/listHeadImg/", false));
        s.route("/snsUserApi/listChallengeThumb/", c -> photos(new Req(c), "/snsUserApi/listChallengeThumb/", true));
        s.route(IMAGES, this::image);
    }

    // ---------- plumbing ----------

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> result(int code, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("c", code);
        m.put("m", code == 200 ? "success" : code == 301 ? "token invalid" : "bad parameters");
        m.put("d", d);
        return m;
    }

    private static long now() {
        return clock.millis() / 1000;
    }

    /** Seconds to the next local midnight. */
    private static long ttl() {
        ZonedDateTime now = ZonedDateTime.now(clock);
        return Duration.between(now, now.toLocalDate().plusDays(1).atStartOfDay(now.getZone())).getSeconds();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The uid when its sign matches its token, else null. */
    private String auth(Req r, String path) {
        String uid = r.q("uid");
        String token = uid == null ? null : server.tokens.get(uid);
        if (token == null || !md5(path + "?token=" + token).equalsIgnoreCase(r.q("sign"))) {
            return null;
        }
        if (!users.containsKey(uid)) {
            User u = new User();
            u.uid = uid;
            users.put(uid, u);
        }
        return uid;
    }

    /** A path whose calls must be signed; 301 in the path's envelope otherwise. */
    private void signed(String path, Handler h) {
        server.route(path, c -> {
            Req r = new Req(c);
            readBody(r);
            String uid = auth(r, path);
            if (uid != null) {
                h.handle(r, uid);
            } else if (path.startsWith("/snsUserApi/")) {
                c.json(result(301, null));
            } else {
                c.json(answer(301, null));
            }
        });
    }

    /** Form fields (urlencoded) or multipart fields and files of a POST. */
    private static void readBody(Req r) throws IOException {
        String type = r.call.header("Content-Type");
        if (type == null) {
            return;
        }
        byte[] body;
        try (InputStream in = r.call.ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    r.p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : text.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = PART_NAME.matcher(head < 0 ? "" : part.substring(0, head));
                if (!name.find() || part.length() < head + 6) {
                    continue;
                }
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, head).contains("filename=")) {
                    r.files.put(name.group(1), value);
                } else {
                    r.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
        }
    }

    private void image(SelfieServer.Call c) throws IOException {
        String name = c.path().substring(IMAGES.length());
        byte[] b = uploads.get(name);
        if (b != null) {
            c.send(200, "image/jpeg", b);
        } else {
            c.file("challenge/img", name);
        }
    }

    private String store(byte[] image) {
        String name = "u" + (uploads.size() + 1) + ".jpg";
        uploads.put(name, image);
        return server.baseUrl() + IMAGES + name;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private boolean friends(String a, String b) {
        return b != null && matches.containsKey(pair(a, b));
    }

    private Quota quota(String uid) {
        Quota q = quotas.computeIfAbsent(uid, k -> new Quota());
        LocalDate today = LocalDate.now(clock);
        if (!today.equals(q.day)) {
            q.day = today;
            q.like = LIKES;
            q.superLike = SUPER_LIKES;
            q.cancel = CANCELS;
        }
        return q;
    }

    private int likers(String uid) {
        int n = 0;
        for (Map.Entry<String, Integer> e : acts.entrySet()) {
            if (e.getKey().endsWith(">" + uid) && e.getValue() != 2) {
                n++;
            }
        }
        return n;
    }

    /** A user as a card or friend: likeState is how they rated me (1 like, 2 super like). */
    private Map<String, Object> card(User u, String me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("userName", u.userName);
        m.put("headImg", u.headImg.isEmpty() ? "" : u.headImg.get(0));
        m.put("headImgNum", u.headImg.size());
        m.put("gender", u.gender);
        if (u.birthTime != Long.MIN_VALUE) {
            m.put("birthTime", u.birthTime);
        }
        Integer act = me == null ? null : acts.get(u.uid + ">" + me);
        m.put("likeState", act == null || act == 2 ? 0 : act == 3 ? 2 : 1);
        return m;
    }

    // ---------- sign-in ----------

    /**
     * Signs a Facebook or Google identity in as its user (made the first time, named as sent) with
     * a new token; data is the user's profile as it stands (UserInfo). 302 for bad parameters.
     */
    private void login(Req r) throws IOException {
        String type = r.q("type");
        String thirdId = r.q("thirdId");
        if (!("facebook".equals(type) || "google".equals(type)) || thirdId == null || thirdId.isEmpty()) {
            r.call.json(answer(302, null));
            return;
        }
        User u = users.get(identities.get(type + ":" + thirdId));
        if (u == null) {
            while (server.tokens.containsKey(String.valueOf(nextUid)) || users.containsKey(String.valueOf(nextUid))) {
                nextUid++;
            }
            u = new User();
            u.uid = String.valueOf(nextUid++);
            u.userName = r.q("userName") == null ? "" : r.q("userName");
            users.put(u.uid, u);
            identities.put(type + ":" + thirdId, u.uid);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        server.tokens.put(u.uid, token);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("uid", u.uid);
        d.put("token", token);
        d.put("userName", u.userName);
        d.put("gender", u.gender);
        d.put("description", u.description);
        if (u.birthTime != Long.MIN_VALUE) {
            d.put("birthTime", u.birthTime);
        }
        d.put("headImg", u.headImg);
        r.call.json(answer(200, d));
    }

    // ---------- deck, likes, quotas ----------

    private void likeStat(Req r, String uid) throws IOException {
        Quota q = quota(uid);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("likeNum", q.like);
        d.put("superLikeNum", q.superLike);
        d.put("buySuperLikeNum", q.buySuperLike);
        d.put("cancelNum", q.cancel);
        d.put("buyCancelNum", q.buyCancel);
        d.put("ttl", ttl());
        r.call.json(answer(200, d));
    }

    /**
     * Users with a name and a photo whom the caller has not rated nor matched, those who super
     * liked the caller first. Page 1 makes the deck; later pages are cut from it, so cards rated
     * meanwhile do not shift the pages. distance: metres from the location sent, -1 unknown.
     */
    private void recommend(Req r) throws IOException {
        String me = null;
        if (r.q("uid") != null && (me = auth(r, "/snsActApi/recommend")) == null) {
            r.call.json(answer(301, null));
            return;
        }
        int page = r.qInt("page");
        int size = r.qInt("pageSize");
        if (page < 1 || size < 1) {
            r.call.json(answer(302, null));
            return;
        }
        Double lat = number(r.q("latitude"));
        Double lon = number(r.q("longitude"));
        if (me != null && lat != null && lon != null) {
            users.get(me).lat = lat;
            users.get(me).lon = lon;
        }
        String key = me == null ? "" : me;
        if (page == 1 || !decks.containsKey(key)) {
            List<User> deck = new ArrayList<>();
            for (User u : users.values()) {
                boolean rated = me != null && (acts.containsKey(me + ">" + u.uid) || friends(me, u.uid));
                if (!u.uid.equals(me) && !rated && !u.userName.isEmpty() && !u.headImg.isEmpty()) {
                    deck.add(Integer.valueOf(3).equals(acts.get(u.uid + ">" + me)) ? 0 : deck.size(), u);
                }
            }
            decks.put(key, deck);
        }
        List<User> deck = decks.get(key);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(deck.size(), page * size); i++) {
            User u = deck.get(i);
            Map<String, Object> card = card(u, me);
            card.put("distance", lat == null || lon == null || u.lat == null || u.lon == null ? -1
                    : Math.round(metres(lat, lon, u.lat, u.lon)));
            data.add(card);
        }
        r.call.json(answer(200, data));
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** Records the rating; a like or super like of someone who liked the caller makes a match. */
    private boolean rate(String me, String other, int act) {
        acts.put(me + ">" + other, act);
        Integer back = acts.get(other + ">" + me);
        if (act != 2 && back != null && back != 2) {
            matches.putIfAbsent(pair(me, other), now());
            return true;
        }
        return false;
    }

    /** The rating's target: 302 when unknown or the caller, 1002 when already rated. */
    private String target(Req r, String uid) throws IOException {
        String other = r.q("fUid");
        if (other == null || other.equals(uid) || !users.containsKey(other)) {
            r.call.json(answer(302, null));
        } else if (acts.containsKey(uid + ">" + other)) {
            r.call.json(answer(1002, null));
        } else {
            return other;
        }
        return null;
    }

    private static Map<String, Object> likeResult(boolean matched, int remain, int buyRemain) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("isMatched", matched);
        d.put("remain", remain);
        d.put("buyRemain", buyRemain);
        d.put("ttl", ttl());
        return d;
    }

    /** type 1 like (one of the day's likes), 2 dislike (free). */
    private void like(Req r, String uid) throws IOException {
        int type = r.qInt("type");
        Quota q = quota(uid);
        if (type != 1 && type != 2) {
            r.call.json(answer(302, null));
            return;
        }
        String other = target(r, uid);
        if (other == null) {
            return;
        }
        if (type == 1 && q.like <= 0) {
            r.call.json(answer(1001, likeResult(false, 0, 0)));
            return;
        }
        if (type == 1) {
            q.like--;
        }
        r.call.json(answer(200, likeResult(rate(uid, other, type), q.like, 0)));
    }

    /** The day's free super likes first, then bought ones. */
    private void superLike(Req r, String uid) throws IOException {
        Quota q = quota(uid);
        String other = target(r, uid);
        if (other == null) {
            return;
        }
        if (q.superLike + q.buySuperLike <= 0) {
            r.call.json(answer(1001, likeResult(false, 0, 0)));
            return;
        }
        if (q.superLike > 0) {
            q.superLike--;
        } else {
            q.buySuperLike--;
        }
        r.call.json(answer(200, likeResult(rate(uid, other, 3), q.superLike, q.buySuperLike)));
    }

    /**
     * Takes back the caller's rating of fUid: type 1 a like, 2 a dislike, 3 a super like (and the
     * match it made). Uses the day's free rewind first, then bought ones; quota used on likes is
     * not given back.
     */
    private void cancel(Req r, String uid) throws IOException {
        Quota q = quota(uid);
        String other = r.q("fUid");
        Integer act = acts.get(uid + ">" + other);
        if (act == null || act != r.qInt("type")) {
            r.call.json(answer(302, null));
            return;
        }
        if (q.cancel + q.buyCancel <= 0) {
            r.call.json(answer(1001, likeResult(false, 0, 0)));
            return;
        }
        if (q.cancel > 0) {
            q.cancel--;
        } else {
            q.buyCancel--;
        }
        acts.remove(uid + ">" + other);
        matches.remove(pair(uid, other));
        r.call.json(answer(200, likeResult(false, q.cancel, q.buyCancel)));
    }

    /** A paid order adds a pack of 10; each purchase token counts once (data true either way). */
    private void buy(Req r, String uid) throws IOException {
        String token = r.q("token");
        if (token == null || token.isEmpty()) {
            r.call.json(answer(302, false));
            return;
        }
        if (orders.add(token)) {
            Quota q = quota(uid);
            String path = r.call.path();
            if (path.endsWith("buySuperLike")) {
                q.buySuperLike += PACK;
            } else if (path.endsWith("buyCancel")) {
                q.buyCancel += PACK;
            } else {
                q.like += PACK;
            }
        }
        r.call.json(answer(200, true));
    }

    private void report(Req r, String uid) throws IOException {
        int type = r.qInt("type");
        String other = r.q("reportUid");
        if (type < 0 || type > 2 || !users.containsKey(other)) {
            r.call.json(answer(302, null));
            return;
        }
        Map<String, Object> rep = new LinkedHashMap<>();
        rep.put("uid", uid);
        rep.put("reportUid", other);
        rep.put("type", type);
        rep.put("detail", r.q("detail"));
        rep.put("time", now());
        reports.add(rep);
        r.call.json(answer(200, "reported"));
    }

    // ---------- friends and chat ----------

    /** inform: the chat was opened; cancelMatch; topper type 1 pin, 0 unpin. 401 if not friends. */
    private void friendCall(Req r, String uid, String what) throws IOException {
        String other = r.q("fUid");
        int type = r.qInt("type");
        if (!friends(uid, other)) {
            r.call.json(answer(401, null));
            return;
        }
        if (what.equals("inform")) {
            informed.add(uid + ">" + other);
        } else if (what.equals("cancelMatch")) {
            matches.remove(pair(uid, other));
            pins.remove(uid + ">" + other);
            pins.remove(other + ">" + uid);
        } else if (type == 1) {
            pins.add(uid + ">" + other);
        } else if (type == 0) {
            pins.remove(uid + ">" + other);
        } else {
            r.call.json(answer(302, null));
            return;
        }
        r.call.json(answer(200, "ok"));
    }

    private List<Map<String, Object>> chat(String a, String b) {
        return chats.computeIfAbsent(pair(a, b), k -> new ArrayList<>());
    }

    /**
     * The caller's matches, pinned first, then the latest activity first. fType 0 all, 1 those
     * without messages yet, 2 those with messages. isNew: the match time until the caller opens
     * the chat, then 0; recentMsg.isNew: the last message is the friend's and not read yet.
     */
    private void friendList(Req r, String uid) throws IOException {
        int fType = r.qInt("fType");
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : matches.entrySet()) {
            String[] ab = e.getKey().split("\\|");
            String other = ab[0].equals(uid) ? ab[1] : ab[1].equals(uid) ? ab[0] : null;
            List<Map<String, Object>> chat = other == null ? null : chat(uid, other);
            if (chat == null || (fType == 1 && !chat.isEmpty()) || (fType == 2 && chat.isEmpty())) {
                continue;
            }
            Map<String, Object> f = card(users.get(other), uid);
            f.put("isTop", pins.contains(uid + ">" + other) ? 1 : 0);
            f.put("isNew", informed.contains(uid + ">" + other) ? 0 : e.getValue());
            f.put("createTime", e.getValue());
            long last = e.getValue();
            if (!chat.isEmpty()) {
                Map<String, Object> m = chat.get(chat.size() - 1);
                Map<String, Object> recent = new LinkedHashMap<>();
                recent.put("msg", m.get("body"));
                recent.put("fuid", m.get("fromUid"));
                recent.put("tuid", m.get("toUid"));
                recent.put("createTime", m.get("sendTime"));
                recent.put("isNew", other.equals(m.get("fromUid"))
                        && (long) m.get("sendTime") > lastRead.getOrDefault(uid + ">" + other, 0L));
                recent.put("msgType", m.get("msgType"));
                f.put("recentMsg", recent);
                last = (long) m.get("sendTime");
            }
            f.put("last", last);
            list.add(f);
        }
        list.sort((x, y) -> (int) y.get("isTop") != (int) x.get("isTop") ? (int) y.get("isTop") - (int) x.get("isTop")
                : Long.compare((long) y.get("last"), (long) x.get("last")));
        for (Map<String, Object> f : list) {
            f.remove("last");
        }
        r.call.json(answer(200, list));
    }

    /** The chat with toUid, newest first, page (from 1) of pageSize; page 1 marks it read. */
    private void listChatMsg(Req r, String uid) throws IOException {
        String other = r.q("toUid");
        int page = r.qInt("page");
        int size = r.qInt("pageSize");
        if (!friends(uid, other)) {
            r.call.json(answer(401, null));
            return;
        }
        if (page < 1 || size < 1) {
            r.call.json(answer(302, null));
            return;
        }
        List<Map<String, Object>> chat = chat(uid, other);
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = chat.size() - 1 - (page - 1) * size; i >= 0 && data.size() < size; i--) {
            data.add(chat.get(i));
        }
        if (page == 1) {
            lastRead.put(uid + ">" + other, now());
        }
        r.call.json(answer(200, data));
    }

    /** msgType 1 with a body, or 4 with a file (kept and given a URL). */
    private void sendMsg(Req r, String uid) throws IOException {
        String other = r.q("toUid");
        int type = r.qInt("msgType");
        String body = r.q("body");
        byte[] file = r.files.get("file");
        if (!friends(uid, other)) {
            r.call.json(answer(401, null));
            return;
        }
        if (!(type == 1 && body != null && !body.isEmpty()) && !(type == 4 && file != null)) {
            r.call.json(answer(302, null));
            return;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("fromUid", uid);
        m.put("toUid", other);
        m.put("msgType", type);
        m.put("body", type == 4 ? store(file) : body);
        if (type == 4) {
            m.put("bigPhoto", m.get("body"));
        }
        m.put("sendTime", now());
        chat(uid, other).add(m);
        r.call.json(answer(200, m));
    }

    // ---------- profiles ----------

    /** Fields sent are set: userName (not emptied), birthTime ms, gender 1/2, description. */
    private void edit(Req r, String uid) throws IOException {
        User u = users.get(uid);
        String name = r.q("userName");
        if (name != null && !name.isEmpty()) {
            u.userName = name;
        }
        if (r.q("birthTime") != null) {
            try {
                u.birthTime = Long.parseLong(r.q("birthTime"));
            } catch (NumberFormatException e) {
                r.call.json(result(302, null));
                return;
            }
        }
        int gender = r.qInt("gender");
        if (gender == 1 || gender == 2) {
            u.gender = gender;
        }
        if (r.q("description") != null) {
            u.description = r.q("description");
        }
        r.call.json(result(200, null));
    }

    /** Slots 0-5 in order: file_i is uploaded, url_i kept; d is the new photo list, one URL a slot. */
    private void editHeadImage(Req r, String uid) throws IOException {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            byte[] file = r.files.get("file_" + i);
            String url = r.q("url_" + i);
            if (file != null) {
                photos.add(store(file));
            } else if (url != null && !url.isEmpty()) {
                photos.add(url);
            }
        }
        users.get(uid).headImg = photos;
        r.call.json(result(200, photos));
    }

    /** Another user's photos (or contest thumbnails); signed when a uid is sent. */
    private void photos(Req r, String prefix, boolean thumbs) throws IOException {
        String path = prefix.substring(0, prefix.length() - 1);
        if (r.q("uid") != null && auth(r, path) == null) {
            r.call.json(result(301, null));
            return;
        }
        User u = users.get(r.call.path().substring(prefix.length()));
        if (u == null) {
            r.call.json(result(302, null));
        } else {
            r.call.json(result(200, thumbs ? u.thumbs : u.headImg));
        }
    }
}
