/*
 * Checks how often a crash is uploaded. The first uncaught exception is sent to the fake server
 * and logged under "StatService". A repeat inside the throttle window is only passed on to the
 * handler the reporter chains to. A backdated last-report time lets the next crash through, except
 * on the debug domain. The chained handler here is a counter, so every crash bumps it, whether or
 * not it was uploaded.
 */
package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.SdkHost;
import app.request.ConfigHolder;
import app.sdk.facade.Environment;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    @After
    public void tearDown() {
        // Removes whatever handler the reporter installed, so it cannot catch exceptions thrown in
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Stores a last-report time of now minus 8001 ms, one millisecond past the 8-second window, so
     * the next crash is not throttled.
     */
    private static void backdateLastReport() {
        PayStorage.getInstance(SdkHost.context()).prefs.edit()
                .putLong("lastCrashReport", System.currentTimeMillis() - 8001).commit();
    }

    @Test
    public void crashAfterTheAppStartIsUploadedAtMostOncePer8SecondsOnTheOnlineDomain() throws Exception {
        SdkHost.reset();
        AtomicInteger previous = new AtomicInteger();
        CrashReporter reporter = CrashReporter.instance;
        reporter.defaultHandler = (thread, e) -> previous.incrementAndGet();
        ConfigHolder.domain = Environment.Domain.DOMAIN_ONLINE;

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        crashing.start();
        crashing.join();
        // The thread's exception reaches the reporter as the default handler, and exactly one
        // upload, with code 54, is recorded.
        assertEquals(List.of(54), SdkHost.server.received);
        assertEquals(1, previous.get());
        assertTrue(ShadowLog.getLogsForTag("StatService").stream()
                .anyMatch(l -> l.msg.equals("exception java.lang.IllegalStateException: boom")));

        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("again"));
        // This crash is still inside the window, so nothing new is uploaded, but the chained
        // handler runs anyway.
        assertEquals(1, SdkHost.server.received.size());
        assertEquals(2, previous.get());

        backdateLastReport();
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("later"));
        assertEquals(2, SdkHost.server.received.size());

        backdateLastReport();
        ConfigHolder.domain = Environment.Domain.DOMAIN_DEBUG;
        // The window has passed, yet the debug domain blocks the upload. The counter reaches 4:
        // one call each for "boom", "again", "later" and "debug".
        reporter.uncaughtException(Thread.currentThread(), new IllegalStateException("debug"));
        assertEquals(2, SdkHost.server.received.size());
        assertEquals(4, previous.get());
    }
}
