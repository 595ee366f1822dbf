/*
 * Sends command 1 to the logger service when the device shuts down, but only when the log-at-start
 * flag is set.
 */
package cz.solledor.gpstrack.util.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cz.solledor.gpstrack.logger.GPSLoggerService;

public class ShutdownReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = ShutdownReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GPSLoggerService.isLogAtStart()) {
            String action = intent.getAction();

            Log.i(LOG_TAG, action);

            // Accepts both the standard shutdown action and the QUICKBOOT_POWEROFF action string;
            // any other action is only logged.
            if (action != null && (action.equals(Intent.ACTION_SHUTDOWN) || action.equals("android.intent.action.QUICKBOOT_POWEROFF"))) {
                Log.d(LOG_TAG, "Received ACTION_SHUTDOWN or QUICKBOOT_POWEROFF");
                GPSLoggerService.sendCommand(context, 1);
            }
        }
    }
}
