/*
 * Runs the configuration step against the test servers the host starts. A tap on Configure fetches
 * settings for the stored IMEI in the background. On success it stores the server address, port,
 * PIN and the configured flag in Prefs. setUp starts the servers and turns log_at_start off before
 * each test, so no logger runs alongside. The helper blocks until the button is enabled again,
 * which marks the end of the background work.
 */
package cz.solledor.gpstrack.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.report.Prefs;
import app.report.ResponseParser;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.activity.SettingActivity;
import cz.solledor.gpstrack.util.CarsServerConfig;

@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {
    @Before
    public void setUp() throws Exception {
        Host.startServers();
        Prefs.setBoolean("log_at_start", false);
    }

    /** Taps Configure and waits until the button comes back; returns the state line. */
    private static TextView configure(String imei) throws Exception {
        Prefs.setString("cz.solledor.gpstrack.IMEI", imei);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_configure).performClick();
        // Checked straight after the click: the button stays disabled while the fetch runs and is
        // re-enabled when it ends. The wait on the next line polls for that re-enabling.
        assertFalse(activity.findViewById(R.id.btn_configure).isEnabled());
        Host.waitFor("configuration", () -> activity.findViewById(R.id.btn_configure).isEnabled());
        return activity.findViewById(R.id.state);
    }

    @Test
    public void knownImeiIsConfiguredForTheTrackingServer() throws Exception {
        // A known IMEI must store the tracking host, the port of the host's UDP server and the
        // PIN. The state line must show in green.
        TextView state = configure(Host.IMEI);
        assertEquals("Configured", state.getText().toString());
        assertEquals(Color.GREEN, state.getCurrentTextColor());
        assertTrue(Prefs.getBoolean("configured", false));
        assertEquals("tracker.example", Prefs.getString("setting.server_ip", ""));
        assertEquals(Host.udp.getPort(), (int) Prefs.getInt("setting.server_port", 0));
        assertEquals("7391", Prefs.getString("setting.pin", ""));
    }

    @Test
    public void unknownImeiOrAnHtmlReplyShowsTheError() throws Exception {
        // A well-formed but unknown IMEI and an empty IMEI must both end in the red failure text,
        // with no server address stored. The IMEI labels each assertion so the failing case is
        // named.
        for (String imei : new String[] {"490154203237518", ""}) {
            TextView state = configure(imei);
            assertEquals(imei, "Configuration failed", state.getText().toString());
            assertEquals(Color.RED, state.getCurrentTextColor());
            assertFalse(Prefs.getBoolean("configured", false));
            assertEquals("", Prefs.getString("setting.server_ip", ""));
        }
    }

    @Test
    public void successWithABadPortLeavesTheTrackerUnconfigured() {
        Prefs.setString("cz.solledor.gpstrack.IMEI", "490154203237519");
        // fetchConfiguration is called directly with null arguments, outside any activity. For
        // this IMEI it must return false and leave the configured flag unset.
        assertFalse(new ConfigureTask(null, null).fetchConfiguration());
        assertFalse(Prefs.getBoolean("configured", false));
    }

    @Test
    public void eachRefusedRequestReleasesItsConnection() throws Exception {
        CarsServerConfig client = new CarsServerConfig();
        // Sends three requests on one client to a path the server does not serve. Each must fail
        // parsing with an IOException whose message starts with the invalid-response text. A parse
        // that succeeds fails the test.
        for (int i = 0; i < 3; i++) {
            try {
                ResponseParser.parse(client.post(client.buildUrl("/cnt/mobile/unknown", true), new ArrayList<>()));
                fail("a 404 parsed");
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid response from server"));
            }
        }
    }
}
