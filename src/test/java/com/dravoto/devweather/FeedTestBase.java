/*
 * Lets every test fake the feeds. serve and serveImage store a body under a path. The server's
 * handler answers with that body, or with 500 when none is stored, and counts each request for
 * hits. clearFeed empties both maps before each test. waitUntil idles the Robolectric main looper
 * so that asynchronous loads and their callbacks can finish.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: a feed server on 127.0.0.1 serving what each test puts, started at the
 * devweather.api setting before any app class reads it, and a wait that runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FeedTestBase {

    /** A 2x2 PNG, so image loads and frame downloads have something to decode. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
    static final String BASE;
    /**
     * Concurrent maps, because the server's handler threads read them while the test thread
     * writes.
     */
    private static final Map<String, byte[]> BODIES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();

    static {
        try {
            // Port 0 lets the system choose a free port. Backlog 0 takes the default.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                // Drops the leading slash, so a request for BASE + "radar.json" is keyed
                // "radar.json". getPath leaves out any query string.
                String path = exchange.getRequestURI().getPath().substring(1);
                // Counted before the lookup, so requests answered with 500 are counted too.
                HITS.merge(path, 1, Integer::sum);
                byte[] body = BODIES.get(path);
                // -1 sends no body. A served empty string gives length 0, which HttpServer treats
                // as chunked output of any length, here none, with status 200.
                exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            });
            server.start();
            BASE = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("devweather.api", BASE);
        } catch (IOException e) {
            // Without a server no test can run, so a failure here stops the class from loading.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Before
    public void clearFeed() {
        BODIES.clear();
        // Also resets hits, so counts are per test. Tests call this part-way through to make every
        // path answer 500.
        HITS.clear();
    }

    /** Serves body at BASE + path; a path with nothing served answers HTTP 500. */
    static void serve(String path, String body) {
        BODIES.put(path, body.getBytes(StandardCharsets.UTF_8));
    }

    static void serveImage(String path) {
        BODIES.put(path, PNG);
    }

    static int hits(String path) {
        return HITS.getOrDefault(path, 0);
    }

    /** Runs the main looper until the condition holds, advancing its clock, for at most ten seconds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked first, so one that already holds returns without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Moves the looper's clock on 10 ms and runs whatever is due, so posted and delayed
            // tasks fire. The real sleep gives server and worker threads time to move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
