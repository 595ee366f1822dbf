/*
 * Passes airplane-mode changes to the logger service as numeric commands, but only when the
 * service's log-at-start flag is set. On each broadcast it reads the current airplane setting and
 * does not trust the intent, then sends one command for on and another for off.
 */
package cz.solledor.gpstrack.util.receiver;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import cz.solledor.gpstrack.logger.GPSLoggerService;

public class AirplainModeReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = AirplainModeReceiver.class.getName();

    @SuppressWarnings("deprecation")
    private boolean isAirplaneModeOn(Context context) {
        // Up to API 16 the flag lives in Settings.System; later versions read Settings.Global.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN ? isAirplaneModeOnLegacy(context) : isAirplaneModeOnGlobal(context);
    }

    private boolean isAirplaneModeOnLegacy(Context context) {
        // A missing setting defaults to 0 and counts as off; the global variant does the same.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isAirplaneModeOnGlobal(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When log-at-start is off, every broadcast is ignored.
        if (GPSLoggerService.isLogAtStart()) {
            String action = intent.getAction();

            if (action != null && action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
                Log.d(AirplainModeReceiver.LOG_TAG, "Received ACTION_AIRPLANE_MODE_CHANGED");

                if (isAirplaneModeOn(context)) {
                    // airplane mode switched on
                    GPSLoggerService.sendCommand(context, 6);
                } else {
                    // airplane mode switched off
                    GPSLoggerService.sendCommand(context, 7);
                }
            }
        }
    }
}
