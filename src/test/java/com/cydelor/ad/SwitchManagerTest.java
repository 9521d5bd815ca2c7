/*
 * Checks that the ad switch list fetched from a local HTTP server marks channels closed, and that
 * the switches are read back from storage after the in-memory set is emptied. A JDK HttpServer
 * answers a fixed JSON reply, ADRetrofitManager is pointed at it, and tearDown stops the server
 * and clears the host again.
 */
package com.cydelor.ad;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.cydelor.ad.server.ADRetrofitManager;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchManagerTest
{
    private HttpServer server;

    @After
    public void tearDown()
    {
        server.stop(0);
        ADRetrofitManager.setHost("");
    }

    @Test
    public void closedChannelsFromServerArePersistedAndReloaded() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; the real one is read back below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adSlot/listSlotChannel", exchange -> {
            byte[] body = ("{\"code\":200,\"message\":\"ok\",\"data\":["
                    + "{\"channelId\":36,\"status\":0},{\"channelId\":37,\"status\":1}]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The host is built from the port the server actually got.
        ADRetrofitManager.setHost("http://127.0.0.1:" + server.getAddress().getPort());

        CountDownLatch done = new CountDownLatch(1);
        // The callback counts the latch down once the request has been handled.
        SwitchManager.requestAdSwitch(context, done::countDown);
        // Fails instead of hanging if the callback never runs within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Status 0 in the reply means closed and 1 means open, as these assertions expect.
        assertTrue(SwitchManager.isClose(36));
        assertFalse(SwitchManager.isClose(37));
        assertFalse(SwitchManager.isClose(19)); // not listed: open

        // A new process starts with nothing in memory and reads the saved switches.
        Field state = SwitchManager.class.getDeclaredField("sClosedTypes");
        state.setAccessible(true);
        state.set(null, Collections.emptySet());
        // The set was just emptied, so these answers can only come from what requestAdSwitch
        // saved.
        SwitchManager.loadFromCache(context);
        assertTrue(SwitchManager.isClose(36));
        assertFalse(SwitchManager.isClose(37));
    }
}
