/*
 * Drives the main screen through Robolectric. State stored in Prefs and LocationStore before
 * launch must appear once the activity is set up. Live broadcasts must update the screen only
 * while it is resumed. The settings button must stay shut until the stored password is typed. Each
 * test builds a fresh activity after setUp has applied the host configuration and stored "secret1"
 * as the password, so every check relies on that setUp order.
 */
package cz.solledor.gpstrack.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.report.DateUtil;
import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.logger.GPSLoggerService;
import cz.solledor.gpstrack.store.LocationStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        Host.configured();
        Prefs.setString("setting.password", "secret1");
    }

    /**
     * Reads the text a view shows. The cast assumes the id belongs to a TextView or a subclass
     * such as EditText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredStateAndLiveUpdates() {
        // Stored state is written before the activity is built because the screen reads it during
        // setup. The single inserted record is why the unsent counter must read "1".
        Prefs.setString("last_location_of", "stored place");
        Prefs.setInt("last_info_report_of", 1700000000);
        new LocationStore(Host.app()).insert(new LocationRecord(new Location("gps")));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String format = activity.getString(R.string.datetime_output_string);

        assertEquals("stored place", text(activity, R.id.location));
        assertEquals(DateUtil.formatTime(1700000000, format), text(activity, R.id.last_info_report));
        assertEquals("1", text(activity, R.id.unsent));
        assertEquals("Version: 1.0", text(activity, R.id.version));
        assertEquals(Host.IMEI, text(activity, R.id.imei));
        // Setting up the activity must itself start the logger service with the command extra set
        // to 8.
        Intent command = shadowOf(Host.app()).getNextStartedService();
        assertEquals(8, command.getIntExtra("cz.solledor.gpstrack.extra.COMMAND", 0));

        Host.app().sendBroadcast(new Intent("gpstrack.intent.action.LastLocation").putExtra("last_location_of", "new place"));
        Host.app().sendBroadcast(new Intent("gpstrack.intent.action.LastInfoReport").putExtra("last_info_report_of", 1700000600));
        // Broadcasts are delivered through the main looper, so it is idled before the views are
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("new place", text(activity, R.id.location));
        assertEquals(DateUtil.formatTime(1700000600, format), text(activity, R.id.last_info_report));

        // After pause, a further location broadcast must leave the previous text in place. Updates
        // therefore reach the screen only between resume and pause.
        controller.pause();
        Host.app().sendBroadcast(new Intent("gpstrack.intent.action.LastLocation").putExtra("last_location_of", "unseen"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("new place", text(activity, R.id.location));

        // Request code 9000 with RESULT_OK must show the connected and resolved strings. The same
        // code with RESULT_CANCELED must switch both lines to disconnected and no resolution. Null
        // result data is accepted in both cases.
        activity.onActivityResult(9000, Activity.RESULT_OK, null);
        assertEquals(activity.getString(R.string.connected), text(activity, R.id.text_connection_state));
        assertEquals(activity.getString(R.string.resolved), text(activity, R.id.text_connection_status));
        activity.onActivityResult(9000, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.disconnected), text(activity, R.id.text_connection_state));
        assertEquals(activity.getString(R.string.no_resolution), text(activity, R.id.text_connection_status));
    }

    @Test
    public void logAtStartStartsTheLogger() {
        // With log_at_start set before creation, setup must start GPSLoggerService by its
        // component, with the command extra reading 0.
        Prefs.setBoolean("log_at_start", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent start = shadowOf(Host.app()).getNextStartedService();
        assertEquals(GPSLoggerService.class.getName(), start.getComponent().getClassName());
        assertEquals(0, start.getIntExtra("cz.solledor.gpstrack.extra.COMMAND", 0));
    }

    @Test
    public void settingsOpenOnlyWithTheRightPassword() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.password);
        // Both a short string and one that differs from secret1 in a single character must be
        // refused. The field shows the bad-password error and no activity is started. The attempt
        // text labels each failing assertion.
        String[] wrong = {"abc", "secret2"};
        for (String attempt : wrong) {
            password.setText(attempt);
            activity.findViewById(R.id.settingBtn).performClick();
            assertEquals(attempt, activity.getString(R.string.frag_main_bad_pass), password.getError());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }

        password.setText("secret1");
        activity.findViewById(R.id.settingBtn).performClick();

        // The right password must open SettingActivity and then clear the field, so the password
        // is not left on screen.
        Host.next(activity, SettingActivity.class);
        assertEquals("", password.getText().toString());
    }
}
