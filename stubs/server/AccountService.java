package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The terms and privacy pages the login screen links to, from data/aboutus. The sign-in itself
 * (/snsUserApi/login) is ChallengeService's, whose users it signs in.
 */
final class AccountService {
    private static final String PAGES = "/aboutus/src/";

    private final SelfieServer server;

    AccountService(SelfieServer s) {
        server = s;
        s.route(PAGES, this::page);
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
