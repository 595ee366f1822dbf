/*
 * Static helpers shared by the Robolectric tests: a lazily started pair of local UDP and HTTPS
 * tracker servers, device and preference setup, and polling helpers. The polling helpers pump the
 * main looper while waiting for started activities, started services, conditions or received
 * packets.
 */
package cz.solledor.gpstrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.report.Prefs;
import cz.solledor.gpstrack.logger.GPSLoggerService;
import tracker.HttpsTrackerServer;
import tracker.StartApp;
import tracker.UdpTrackerServer;

/**
 * The host's part for the tests: the device (IMEI, permission dialog), and the stand-in servers,
 * started once.
 */
public final class Host {
    public static final String IMEI = StartApp.IMEI;
    public static final File REPORTS = new File("target/reports-kept");
    public static UdpTrackerServer udp;
    public static HttpsTrackerServer https;

    /**
     * Synchronized and null-checked so the servers start only once per JVM, while every call still
     * clears the UDP log so that each test sees only its own packets.
     */
    public static synchronized void startServers() throws Exception {
        if (udp == null) {
            // Port 0 lets the system choose a free port, which the HTTPS server and configured
            // read back.
            udp = new UdpTrackerServer(0);
            https = new HttpsTrackerServer(443, REPORTS, "tracker.example", udp.getPort());
        }
        udp.received.clear();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device, and the app configured for the UDP stand-in as configure leaves it. */
    public static void configured() throws Exception {
        startServers();
        StartApp.device(app());
        Prefs.setString("cz.solledor.gpstrack.IMEI", IMEI);
        Prefs.setBoolean("configured", true);
        Prefs.setString("setting.server_ip", "tracker.example");
        Prefs.setInt("setting.server_port", udp.getPort());
    }

    /** The activity that the given one started, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Asserts that the next started intent targets the expected class, then builds the
        // activity from that same intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && expected.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Plays the host's part for the next startService of the logger: creates and starts it. */
    public static GPSLoggerService startedLogger() {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertTrue("no service started", intent != null);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        return Robolectric.buildService(GPSLoggerService.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses nanoTime, which is monotonic and unaffected by clock changes.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            // Idling runs posted main-looper work, such as handler callbacks, that the condition
            // may depend on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A packet with the given prefix that reached the UDP stand-in; packets come in any order. */
    public static String packet(String prefix) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String text : udp.received) {
                // remove consumes the packet, so a second call with the same prefix finds a later
                // one; it returns true only when this call took the packet out.
                if (text.startsWith(prefix) && udp.received.remove(text)) {
                    return text;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no packet " + prefix + " in " + udp.received);
    }

    private Host() {
    }
}
