package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers: one small HTTP server on loopback that answers from its data
 * folder and from what the app sent before. Each service is one class that registers its paths in
 * the constructor below. The app is pointed at it with the system property selfie.server.
 * Requests are handled one at a time on the server's dispatcher thread, so the services keep their
 * state in plain fields.
 * Alone: main(port [0 = a free one], data folder [stubs/server/data]).
 */
public final class SelfieServer {

    public interface Handler {
        void handle(Call call) throws IOException;
    }

    final File data;
    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** uid -> token of the signed-in users: seeded from the data, issued by the account service. */
    final Map<String, String> tokens = new HashMap<>();
    private final HttpServer http;

    private SelfieServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        new AdService(this);
        new PointService(this);
        new ShopService(this);
        new HomeService(this);
        new AccountService(this);
        new ChallengeService(this);
        new ContestService(this);
    }

    public static SelfieServer start(int port, File data) throws IOException {
        SelfieServer server = new SelfieServer(port, data);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public File dataDir() {
        return data;
    }

    public void stop() {
        http.stop(0);
    }

    /** Exact path, or every path under it when it ends with "/". */
    void route(final String path, final Handler handler) {
        http.createContext(path, ex -> {
            Call call = new Call(ex);
            try {
                if (path.endsWith("/") || call.path().equals(path)) {
                    handler.handle(call);
                } else {
                    call.send(404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                call.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    /** Null when the data file is missing. */
    byte[] bytes(String name) throws IOException {
        File f = new File(data, name);
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    <T extends JsonElement> T json(String name, Class<T> type) throws IOException {
        byte[] b = bytes(name);
        return b == null ? null : gson.fromJson(new String(b, StandardCharsets.UTF_8), type);
    }

    /** One request and its answer. */
    public final class Call {
        final HttpExchange ex;
        private final Map<String, String> query = new HashMap<>();

        Call(HttpExchange ex) {
            this.ex = ex;
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)),
                            eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        String path() {
            return ex.getRequestURI().getPath();
        }

        String q(String name) {
            return query.get(name);
        }

        /** -1 when absent or not a number. */
        int qInt(String name) {
            try {
                return Integer.parseInt(q(name));
            } catch (NumberFormatException e) {
                return -1;
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        void json(Object body) throws IOException {
            send(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        /** A data file by a plain name (no folders), with its image type; 404 when absent. */
        void file(String folder, String name) throws IOException {
            byte[] b = name.matches("[\\w.-]+") ? bytes(folder + "/" + name) : null;
            if (b == null) {
                send(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            } else {
                send(200, name.endsWith(".png") ? "image/png" : "image/jpeg", b);
            }
        }

        void send(int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File data = new File(args.length > 1 ? args[1] : "stubs/server/data");
        SelfieServer server = start(port, data);
        System.out.println("Selfie server at " + server.baseUrl() + ", data " + data.getAbsolutePath()
                + "; run the app with -Dselfie.server=" + server.baseUrl());
    }
}
