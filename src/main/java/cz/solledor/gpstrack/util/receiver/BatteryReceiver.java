/*
 * Sends command 3 to the logger service on a low-battery broadcast, and only when log-at-start is
 * set.
 */
package cz.solledor.gpstrack.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.solledor.gpstrack.logger.GPSLoggerService;

public class BatteryReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = BatteryReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GPSLoggerService.isLogAtStart()) {
            String action = intent.getAction();

            // A null action is rejected before equals is called, and other battery actions are
            // ignored.
            if (action != null && action.equals(Intent.ACTION_BATTERY_LOW)) {
                Log.d(BatteryReceiver.LOG_TAG, "Received ACTION_BATTERY_LOW");

                GPSLoggerService.sendCommand(context, 3);
            }
        }
    }
}
