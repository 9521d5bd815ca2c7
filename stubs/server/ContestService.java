/*
 * Serves the contest routes from memory: the constructor loads the seed JSON into the campaigns
 * and works TreeMaps and registers one handler per path, and each handler then reads or changes
 * the shared works map. The like, report, delete and upload handlers read their parameters from
 * the POST body through form, which drains the request stream, so it can run only once per
 * request; the other handlers read the query. Uploaded photos are kept in the uploads map under
 * "up_<pid>.jpg", and the image route serves them ahead of the seeded files. A new pid is one
 * above the highest pid present.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The beauty contest services (ApiManagerV2): campaigns and works seeded from
 * data/contest/contest.json (images in data/contest/img), then the works uploaded, liked,
 * reported and deleted, kept in memory. The current campaign is the one with the highest id; a
 * call without acId means it.
 * Ranks: a campaign's works by likes (voters + anonymous likes), most first, older first on a tie.
 * The vote deck: up to 10 of the campaign's works that are not the voter's own and not voted on
 * by the voter yet, least liked first. A reported work is marked inappropriate (status 1): it leaves
 * ranks and decks and is listed only to its owner. Envelope {code, message, data}: 200 ok, 301 the
 * sign (MD5(path + "?token=" + token)) does not match the uid's token, 302 bad parameters.
 */
final class ContestService {
    private static final String API = "/contestApi/";
    private static final String IMAGES = API + "img/";
    private static final int RANKS = 20;
    private static final int DECK = 10;

    private static final class Work {
        int pid;
        int acId;
        String uid;
        String userName;
        String headImg;
        int gender;
        String img;
        int status;
        Set<String> likes = new HashSet<>();
        /** The voters who did not like it. */
        Set<String> passes = new HashSet<>();
        int anonymousLikes;

        int likesCount() {
            return likes.size() + anonymousLikes;
        }
    }

    private final SelfieServer server;
    private final TreeMap<Integer, JsonObject> campaigns = new TreeMap<>();
    /** pid -> work, oldest first. */
    private final TreeMap<Integer, Work> works = new TreeMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();

