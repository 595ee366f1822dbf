package cz.solledor.gpstrack.util.service.gcm;

import static cz.solledor.gpstrack.Host.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.logger.GPSLoggerService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Before
    public void setUp() throws Exception {
        Host.configured();
    }

    @Test
    public void registrationStoresTheTokenAndARefreshStoresItAgain() {
        // Robolectric only records the service that the listener starts, so the test fetches that
        // intent and checks it here.
        Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
            .create().startCommand(0, 1);
        Intent register = shadowOf(app()).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), register.getComponent().getClassName());

        // The recorded intent is never run, so the test calls its handler directly.
        Robolectric.buildService(GcmRegistrationIntentService.class, register).create().get().onHandleIntent(register);

        String token = GcmRegistrationIntentService.getRegistrationId(app());
        assertTrue(token, token.endsWith(":482057134521:GCM"));
    }

    @Test
    public void stateAndVersionRequestsAreAnsweredWithTheirAck() throws Exception {
        GPSLoggerService.startService(app());
        Host.startedLogger();
        String head = ",F10101," + Host.IMEI + ",,";
        // Each row holds the request code sent, the command word expected in the acknowledgement,
        // and the full answer expected after it.
        String[][] requests = {{"2", "READ", "+RESP:GTALL" + head + "robolectri,"},
            {"8", "VER", "+RESP:GTVER" + head + "robolectri,01.0,0023,"}};
        for (String[] request : requests) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", "482057134521").putExtra("request", request[0]);

            Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);

            Host.packet("+ACK:GTRTO" + head + request[1] + ",,");
            Host.packet(request[2]);
        }
    }
}
