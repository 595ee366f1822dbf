/*
 * Checks that system broadcasts reach the logger through the receivers the manifest declares. Each
 * event becomes a start of GPSLoggerService with a command extra. Receivers are created and called
 * directly rather than through real delivery, and the started-service queue shows what each one
 * did. Forwarding depends on log_at_start. setUp stores a current last known GPS location so that
 * packets carrying a position have one.
 */
package cz.solledor.gpstrack.util.receiver;

import static cz.solledor.gpstrack.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.logger.GPSLoggerService;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    @Before
    public void setUp() throws Exception {
        Host.configured();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The system's broadcast, delivered to each receiver that the manifest declares for it. */
    private static Intent broadcast(Intent intent) throws Exception {
        for (ResolveInfo receiver : app().getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each declared receiver needs a no-argument constructor reachable by reflection. The
            // result is null when no receiver started a service.
            Class<?> type = Class.forName(receiver.activityInfo.name);
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app(), intent);
        }
        return shadowOf(app()).getNextStartedService();
    }

    private static void airplaneMode(int on) {
        Settings.Global.putInt(app().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
    }

    @Test
    public void eachEventReachesTheLoggerWhichSendsItsPacket() throws Exception {
        Prefs.setBoolean("log_at_start", true);
        // A replace of this app's package and MY_PACKAGE_REPLACED must each start the logger. The
        // first intent is then used to build and start the service, which sends GTBTC.
        Intent replaced = broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:cz.solledor.gpstrack")));
        assertEquals(GPSLoggerService.class.getName(), replaced.getComponent().getClassName());
        Intent ownUpdate = broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(GPSLoggerService.class.getName(), ownUpdate.getComponent().getClassName());
        GPSLoggerService service = Robolectric.buildService(GPSLoggerService.class, replaced).create().startCommand(0, 1).get();
        Host.packet("+RESP:GTBTC");

        // With airplane mode on, battery low, the airplane change and shutdown must map to
        // commands 3, 6 and 1. Each command is fed to onStartCommand and answered by its packet,
        // with shutdown last.
        airplaneMode(1);
        Object[][] events = {
            {new Intent(Intent.ACTION_BATTERY_LOW), 3, "+RESP:GTBPL"},
            {new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED), 6, "+RESP:GTROF"},
            {new Intent(Intent.ACTION_SHUTDOWN), 1, "+RESP:GTPFA"}};
        for (Object[] event : events) {
            Intent command = broadcast((Intent) event[0]);
            assertEquals((String) event[2], event[1], command.getIntExtra("cz.solledor.gpstrack.extra.COMMAND", 0));
            service.onStartCommand(command, 0, 2);
            Host.packet((String) event[2]);
        }
        // With airplane mode off, the same broadcast must carry command 7 instead of 6.
        airplaneMode(0);
        Intent command = broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(7, command.getIntExtra("cz.solledor.gpstrack.extra.COMMAND", 0));
        // A replace of another app's package must start nothing.
        assertNull("another app's update", broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:other.app"))));
    }

    @Test
    public void nothingReachesTheLoggerWhenLogAtStartIsOff() throws Exception {
        // With log_at_start off, none of these events, nor a replace of this app's own package,
        // may start a service.
        Prefs.setBoolean("log_at_start", false);
        String[] actions = {Intent.ACTION_BATTERY_LOW, Intent.ACTION_AIRPLANE_MODE_CHANGED, Intent.ACTION_SHUTDOWN};
        for (String action : actions) {
            assertNull(action, broadcast(new Intent(action)));
        }
        assertNull(broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:cz.solledor.gpstrack"))));
    }
}
