package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The shop services (com.cydelor.shop.extension.model.ApiManager): the catalogue in
 * data/shop/packages.json, one folder per package in data/shop named as the app names the
 * installed folder (eventname; stamp_eventname for stickers, 7; title for collages, 9), images in
 * data/shop/images. A catalogue entry whose folder is missing is not offered. Answers are envelopes
 * {code, msg, data}; packages carry absolute URLs on this server and how often their zip was
 * fetched (downloads).
 */
final class ShopService {
    private static final String PACKAGES = "/shop/package/";
    private static final String IMAGES = "/shop/image/";

    private final SelfieServer server;
    /** package id -> zips sent. */
    private final Map<Integer, Integer> downloads = new HashMap<>();

    ShopService(SelfieServer s) {
        server = s;
        s.route("/shop/resource/list", this::list);
        s.route("/shop/resource/detail", this::detail);
        s.route("/shop/banner/list", this::banner);
        s.route(PACKAGES, this::zip);
        s.route(IMAGES, c -> c.file("shop/images", c.path().substring(IMAGES.length())));
    }

    private static Map<String, Object> answer(int code, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", code == 200 ? "success" : String.valueOf(data));
        m.put("data", code == 200 ? data : null);
        return m;
    }

    private static String folderName(JsonObject p) {
        switch (p.get("category").getAsInt()) {
            case 7:
                return "stamp_" + p.get("eventname").getAsString();
            case 9:
                return p.get("title").getAsString();
            default:
                return p.get("eventname").getAsString();
        }
    }

    private File folder(JsonObject p) {
        return new File(server.data, "shop/" + folderName(p));
    }

    /** The catalogue entries whose package folder is there. */
    private List<JsonObject> offered() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        JsonArray all = server.json("shop/packages.json", JsonArray.class);
        for (JsonElement e : all == null ? new JsonArray() : all) {
            if (folder(e.getAsJsonObject()).isDirectory()) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private JsonObject find(int id) throws IOException {
        for (JsonObject p : offered()) {
            if (p.get("id").getAsInt() == id) {
                return p;
            }
        }
        return null;
    }

    /** The entry as the app reads it: file names become URLs, plus the download count. */
    private JsonObject forApp(JsonObject p) {
        JsonObject o = p.deepCopy();
        int id = o.get("id").getAsInt();
        o.addProperty("packageurl", server.baseUrl() + PACKAGES + id + ".zip");
        o.addProperty("imgurl", server.baseUrl() + IMAGES + o.remove("img").getAsString());
        o.addProperty("indexImgUrl", server.baseUrl() + IMAGES + o.remove("indexImg").getAsString());
        o.remove("banner");
        o.addProperty("downloads", downloads.getOrDefault(id, 0));
        return o;
    }

    private void list(SelfieServer.Call c) throws IOException {
        int category = c.qInt("category");
        boolean recommend = "1".equals(c.q("recommend"));
        JsonArray data = new JsonArray();
        for (JsonObject p : offered()) {
            if (p.get("category").getAsInt() == category && (!recommend || p.get("recommended").getAsInt() == 1)) {
                data.add(forApp(p));
            }
        }
        c.json(answer(200, data));
    }

    private void detail(SelfieServer.Call c) throws IOException {
        JsonObject p = find(c.qInt("id"));
        c.json(p == null ? answer(404, "no such package") : answer(200, forApp(p)));
    }

    private void banner(SelfieServer.Call c) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject p : offered()) {
            if (p.has("banner")) {
                JsonObject b = new JsonObject();
                b.add("id", p.get("id"));
                b.add("category", p.get("category"));
                b.addProperty("imgurl", server.baseUrl() + IMAGES + p.get("banner").getAsString());
                data.add(b);
            }
        }
        c.json(answer(200, data));
    }

    /** GET /shop/package/<id>.zip: the package folder, zipped now, as one top folder. */
    private void zip(SelfieServer.Call c) throws IOException {
        String name = c.path().substring(PACKAGES.length());
        JsonObject p = name.matches("\\d+\\.zip") ? find(Integer.parseInt(name.substring(0, name.length() - 4))) : null;
        if (p == null) {
            c.send(404, "text/plain", "no such package".getBytes());
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, folder(p), folderName(p) + "/");
        }
        downloads.merge(p.get("id").getAsInt(), 1, Integer::sum);
        c.send(200, "application/zip", bytes.toByteArray());
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
