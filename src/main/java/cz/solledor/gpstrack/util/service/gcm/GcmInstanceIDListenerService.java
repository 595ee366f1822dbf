/*
 * When the instance ID token is refreshed, starts the registration service to fetch the new token
 * and store it.
 */
package cz.solledor.gpstrack.util.service.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        startService(intent);
    }
}
