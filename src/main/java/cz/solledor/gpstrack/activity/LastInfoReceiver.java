/*
 * Receives the two broadcasts that MainActivity registers for, and copies their extras into that
 * activity's info fragment. It also refreshes the unsent count from the activity's location store
 * after each broadcast.
 */
package cz.solledor.gpstrack.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.fragment.MainFragmentInfo;

class LastInfoReceiver extends BroadcastReceiver {

    final MainActivity activity;

    LastInfoReceiver(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(MainActivity.TAG, "RECEIVE BROADCAST");
        Bundle bundle = intent.getExtras();
        try {
            // refresh fragment with received values (refreshed when live)
            MainFragmentInfo infoFragment = (MainFragmentInfo) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main_info);

            // The last location arrives as a string extra and the last report as an int extra; any
            // other action only refreshes the unsent count.
            if (intent.getAction().equals("gpstrack.intent.action.LastLocation")) {
                infoFragment.setLocation(bundle.getString("last_location_of"));
            } else if (intent.getAction().equals("gpstrack.intent.action.LastInfoReport")) {
                infoFragment.setLastInfo(bundle.getInt("last_info_report_of"));
            }
            infoFragment.setUnsentCount(activity.getUnsentCount());
        }
        catch (Exception e) {
            // Failures such as null extras, a null action or a missing fragment are only printed,
            // and the receiver returns without updating anything.
            e.printStackTrace();
        }
    }
}
