/*
 * Runs as a sticky started service. onCreate wires up a main-looper handler, the location and
 * telephony listeners, the location store, the packet sender and the push-request receiver, then
 * reports install and power-on. onStartCommand either starts logging or sends one command packet.
 * While logging, each fix adds to the running distance and time, is stored with its cell and is
 * broadcast as text, and a self-rescheduling send cycle batches pending locations into fix
 * reports. Sender replies reach handleMessage on the same handler, where an ACK counter releases
 * that report's stored locations and lets the sender's queue move on.
 */
package cz.solledor.gpstrack.logger;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.report.Prefs;
import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.PacketCounter;
import cz.solledor.gpstrack.protocol.messages.AllReportPacket;
import cz.solledor.gpstrack.protocol.messages.BatteryLocationPacket;
import cz.solledor.gpstrack.protocol.messages.FixReportPacket;
import cz.solledor.gpstrack.protocol.messages.GtronReport;
import cz.solledor.gpstrack.protocol.messages.GtstcReport;
import cz.solledor.gpstrack.protocol.messages.GtverReport;
import cz.solledor.gpstrack.protocol.messages.InstallPacket;
import cz.solledor.gpstrack.protocol.messages.LocationPacket;
import cz.solledor.gpstrack.protocol.messages.PowerOffAlarmPacket;
import cz.solledor.gpstrack.protocol.messages.PowerOnAlarmPacket;
import cz.solledor.gpstrack.protocol.messages.RelayOffPacket;
import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.protocol.packet.ack.AckPacket;
import cz.solledor.gpstrack.sender.PacketSender;
import cz.solledor.gpstrack.store.LocationStore;
import cz.solledor.gpstrack.telephony.PhoneStateMonitor;
import cz.solledor.gpstrack.util.DeviceInfo;

/**
 * Logs fixes with their cell, reports them and the device's events to the tracking server, and
 * answers the server's push requests. Commands come as an int extra of the start intent.
 */
public class GPSLoggerService extends Service implements LocationListener, Handler.Callback {

    /**
     * Also used as the name of the watchdog Timer's thread.
     */
    public static final String logTag = GPSLoggerService.class.getSimpleName();

    /**
     * The server acknowledges a packet with its counter as the packet carried it: +SACK:00A1$
     */
    private static final Pattern ACK = Pattern.compile("\\+SACK:([0-9A-Fa-f]+)\\$");

    /**
     * The last fix received, or null; the watchdog clears it to force a new one.
     */
    Location lastLocation;
    /**
     * Distance in metres within which the last logged position may stand for the last fix.
     */
    float radiusLimit;
    /**
     * A fix older than this, in ms, means that the GPS stopped delivering.
     */
    long heartbeatPeriod = 15 * 60 * 1000;
    /**
     * 0 not logging, 1 fixes arrive, 2 the GPS failed to deliver.
     */
    int state = 0;

    /**
     * Guards startLogging so that repeated start commands never register updates, timers or send
     * cycles twice. Only onDestroy clears it.
     */
    private boolean logging = false;
    /**
     * Metres, summed from fix-to-fix distances, with each step rounded.
     */
    private long totalDistance = 0;
    /**
     * Seconds between consecutive fix timestamps, truncated per step. Both totals live only as
     * long as this service instance.
     */
    private long totalTime = 0;
    /**
     * A single main-looper handler both runs sendCycle and receives PacketSender replies through
     * handleMessage.
     */
    private Handler handler;
    private LocationManager locationManager;
    private TelephonyManager telephonyManager;
    private final PhoneStateMonitor phoneStateMonitor = new PhoneStateMonitor();
    private LocationStore locationStore;
    private PacketSender packetSender;
    /**
     * Created in startLogging and cancelled in onDestroy, so it stays null until logging starts.
     */
    private Timer watchdog;
    /**
     * The locations of each fix report sent and not yet acknowledged, by the report's counter.
     */
    private final SparseArray<List<LocationRecord>> sentLocations = new SparseArray<>();

