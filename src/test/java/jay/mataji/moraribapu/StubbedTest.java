/*
 * Gives the test classes a shared server field, its shutdown after each test, activity creation
 * and a polling wait. The key and port come from the api.key and api.port system properties.
 */
package jay.mataji.moraribapu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;

import api.ApiStub;

/** Runs the app under Robolectric against the API stand-in from stubs/, on the port that native-lib names. */
public abstract class StubbedTest {
    static final String KEY = System.getProperty("api.key");
    private HttpServer stub;

    void startStub(String key) throws IOException {
        // An unset api.port makes Integer.getInteger return null, and unboxing it for start throws
        // NullPointerException.
        stub = ApiStub.start(Integer.getInteger("api.port"), key, Path.of("stubs/posts.tsv"));
    }

    @After
    public void stopStub() {
        if (stub != null) {
            stub.stop(0);
        }
    }

    static MB_MainActivity start() {
        return Robolectric.buildActivity(MB_MainActivity.class).setup().get();
    }

    /** Runs the main looper, where Volley hands its answers on, until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass advances the main looper by 100 ms and sleeps 20 ms of real time so
            // Volley's worker threads can progress. The wait fails after 10 seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
