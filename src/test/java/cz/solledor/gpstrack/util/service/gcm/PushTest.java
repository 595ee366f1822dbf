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
        Robolectric.buildService(GcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
            .create().startCommand(0, 1);
        Intent register = shadowOf(app()).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), register.getComponent().getClassName());

        Robolectric.buildService(GcmRegistrationIntentService.class, register).create().get().onHandleIntent(register);

        String token = GcmRegistrationIntentService.getRegistrationId(app());
        assertTrue(token, token.endsWith(":482057134521:GCM"));
    }

    @Test
    public void versionRequestIsAnsweredWithAckAndVersion() throws Exception {
        GPSLoggerService.startService(app());
        Host.startedLogger();
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "482057134521").putExtra("request", "8");

        Robolectric.buildService(GcmListenerService.class, message).create().startCommand(0, 1);

        String ack = Host.packet("+ACK:GTRTO");
        assertTrue(ack, ack.startsWith("+ACK:GTRTO,F10101," + Host.IMEI + ",,VER,,"));
        String version = Host.packet("+RESP:GTVER");
        assertTrue(version, version.contains(",,robolectri,01.0,0023,"));
    }
}