    /**
     * Reposts itself after each run every send_after seconds. The default of 900 gives 15 minutes,
     * and onDestroy removes the pending post.
     */
    private final Runnable sendCycle = new Runnable() {
        @Override
        public void run() {
            sendPendingLocations();
            // Posted after sending, so the delay counts from the end of this run, and a changed
            // send_after takes effect from the next post.
            handler.postDelayed(this, Prefs.getInt("send_after", 900) * 1000L);
        }
    };

    /**
     * A broadcast without the extra yields 0, which answerRequest ignores.
     */
    private final BroadcastReceiver requestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            answerRequest(intent.getIntExtra("action.gcm.request", 0));
        }
    };

    /**
     * The intent carries no command extra, so onStartCommand reads 0 and starts logging.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, GPSLoggerService.class));
    }

    public static void sendCommand(Context context, int command) {
        // The action-only intent is made explicit to this app through setPackage, which the
        // platform requires when starting a service.
        Intent intent = new Intent("gpstrack.intent.action.GPSLoggerService");
        intent.putExtra("cz.solledor.gpstrack.extra.COMMAND", command);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Time between fixes in ms: precisions 1 to 4, anything else the custom setting.
     */
    public static long intervalForPrecision(int precision) {
        switch (precision) {
            case 1:
                return 5 * 1000L;
            case 2:
                return 15 * 1000L;
            case 3:
                return 60 * 1000L;
            case 4:
                return 5 * 60 * 1000L;
            default:
                // The custom setting is in seconds, so the default of 15 gives 15000 ms.
                return Prefs.getLong("custom_precision_time", 15L) * 1000L;
        }
    }

    /**
     * Distance between fixes in metres: precisions 1 to 4, anything else the custom setting.
     */
    public static float distanceForPrecision(int precision) {
        switch (precision) {
            case 1:
                return 10;
            case 2:
                return 50;
            case 3:
                return 100;
            case 4:
                return 500;
            default:
                // The custom distance is read directly in metres, with a default of 200.
                return Prefs.getFloat("custom_precision_distance", 200F);
        }
    }

    /**
     * Battery saving (4) uses the network provider, the others GPS.
     */
    private static String providerForPrecision(int precision) {
        return precision == 4 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    /**
     * True while any location provider is enabled (DeviceInfo.getProviderState).
     */
    public static boolean isActive(int providerState) {
        return providerState != 0;
    }

    public static boolean isLogAtStart() {
        // Off unless the preference has been set.
        return Prefs.getBoolean("log_at_start", false);
    }

    boolean isLogging() {
        return logging;
    }

    boolean checkPlayServices() {
        // Only checks that the Play services package is installed, not its version or whether it
        // is enabled.
        try {
            getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private String imei() {
        // Read from Prefs for every packet, so a newly stored IMEI applies at once.
        return Prefs.getString("cz.solledor.gpstrack.IMEI", "");
    }

    private void send(Packet packet) {
        packetSender.sendPacket(packet);
    }

    /**
     * The serving cell, while the operator and the cell are known.
     */
    private CellInfo currentCell() {
        String operator = telephonyManager.getNetworkOperator();
        // The monitor's -1 marks an unknown location area; the cell id is not checked.
        if (operator == null || operator.length() < 5 || phoneStateMonitor.getLocationAreaCode() == -1) {
            return null;
        }
        // The operator string is MCC followed by MNC, so 23003 splits into 230 and 3. parseInt
        // needs the string to be all digits.
        return new CellInfo(Integer.parseInt(operator.substring(0, 3)), Integer.parseInt(operator.substring(3)),
            phoneStateMonitor.getLocationAreaCode(), phoneStateMonitor.getCellId());
    }

    private LocationRecord toRecord(Location location) {
        // The cell is taken when the record is built, not when the fix was made.
        LocationRecord record = new LocationRecord(location);
        record.setCellInfo(currentCell());
        return record;
    }

    /**
     * The platform's last known position for the stored precision, or null.
     */
    LocationRecord getCurrentLocation() {
        // Follows the stored accuracy, default 2, so precision 4 reads the network provider's
        // cached fix. That cached fix may be old, yet toRecord attaches the cell serving now.
        Location location = locationManager.getLastKnownLocation(providerForPrecision(Prefs.getInt("accuracy", 2)));
        return location != null ? toRecord(location) : null;
    }

    private void requestUpdates() {
        // Provider, interval and distance all follow one setting: the default 2 asks GPS for
        // updates at least 15 s and 50 m apart, delivered on the main looper.
        int accuracy = Prefs.getInt("accuracy", 2);
        locationManager.requestLocationUpdates(providerForPrecision(accuracy), intervalForPrecision(accuracy),
            distanceForPrecision(accuracy), this, Looper.getMainLooper());
    }

    void resumeLogging() {
        // The existing registration is removed first, so updates re-register cleanly with the
        // current accuracy setting.
        locationManager.removeUpdates(this);
        requestUpdates();
    }

    private void startLogging() {
        if (logging) {
            return;
        }
        logging = true;
        // The radius follows the fix distance of the current precision, for example 50 m at the
        // default.
        radiusLimit = distanceForPrecision(Prefs.getInt("accuracy", 2));
        requestUpdates();
        watchdog = new Timer(logTag);
        // First runs after one minute and then every minute, on the Timer's own thread.
        watchdog.schedule(new LocationWatchdogTask(this), 60 * 1000L, 60 * 1000L);
        // The first batch goes out one send_after period after start, not immediately.
        handler.postDelayed(sendCycle, Prefs.getInt("send_after", 900) * 1000L);
        // An immediate location packet is built from the cached position and is skipped when no
        // provider has one.
        LocationRecord current = getCurrentLocation();
        if (current != null) {
            send(new LocationPacket(imei(), current));
        }
    }

    /**
     * Up to 15 pending locations go out as one fix report.
     */
    private void sendPendingLocations() {
        List<LocationRecord> locations = locationStore.getPendingLocations();
        if (locations.isEmpty()) {
            return;
        }
        FixReportPacket packet = new FixReportPacket(new DeviceInfo(this));
        for (LocationRecord location : locations) {
            packet.addLocation(location);
        }
        // The counter set here is the same value that handleMessage later parses from the server's
        // ACK.
        packet.setCounter(PacketCounter.nextCounter(this));
        // The entry is recorded before sending, so it already exists whenever the ACK is handled.
        sentLocations.put(packet.getCounter(), locations);
        send(packet);
    }

    private void answerRequest(int request) {
        DeviceInfo deviceInfo = new DeviceInfo(this);
        // Each known request is first acknowledged with its own code and then answered with a
        // report. Any other code, including the default 0, sends nothing.
        if (request == 2) {
            send(new AckPacket(imei(), (short) 2, ""));
            // The report carries the running distance in metres and time in seconds accumulated by
            // this service instance.
            send(new AllReportPacket(deviceInfo, deviceInfo.getModel(10, true), totalDistance, totalTime));
        } else if (request == 8) {
            send(new AckPacket(imei(), (short) 8, ""));
            send(new GtverReport(deviceInfo));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix after start, or after the watchdog has cleared lastLocation, adds nothing
        // to the totals.
        if (lastLocation != null) {
            totalDistance += Math.round(lastLocation.distanceTo(location));
            // Fix times are in milliseconds and each step truncates, so 14900 ms adds 14 s.
            totalTime += (location.getTime() - lastLocation.getTime()) / 1000L;
        }
        lastLocation = location;
        // Marks fixes as arriving again, replacing a failed state of 2.
        state = 1;
        LocationRecord record = toRecord(location);
        // Stored before the broadcast; the send cycle later reads stored records as pending
        // locations.
        locationStore.insert(record);
        String text = record.describe(this);
        // The same text is saved under one key and broadcast under that key, so readers of either
        // source see identical values.
        Prefs.setString("last_location_of", text);
        Intent intent = new Intent("gpstrack.intent.action.LastLocation");
        intent.putExtra("last_location_of", text);
        sendBroadcast(intent);
    }

    /**
     * A reply of UdpSendThread: an ACK marks the locations of that report done and lets the
     * sender go on with the buffered packets.
     */
    @Override
    public boolean handleMessage(Message message) {
        // Returning false leaves other message codes to the Handler's default handling.
        if (message.what != 1000) {
            return false;
        }
        // A missing response reads as empty, fails to match and is logged as a warning.
        Matcher matcher = ACK.matcher(message.getData().getString("response", ""));
        if (matcher.find()) {
            // The counter is hexadecimal, so 00A1 becomes 161, the key used in sentLocations.
            int counter = Integer.parseInt(matcher.group(1), 16);
            List<LocationRecord> locations = sentLocations.get(counter);
            // An unknown counter, for example from a packet without locations or a repeated ACK,
            // skips the store but still advances the sender.
            if (locations != null) {
                sentLocations.remove(counter);
                locationStore.markDone(locations);
            }
            packetSender.onAcknowledged(counter);
        } else {
            Log.w(logTag, "Not an ACK: " + message.getData().getString("response"));
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This service is the handler's callback, so replies that PacketSender posts reach
        // handleMessage on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // These events keep the monitor's location area and cell id current for currentCell.
        telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_CELL_LOCATION
            | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_SERVICE_STATE
            | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
        locationStore = new LocationStore(this);
        packetSender = new PacketSender(this, handler);
        registerReceiver(requestReceiver, new IntentFilter("action.gcm.request"));
        // The flag is set before the send and the send's outcome is not checked, so the install
        // packet goes out only once for the stored preferences.
        if (!Prefs.getBoolean("install_reported", false)) {
            Prefs.setBoolean("install_reported", true);
            send(new InstallPacket(imei()));
        }
        // Sent on every service creation, including each restart of the sticky service.
        send(new PowerOnAlarmPacket(imei()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a restart of a sticky service delivers, counts as command 0 and
        // resumes logging.
        int command = intent != null ? intent.getIntExtra("cz.solledor.gpstrack.extra.COMMAND", 0) : 0;
        // The cached position is read only for non-zero commands, because starting to log doesn't
        // use it.
        LocationRecord current = command != 0 ? getCurrentLocation() : null;
        switch (command) {
            case 0:
                startLogging();
                break;
            case 1:
                send(new PowerOffAlarmPacket(imei()));
                // The power-off packet is handed to the sender before the service stops and
                // onDestroy runs.
                stopSelf();
                break;
            case 3:
                if (current != null) {
                    send(new BatteryLocationPacket(imei(), current, new DeviceInfo(this).getBatteryLevel()));
                }
                break;
            case 6:
                if (current != null) {
                    send(new RelayOffPacket(imei(), current));
                }
                break;
            case 7:
                if (current != null) {
                    send(new GtronReport(imei(), current));
                }
                break;
            case 8:
                if (current != null) {
                    send(new GtstcReport(imei(), current));
                }
                // Stops after this command whether or not a position was known.
                stopSelf();
                break;
            default:
                Log.w(logTag, "Unknown command " + command);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made in onCreate and startLogging; the watchdog is null if
        // logging never started.
        handler.removeCallbacks(sendCycle);
        if (watchdog != null) {
            watchdog.cancel();
        }
        locationManager.removeUpdates(this);
        telephonyManager.listen(phoneStateMonitor, PhoneStateListener.LISTEN_NONE);
        unregisterReceiver(requestReceiver);
        logging = false;
        state = 0;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound.
        return null;
    }
}