    ContestService(SelfieServer s) throws IOException {
        server = s;
        JsonObject seed = s.json("contest/contest.json", JsonObject.class);
        if (seed != null) {
            for (JsonElement e : seed.getAsJsonArray("campaigns")) {
                campaigns.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            for (JsonElement e : seed.getAsJsonArray("works")) {
                Work w = s.gson.fromJson(e, Work.class);
                works.put(w.pid, w);
            }
        }
        s.route(API + "campaign", c -> c.json(answer(200, campaigns.isEmpty() ? null : campaign(campaigns.lastKey()))));
        s.route(API + "rankList", this::ranks);
        s.route(API + "photoCount", this::photoCount);
        s.route(API + "voteList", this::deck);
        s.route(API + "like", this::like);
        s.route(API + "report", this::report);
        s.route(API + "delete", this::delete);
        s.route(API + "personalWorks", this::personalWorks);
        s.route(API + "upload", this::upload);
        s.route(IMAGES, this::image);
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", code == 200 ? "success" : code == 301 ? "token invalid" : "bad parameters");
        m.put("data", code == 200 ? data : null);
        return m;
    }

    /** A data image name becomes its URL here; an address the app sent stays as it is. */
    private String url(String name) {
        return name == null || name.isEmpty() || name.contains("://") ? name : server.baseUrl() + IMAGES + name;
    }

    private JsonObject campaign(int id) {
        JsonObject o = campaigns.get(id).deepCopy();
        o.addProperty("banner", url(o.get("banner").getAsString()));
        return o;
    }

    private boolean signed(SelfieServer.Call c, String uid, String sign) {
        String token = uid == null ? null : server.tokens.get(uid);
        if (token == null || sign == null) {
            return false;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((c.path() + "?token=" + token).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5)).equalsIgnoreCase(sign);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Without one: the current campaign (-1 when there is none). */
    private int acId(String raw) {
        return raw != null ? number(raw, -1) : campaigns.isEmpty() ? -1 : campaigns.lastKey();
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** A rank or deck entry (DetailWorkInfo). */
    private Map<String, Object> detail(Work w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pid", w.pid);
        m.put("acId", w.acId);
        m.put("uid", w.uid);
        m.put("userName", w.userName);
        m.put("headImg", url(w.headImg));
        m.put("gender", w.gender);
        m.put("likesCount", w.likesCount());
        m.put("imgUrl", url(w.img));
        return m;
    }

    /** A personal works entry (ImgInfo). */
    private Map<String, Object> img(Work w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("pid", w.pid);
        m.put("acId", w.acId);
        JsonObject campaign = campaigns.get(w.acId);
        m.put("descriptionTitle", campaign == null ? "" : campaign.get("descTitle").getAsString());
        m.put("imgUrl", url(w.img));
        m.put("likeNum", w.likesCount());
        m.put("status", w.status);
        return m;
    }

    private List<Work> shown(int acId) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (w.acId == acId && w.status == 0) {
                list.add(w);
            }
        }
        return list;
    }

    private void ranks(SelfieServer.Call c) throws IOException {
        List<Work> list = shown(acId(c.q("acId")));
        list.sort(Comparator.comparingInt((Work w) -> -w.likesCount()).thenComparingInt(w -> w.pid));
        List<Object> data = new ArrayList<>();
        for (Work w : list.subList(0, Math.min(RANKS, list.size()))) {
            data.add(detail(w));
        }
        c.json(answer(200, data));
    }

    private void photoCount(SelfieServer.Call c) throws IOException {
        String uid = c.q("uid");
        if (!signed(c, uid, c.q("sign"))) {
            c.json(answer(301, null));
            return;
        }
        int acId = acId(c.q("acId"));
        int count = 0;
        for (Work w : works.values()) {
            if (w.acId == acId && uid.equals(w.uid)) {
                count++;
            }
        }
        c.json(answer(200, count));
    }

    private void deck(SelfieServer.Call c) throws IOException {
        String voter = c.q("uid");
        List<Work> list = new ArrayList<>();
        for (Work w : shown(acId(c.q("acId")))) {
            if (voter == null || !(voter.equals(w.uid) || w.likes.contains(voter) || w.passes.contains(voter))) {
                list.add(w);
            }
        }
        list.sort(Comparator.comparingInt(Work::likesCount).thenComparingInt(w -> w.pid));
        List<Object> data = new ArrayList<>();
        for (Work w : list.subList(0, Math.min(DECK, list.size()))) {
            data.add(detail(w));
        }
        c.json(answer(200, data));
    }

    /** Type 1 likes; type 2 (not liked) counts nothing but leaves the voter's deck. Without a uid: anonymous. */
    private void like(SelfieServer.Call c) throws IOException {
        Map<String, String> f = form(c, null);
        Work w = works.get(number(f.get("pid"), -1));
        String uid = f.get("uid");
        if (uid != null && !signed(c, uid, f.get("sign"))) {
            c.json(answer(301, null));
        } else if (w == null || w.status != 0 || uid != null && (uid.equals(w.uid) || w.likes.contains(uid))) {
            c.json(answer(302, null));
        } else {
            if ("1".equals(f.get("type"))) {
                if (uid == null) {
                    w.anonymousLikes++;
                } else {
                    w.likes.add(uid);
                }
            } else if (uid != null) {
                w.passes.add(uid);
            }
            c.json(answer(200, w.likesCount()));
        }
    }

    private void report(SelfieServer.Call c) throws IOException {
        Work w = works.get(number(form(c, null).get("pid"), -1));
        if (w == null) {
            c.json(answer(302, null));
        } else {
            w.status = 1;
            c.json(answer(200, null));
        }
    }

    private void delete(SelfieServer.Call c) throws IOException {
        Map<String, String> f = form(c, null);
        String uid = f.get("uid");
        Work w = works.get(number(f.get("pid"), -1));
        if (!signed(c, uid, f.get("sign"))) {
            c.json(answer(301, null));
        } else if (w == null || !uid.equals(w.uid)) {
            c.json(answer(302, null));
        } else {
            works.remove(w.pid);
            uploads.remove(w.img);
            c.json(answer(200, null));
        }
    }

    /** Newest first; the inappropriate ones only with the owner's sign. */
    private void personalWorks(SelfieServer.Call c) throws IOException {
        String uid = c.q("uid");
        boolean owner = c.q("sign") != null;
        if (owner && !signed(c, uid, c.q("sign"))) {
            c.json(answer(301, null));
            return;
        }
        if (uid == null) {
            c.json(answer(302, null));
            return;
        }
        List<Work> mine = new ArrayList<>();
        for (Work w : works.descendingMap().values()) {
            if (uid.equals(w.uid) && (owner || w.status == 0)) {
                mine.add(w);
            }
        }
        int size = Math.max(1, c.qInt("pageSize"));
        int from = Math.max(0, c.qInt("page") - 1) * size;
        List<Object> imgs = new ArrayList<>();
        for (int i = from; i < Math.min(mine.size(), from + size); i++) {
            imgs.add(img(mine.get(i)));
        }
        Work latest = mine.isEmpty() ? null : mine.get(0);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", uid);
        data.put("userName", latest == null ? "" : latest.userName);
        data.put("headImg", latest == null ? "" : url(latest.headImg));
        data.put("gender", latest == null ? 0 : latest.gender);
        data.put("imgCount", mine.size());
        data.put("imgs", imgs);
        c.json(answer(200, data));
    }

    /** The photo joins an open campaign as a new work of the signed-in user. */
    private void upload(SelfieServer.Call c) throws IOException {
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> f = form(c, files);
        String uid = f.get("uid");
        JsonObject campaign = campaigns.get(acId(f.get("acId")));
        byte[] photo = files.get("file");
        if (!signed(c, uid, f.get("sign"))) {
            c.json(answer(301, null));
        } else if (campaign == null || !campaign.get("isEnable").getAsBoolean() || photo == null || photo.length == 0) {
            c.json(answer(302, null));
        } else {
            Work w = new Work();
            w.pid = works.isEmpty() ? 1 : works.lastKey() + 1;
            w.acId = campaign.get("id").getAsInt();
            w.uid = uid;
            w.userName = f.getOrDefault("userName", "");
            w.gender = number(f.get("gender"), 0);
            w.headImg = f.getOrDefault("headImg", "");
            w.img = "up_" + w.pid + ".jpg";
            uploads.put(w.img, photo);
            works.put(w.pid, w);
            c.json(answer(200, img(w)));
        }
    }

    /** Extra path after the name (a resize step) is let through. */
    private void image(SelfieServer.Call c) throws IOException {
        String name = c.path().substring(IMAGES.length()).split("/")[0];
        byte[] b = uploads.get(name);
        if (b != null) {
            c.send(200, "image/jpeg", b);
        } else {
            c.file("contest/img", name);
        }
    }

    /** The fields of a urlencoded or multipart POST; files (multipart parts with a file name) go to files. */
    private static Map<String, String> form(SelfieServer.Call c, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // Latin-1 keeps every byte as one char, so file parts come back unchanged.
        String body = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        String type = c.header("Content-Type");
        Map<String, String> fields = new HashMap<>();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            for (String part : body.split(Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String headers = part.substring(0, head);
                String value = part.substring(head + 4, part.length() - 2);
                String name = attribute(headers, "name");
                if (name != null && attribute(headers, "filename") != null) {
                    if (files != null) {
                        files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
                    }
                } else if (name != null) {
                    fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }
}
