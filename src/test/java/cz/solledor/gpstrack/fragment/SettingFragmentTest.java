/*
 * Checks SettingActivity and its SettingFragment against stored Prefs and the device location
 * mode. Before building the activity, setUp stores a configured host, high-accuracy location mode,
 * logging on, accuracy 3 and a 600-second send interval. Every test therefore starts from values
 * the screen can show and save. Saving restarts the logger only after the permission answer. A
 * chosen precision that the location mode cannot serve raises a warning and opens the system
 * location settings.
 */
package cz.solledor.gpstrack.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import tracker.StartApp;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.activity.FirstRunActivity;
import cz.solledor.gpstrack.activity.SettingActivity;
import cz.solledor.gpstrack.logger.GPSLoggerService;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    private SettingActivity activity;

    @Before
    public void setUp() throws Exception {
        Host.configured();
        locationMode(Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        Prefs.setBoolean("log_at_start", true);
        Prefs.setInt("accuracy", 3);
        Prefs.setInt("send_after", 600);
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The device's location mode, as the user set it. */
    private static void locationMode(int mode) {
        Settings.Secure.putInt(Host.app().getContentResolver(), Settings.Secure.LOCATION_MODE, mode);
    }

    /**
     * Looks the fragment up by its container id each time, so it is always the one the activity
     * currently holds.
     */
    private SettingFragment fragment() {
        return (SettingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.setting_fragment);
    }

    @Test
    public void showsSavesAndStartsLoggingWhenAllowed() {
        assertEquals(Host.IMEI, ((TextView) activity.findViewById(R.id.imei)).getText().toString());
        assertTrue(((ToggleButton) activity.findViewById(R.id.on)).isChecked());
        Spinner accuracy = activity.findViewById(R.id.accuracy);
        // The spinner holds four entries and shows the stored precision one place lower: accuracy
        // 3 appears at position 2.
        assertEquals(4, accuracy.getCount());
        assertEquals(2, accuracy.getSelectedItemPosition());
        assertEquals("600", ((EditText) activity.findViewById(R.id.send_interval)).getText().toString());
        // High-accuracy mode serves precision 3, so setup must not open location settings.
        assertNull("mode serves the precision", shadowOf(activity).getNextStartedActivity());

        // Choosing position 1 must save accuracy 2, the same offset of one. A 20-second interval
        // is saved as typed but raises the interval warning toast.
        accuracy.setSelection(1);
        ((EditText) activity.findViewById(R.id.send_interval)).setText("20");
        activity.findViewById(R.id.btn_ok).performClick();

        assertTrue(ShadowToast.showedToast(activity.getString(R.string.setting_frg_send_interval_warning)));
        assertEquals(2, (int) Prefs.getInt("accuracy", 0));
        assertEquals(20, (int) Prefs.getInt("send_after", 0));
        // OK first stops the running logger by its action. The new start appears only once
        // StartApp.answerPermissions grants the request.
        assertEquals("gpstrack.intent.action.GPSLoggerService", shadowOf(Host.app()).getNextStoppedService().getAction());
        StartApp.answerPermissions(activity, true);
        assertEquals(GPSLoggerService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deniedLocationClearsLogAtStart() {
        activity.findViewById(R.id.btn_ok).performClick();
        // Refusing the permission after OK must turn log_at_start off both in Prefs and in the
        // toggle, with the denial text as the latest toast.
        StartApp.answerPermissions(activity, false);
        assertFalse(Prefs.getBoolean("log_at_start", true));
        assertFalse(((ToggleButton) activity.findViewById(R.id.on)).isChecked());
        assertEquals(activity.getString(R.string.permission_location_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passwordButtonOpensFirstRun() {
        // The password button must open FirstRunActivity and finish the settings screen.
        activity.findViewById(R.id.pswdBtn).performClick();
        Host.next(activity, FirstRunActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPrecisionTheModeDoesNotServeWarnsAndOpensLocationSettings() {
        // In battery-saving mode, picking position 0 (precision 1) must show the best-accuracy
        // warning and open the system location source settings. The looper is idled first so the
        // selection callback runs.
        locationMode(Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
        ((Spinner) activity.findViewById(R.id.accuracy)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.warning_location_mode_best_accuracy), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void eachPrecisionAgainstEachLocationMode() {
        int[] modes = {Settings.Secure.LOCATION_MODE_OFF, Settings.Secure.LOCATION_MODE_SENSORS_ONLY,
            Settings.Secure.LOCATION_MODE_BATTERY_SAVING, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY};
        // served[mode][precision - 1], mode on DeviceInfo's scale: 0 off, 1 GPS, 2 network, 3 both
        boolean[][] served = {
            {false, false, false, false, false},
            {false, true, true, false, true},
            {false, false, false, true, true},
            {true, true, true, false, true}};
        // For each mode and each precision from 1 to 5, checkLocationMode must return the table
        // value and start an activity exactly when it returns false. For example, mode index 2
        // (battery saving) serves precision 4 but not precision 1. getNextStartedActivity takes
        // the started intent off the queue, so each pair starts clean.
        for (int mode = 0; mode < 4; mode++) {
            locationMode(modes[mode]);
            for (int precision = 1; precision <= 5; precision++) {
                String pair = "mode " + mode + ", precision " + precision;
                assertEquals(pair, served[mode][precision - 1], fragment().checkLocationMode(precision));
                Intent opened = shadowOf(activity).getNextStartedActivity();
                assertEquals(pair, served[mode][precision - 1], opened == null);
            }
        }
    }
}
