/*
 * Robolectric tests of the crash path. Each test throws an uncaught exception on a fresh thread
 * and then looks for the report, either in the folder where the HTTPS tracker server keeps reports
 * or on emulated external storage. setUp starts the shared servers and mounts external storage so
 * that the fallback location is writable.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import cz.solledor.gpstrack.Host;
import tracker.HttpsTrackerServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Before
    public void setUp() throws Exception {
        Host.startServers();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void crash(String message) throws InterruptedException {
        // Throwing on a separate thread leaves the exception uncaught, so the default handler
        // runs, and join waits for that handler to finish.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    /**
     * Searches recursively and returns the first file text containing the message, or null. A
     * missing folder lists as null and yields nothing.
     */
    private static String kept(File folder, String message) throws Exception {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String text = file.isDirectory() ? kept(file, message) : new String(Files.readAllBytes(file.toPath()));
            if (text != null && text.contains(message)) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void uncaughtExceptionIsPostedAndKeptByTheServer() throws Exception {
        crash("posted crash");
        String report = kept(Host.REPORTS, "posted crash");
        assertTrue(report, report.contains("exception_type=java.lang.IllegalStateException: posted crash"));
        // A report that was posted must not also leave a local copy.
        assertEquals(null, kept(Environment.getExternalStorageDirectory(), "posted crash"));
    }

    @Test
    public void withTheServerDownTheReportIsWrittenToExternalStorage() throws Exception {
        Host.https.close();
        try {
            crash("unsent crash");
        } finally {
            // Recreated in finally, so later tests find the server again even if the crash step
            // throws.
            Host.https = new HttpsTrackerServer(443, Host.REPORTS, "tracker.example", Host.udp.getPort());
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "cz.solledor.gpstrack");
        String report = kept(folder, "unsent crash");
        assertTrue(Arrays.toString(folder.list()), report != null && report.startsWith("Error Report collected on : "));
        assertTrue(report, report.contains("Package: cz.solledor.gpstrack\n"));
    }
}
