/*
 * Main screen that shows the logging status in an info fragment. While the activity is in the
 * foreground, a LastInfoReceiver is registered and writes broadcast values into that fragment. On
 * resume, the same fields are filled from the values kept in Prefs under the same keys, along with
 * the row count of the LocationStore. onCreate either starts the logger service or sends it
 * command 8, depending on the log_at_start preference. Results for request code 9000 set the
 * fragment's connection texts.
 */
package cz.solledor.gpstrack.activity;

import app.ui.base.PermissionAware;
import app.report.Prefs;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.store.LocationStore;
import cz.solledor.gpstrack.fragment.MainFragmentInfo;
import cz.solledor.gpstrack.logger.GPSLoggerService;
import cz.solledor.gpstrack.util.DeviceInfo;

/**
 * Main screen with the info fragment
 *
 */
public class MainActivity extends PermissionAware {

    /**
     * Used for logging
     */
    static final String TAG = MainActivity.class.getName();
    // registered receiver
    private IntentFilter filter = null;
    /**
     * A single receiver instance is created with the activity, so register and unregister always
     * act on the same object.
     */
    private final BroadcastReceiver receiver = new LastInfoReceiver(this);
    private LocationStore locationStore;

    /**
     * Start receiver for list of registered filters
     */
    private void startListening() {
        // A non-null filter marks the receiver as registered, so the calls from both onCreate and
        // onResume register it only once.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction("gpstrack.intent.action.LastLocation");
            filter.addAction("gpstrack.intent.action.LastInfoReport");
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Read by LastInfoReceiver. The store is set only in onCreate, after the receiver is already
     * registered.
     */
    final long getUnsentCount() {
        return locationStore.count();
    }

    private void stopListening() {
        try {
            // The filter is cleared before unregistering, so startListening can register again
            // even if unregisterReceiver throws. It does throw when onDestroy runs after onPause
            // has already unregistered, and that exception is caught and printed.
            filter = null;
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // The fragment is looked up before the switch, but only the 9000 branch uses it.
        MainFragmentInfo infoFragment = (MainFragmentInfo) getSupportFragmentManager().findFragmentById(R.id.fragment_main_info);
        switch (requestCode) {
            case 9000:
                // Any result other than RESULT_OK, including a cancel, is shown as disconnected
                // with no resolution.
                switch (responseCode) {
                    case RESULT_OK:
                        Log.d(TAG, getString(R.string.resolved));
                        infoFragment.setConnectionTexts(R.string.connected, R.string.resolved);
                        break;
                    default:
                        Log.d(TAG, getString(R.string.no_resolution));
                        infoFragment.setConnectionTexts(R.string.disconnected, R.string.no_resolution);
                        break;
                }
                break;
            default:
                Log.d(TAG, getString(R.string.unknown_activity_request_code, requestCode));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startListening();

        locationStore = new LocationStore(this);

        // log automaticaly when some setting is set
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With log_at_start unset, which defaults to false, the service is not started but is
        // still sent command 8.
        if (prefs.getBoolean("log_at_start", false)) {
            GPSLoggerService.startService(this);
        }
        else {
            GPSLoggerService.sendCommand(this, 8);
        }
    }

    @Override
    protected void onDestroy() {
        stopListening();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Broadcasts sent while the screen is paused are not received; onResume reads the stored
        // values from Prefs instead.
        stopListening();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startListening();

        // show the last stored location and report (or default)
        MainFragmentInfo infoFragment = (MainFragmentInfo) getSupportFragmentManager().findFragmentById(R.id.fragment_main_info);
        // An empty location and a report of 0 are shown when nothing has been stored yet.
        infoFragment.setLocation(Prefs.getString("last_location_of", ""));
        infoFragment.setLastInfo(Prefs.getInt("last_info_report_of", 0));
        infoFragment.setUnsentCount(getUnsentCount());

        // The version label is rebuilt on every resume from the fixed prefix string and the
        // package version name.
        String version = (new DeviceInfo(this)).getVersionName();
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.frag_main_version) + version);
    }
}
