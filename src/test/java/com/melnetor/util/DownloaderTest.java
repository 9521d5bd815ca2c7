/*
 * Checks Downloader.loadBitmap against a JDK HttpServer on a loopback port. The server serves a
 * 6x4 red PNG at /thumb.png and answers 404 for every other path. Each test loads a URL, waits for
 * the callback, then checks the bitmap and the URL that came back with it. Native graphics mode
 * makes encoding and decoding produce real pixels.
 */
package com.melnetor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloaderTest {

    private HttpServer server;
    private String base;

    private Bitmap result;
    private String resultUrl;
    /**
     * Set by the callback; load polls it.
     */
    private boolean called;

    @Before
    public void startServer() throws Exception {
        // The response body is encoded from this bitmap, so the width 6 and red pixels the tests
        // expect come straight from here.
        Bitmap png = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        png.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        final byte[] body = bytes.toByteArray();

        // Port 0 lets the system pick a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/thumb.png");
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            // A length of -1 tells HttpExchange that no body follows, which is what the 404 case
            // needs.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            // The body stream is closed even when nothing is written, which ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void load(String url) throws InterruptedException {
        new Downloader().loadBitmap(RuntimeEnvironment.getApplication(), url, (bitmap, u) -> {
            called = true;
            result = bitmap;
            resultUrl = u;
        });
        // Returns only after the callback has run, so the fields hold this load's values.
        LocalServer.await(() -> called);
    }

    @Test
    public void deliversTheImageWithItsUrl() throws Exception {
        load(base + "/thumb.png");

        assertEquals(base + "/thumb.png", resultUrl);
        assertEquals(6, result.getWidth());
        assertEquals(Color.RED, result.getPixel(2, 2));
    }

    @Test
    public void deliversNullWhenTheServerHasNoImage() throws Exception {
        load(base + "/missing.png");

        assertEquals(base + "/missing.png", resultUrl);
        // A 404 still calls back with its URL, but with a null bitmap.
        assertNull(result);
    }
}
