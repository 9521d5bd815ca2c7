package server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;

/**
 * Starts the replacement server for a test and points the app at it (selfie.server): a private
 * copy of stubs/server/data that the test may change, and the same loopback port for the whole
 * JVM, because the app's clients keep the base URL they were built with. The setting stays after a
 * stop, so a client first built between two tests takes that port too.
 */
public final class LocalServer {

    public static SelfieServer start() throws IOException {
        Path source = Paths.get("stubs/server/data");
        Path data = Files.createTempDirectory("selfie-server");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.equals(source)) {
                    Files.copy(f, data.resolve(source.relativize(f).toString()));
                }
            }
        }
        SelfieServer server = SelfieServer.start(Integer.getInteger("selfie.test.port", 0), data.toFile());
        String url = server.baseUrl();
        System.setProperty("selfie.test.port", url.substring(url.lastIndexOf(':') + 1));
        System.setProperty("selfie.server", url);
        return server;
    }

    public static void stop(SelfieServer server) {
        server.stop();
    }

    /** Waits up to 10 s for the app's answers, which come on network threads or the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("no answer in time", done.getAsBoolean());
    }
}
