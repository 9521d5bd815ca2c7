/*
 * Runs `BaseCallback` against a JDK `HttpServer` on a loopback port, so each success and failure
 * path of a Retrofit call is checked end to end. Each test builds an `Api` through the shared
 * `RetrofitManager`, enqueues a call and blocks on a latch until the callback fires. The
 * assertions fix the exact message `onFail` receives for an HTTP error, a body code other than
 * 200, and a refused connection.
 */
package com.cydelor.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Call;
import retrofit2.http.GET;

public class BaseCallbackTest {

    /**
     * One endpoint per outcome. Each returns the `BaseModel` envelope that `BaseCallback`
     * inspects.
     */
    interface Api {
        @GET("/ok")
        Call<BaseModel<String>> ok();

        @GET("/refused")
        Call<BaseModel<String>> refused();

        @GET("/broken")
        Call<BaseModel<String>> broken();
    }

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the tests read back through
        // `getAddress()`.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        answer("/ok", 200, "{\"code\":200,\"message\":\"\",\"data\":\"hello\"}");
        // HTTP 200, but the body code 403 must still count as a failure.
        answer("/refused", 200, "{\"code\":403,\"message\":\"no such key\"}");
        answer("/broken", 500, "oops");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The exact length is sent, so the body is delivered with a fixed length rather than
            // chunked.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private Api api(int port) {
        // The shared manager is pointed at this test's port before the service is created from it.
        RetrofitManager.setmBaseUrl("http://127.0.0.1:" + port);
        RetrofitManager.setConnectTimeout(5);
        return RetrofitManager.getInstance().create(Api.class);
    }

    /** Enqueues the call and returns "ok:<data>" or "fail:<reason>". */
    private static String run(Call<BaseModel<String>> call) throws InterruptedException {
        // One-slot array, so the anonymous callback can hand back its result.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        call.enqueue(new BaseCallback<BaseModel<String>>() {
            @Override
            protected void onSuccess(BaseModel<String> model) {
                result[0] = "ok:" + model.data;
                done.countDown();
            }

            @Override
            protected void onFail(String message) {
                result[0] = "fail:" + message;
                done.countDown();
            }
        });
        // The callback arrives on another thread. A false return means neither method was called
        // within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void successfulAnswerReachesOnSuccess() throws Exception {
        assertEquals("ok:hello", run(api(server.getAddress().getPort()).ok()));
    }

    @Test
    public void httpErrorReachesOnFail() throws Exception {
        // A non-2xx status reaches `onFail` as "HTTP <status> <reason phrase>".
        assertEquals("fail:HTTP 500 Internal Server Error", run(api(server.getAddress().getPort()).broken()));
    }

    @Test
    public void serverCodeOtherThan200ReachesOnFail() throws Exception {
        // For a body code other than 200, the message reads "code <code> <message>".
        assertEquals("fail:code 403 no such key", run(api(server.getAddress().getPort()).refused()));
    }

    @Test
    public void networkFailureReachesOnFail() throws Exception {
        int port = server.getAddress().getPort();
        // Stopping the server first makes the connection fail, so the exception's text becomes the
        // failure message.
        server.stop(0);
        assertTrue(run(api(port).ok()).startsWith("fail:java.net.ConnectException"));
    }
}
