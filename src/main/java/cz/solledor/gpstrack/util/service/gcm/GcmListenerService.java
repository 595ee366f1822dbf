/*
 * Takes incoming cloud messages with a non-empty payload, logs them and hands the payload to a
 * background task.
 */
package cz.solledor.gpstrack.util.service.gcm;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

public class GcmListenerService extends com.google.android.gms.gcm.GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // Null or empty payloads are dropped without starting a task.
        if (data != null && !data.isEmpty()) {
            Log.i("GCM", "Completed work @ " + SystemClock.elapsedRealtime());
            Log.i("GCM", "Received: " + data.toString());

            new GcmRequestTask(this, this, data).execute();
        }
    }
}
