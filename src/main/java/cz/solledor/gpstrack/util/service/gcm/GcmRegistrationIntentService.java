/*
 * Fetches a cloud-messaging registration token for this app's sender ID and stores it in the
 * default shared preferences, where getRegistrationId reads it back. The work runs in
 * onHandleIntent on the IntentService worker thread, so the blocking token call and the
 * synchronous commit stay off the main thread.
 */
package cz.solledor.gpstrack.util.service.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import cz.solledor.gpstrack.R;

public class GcmRegistrationIntentService extends IntentService {
    private static final String LOG_TAG = GcmRegistrationIntentService.class.getName();

    public GcmRegistrationIntentService() {
        super(LOG_TAG);
    }

    public static String getRegistrationId(Context context) {
        // Returns an empty string until a token has been stored.
        return GcmRegistrationIntentService.getPreferences(context).getString("registration_id", "");
    }

    @SuppressLint("CommitPrefEdits")
    private void storeRegistrationId(Context context, String id) {
        SharedPreferences.Editor editor = GcmRegistrationIntentService.getPreferences(context).edit();
        editor.putString("registration_id", id);
        // commit writes synchronously, so the token is saved before the service finishes.
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = null;

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.i(LOG_TAG, "GCM Registration Token received");

            storeRegistrationId(this, token);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Failed to complete token refresh", e);
        }
    }
}
