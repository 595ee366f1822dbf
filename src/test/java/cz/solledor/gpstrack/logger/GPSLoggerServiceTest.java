/*
 * Exercises GPSLoggerService end to end against the host's servers. A simulated location must be
 * stored, shown and broadcast, then reported together with its cell. It must leave LocationStore
 * once the server acknowledges the report. Other tests send numbered commands and check the packet
 * each one produces. One buffers an unanswered packet and replays it after a later
 * acknowledgement, and one runs the location watchdog against an old location. Each test starts
 * from the host configuration with both location permissions granted, and startLogging expects the
 * two start-up packets first.
 */
package cz.solledor.gpstrack.logger;

import static cz.solledor.gpstrack.Host.app;
import static cz.solledor.gpstrack.Host.packet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.store.LocationStore;
import cz.solledor.gpstrack.store.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class GPSLoggerServiceTest {
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        Host.configured();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Builds a GPS location with 5 m accuracy. Callers pass the current time, except where an old
     * location is wanted.
     */
    private static Location fix(double lat, double lng, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setTime(time);
        return location;
    }

    /**
     * Starting the service must be followed by a GTINS packet and then a GTPNA packet at the
     * server, in that order, before a test expects anything else.
     */
    private GPSLoggerService startLogging() throws Exception {
        GPSLoggerService.startService(app());
        GPSLoggerService service = Host.startedLogger();
        packet("+RESP:GTINS");
        packet("+RESP:GTPNA");
        return service;
    }

    @Test
    public void fixIsStoredShownAndReportedWithItsCellUntilAcknowledged() throws Exception {
        Prefs.setInt("ABUFFER_POSITION_location", 40000); // record ids beyond a short's range
        GPSLoggerService service = startLogging();
        LocationStore store = new LocationStore(app());
        // Counts pending records first, since earlier steps may already have stored some; exactly
        // one more must appear after the simulated location.
        long pending = store.count();
        shadowOf(locationManager).simulateLocation(fix(50.087451, 14.420671, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(pending + 1, store.count());
        String shown = Prefs.getString("last_location_of", "");
        assertTrue(shown, shown.endsWith("50.087451, 14.420671"));
        // The last broadcast sent must carry the same text that was written to Prefs.
        Intent broadcast = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
        assertEquals("gpstrack.intent.action.LastLocation", broadcast.getAction());
        assertEquals(shown, broadcast.getStringExtra("last_location_of"));

        // Advancing the main looper by 900 seconds lets the periodic report go out. The report
        // lists longitude before latitude and the cell as four four-digit fields. Once it is
        // acknowledged, the store must drain to zero and last_info_report_of must be set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(900));
        String report = packet("+RESP:GTFRI");
        assertTrue(report, report.contains(",14.420671,50.087451,") && report.contains(",0230,0001,1234,5678,"));
        Host.waitFor("locations marked done", () -> store.count() == 0);
        assertTrue(Prefs.getInt("last_info_report_of", 0) > 0);
        service.onDestroy();
    }

    @Test
    public void fixOnACdmaNetworkIsStoredWithoutACell() throws Exception {
        // A CDMA cell location gives no cell to record, so the newest pending record must hold
        // null cell info.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
        startLogging();
        shadowOf(locationManager).simulateLocation(fix(50, 14, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        List<LocationRecord> stored = new LocationStore(app()).getPendingLocations();
        assertNull(stored.get(stored.size() - 1).getCellInfo());
    }

    @Test
    public void eachCommandSendsItsPacket() throws Exception {
        // A last known location is set before start so that packets needing a position have one.
        // GTBTC follows the two start-up packets.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(50, 14, System.currentTimeMillis()));
        GPSLoggerService service = startLogging();
        packet("+RESP:GTBTC");
        // Each pair maps a command number to the packet header the server must receive. The intent
        // queued by sendCommand is handed to onStartCommand by hand. Command 1 comes last because
        // afterwards the service must have stopped itself.
        String[][] commands = {{"3", "+RESP:GTBPL"}, {"6", "+RESP:GTROF"}, {"7", "+RESP:GTRON"}, {"8", "+RESP:GTSTC"}, {"1", "+RESP:GTPFA"}};
        for (String[] command : commands) {
            GPSLoggerService.sendCommand(app(), Integer.parseInt(command[0]));
            service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
            packet(command[1]);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void unansweredPacketIsBufferedAndReplayedAfterTheNextAck() throws Exception {
        GPSLoggerService service = startLogging();
        // Pointing the port one past the server's leaves command 1 unanswered. The wait expects
        // that packet in MessageStore once the sender's tries are used up.
        int serverPort = Prefs.getInt("setting.server_port", 0);
        Prefs.setInt("setting.server_port", serverPort + 1);
        MessageStore buffer = new MessageStore(app());
        GPSLoggerService.sendCommand(app(), 1);
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 2);
        Host.waitFor("packet buffered after three tries", () -> buffer.count() == 1);

        // With the real port back, command 7 is answered. The buffered packet must then follow as
        // a +BUFF copy, which empties the store.
        Prefs.setInt("setting.server_port", serverPort);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(50, 14, System.currentTimeMillis()));
        GPSLoggerService.sendCommand(app(), 7);
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 3);
        packet("+RESP:GTRON");
        packet("+BUFF:GTPFA");
        Host.waitFor("buffer emptied", () -> buffer.count() == 0);
    }

    @Test
    public void watchdogFailsAStaleGpsAndResumesLogging() throws Exception {
        GPSLoggerService service = startLogging();
        // Installs a package named com.google.android.gms, sets a two-hour-old GPS location and
        // removes the service's updates. The watchdog therefore sees an old location and no
        // listener.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app().getPackageManager()).installPackage(playServices);
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000;
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(50, 14, twoHoursAgo));
        locationManager.removeUpdates(service);

        // Runs the watchdog synchronously. Afterwards the state must be 2, lastLocation must be
        // the old location, and the service must be registered for updates again.
        new LocationWatchdogTask(service).run();

        assertEquals(2, service.state);
        assertEquals(twoHoursAgo, service.lastLocation.getTime());
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().contains(service));
    }
}
