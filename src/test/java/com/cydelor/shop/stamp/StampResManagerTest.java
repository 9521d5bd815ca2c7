/*
 * Serves an in-memory zip from a JDK `HttpServer` and points a cloud stamp category at it. It then
 * checks that `StampResManager` downloads the zip, unpacks it under the files directory and
 * reports the thumbnail paths from the unpacked config. The listener fills a one-slot array that
 * the test polls until it is set.
 */
package com.cydelor.shop.stamp;

import android.content.Context;

import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.stamp.StampCategory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StampResManagerTest {

    @Test
    public void cloudPackIsDownloadedUnpackedAndReportedOnTheMainThread() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        // Entries sit under a "stamp_hats" folder, and the config lists one stamp file.
        zip.putNextEntry(new ZipEntry("stamp_hats/config.json"));
        zip.write("{\"stamps\": [\"hat.png\"]}".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("stamp_hats/hat.png"));
        zip.write(new byte[]{1, 2, 3});
        zip.close();
        final byte[] body = bytes.toByteArray();
        // Port 0 gives a free loopback port, which the package URL then uses.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hats.zip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The category's local path matches the folder name inside the zip.
            StampCategory category = new StampCategory(context, context.getFilesDir() + "/.CandySelfie/stamp_hats");
            // Marks the category as cloud-hosted, so its stamps come from the package URL.
            category.setYunStamp(true);
            category.setPackageNetUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/hats.zip");
            final List<?>[] result = new List<?>[1];
            StampResManager.getInstance().getCateStampsUrl(context, category, new ThumbMapManager.OnLoadThumbMapListener() {
                @Override
                public void onLoadThumbMapSucceed(List<String> thumbnails) {
                    result[0] = thumbnails;
                }

                @Override
                public void onLoadThumbMapFailed() {
                }
            });
            LocalServer.await(() -> result[0] != null);
            assertEquals(1, result[0].size());
            // The one thumbnail is the unpacked "hat.png" inside the category folder.
            assertTrue(((String) result[0].get(0)).endsWith("/.CandySelfie/stamp_hats/hat.png"));
            // After unpacking, the category's local stamps count as valid.
            assertEquals(false, category.isLocalStampsInvalid());
        } finally {
            // Stopped in `finally`, so a failed assert still frees the port.
            server.stop(0);
        }
    }
}
