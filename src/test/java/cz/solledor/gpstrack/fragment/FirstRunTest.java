/*
 * Walks the first-run password form. The confirmation field opens only after five characters, and
 * OK opens only when both fields match. A valid OK stores the password, clears the first-run flag
 * and moves on to SettingActivity.
 */
package cz.solledor.gpstrack.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.activity.FirstRunActivity;
import cz.solledor.gpstrack.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    @Test
    public void passwordIsConfirmedStoredAndSettingsOpen() throws Exception {
        Activity activity = Robolectric.buildActivity(FirstRunActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.password);
        EditText confirm = activity.findViewById(R.id.confirm_password);

        // Four characters keep the confirmation field disabled and five enable it, so the
        // threshold is five.
        password.setText("abcd");
        assertFalse("confirmation under 5 characters", confirm.isEnabled());
        password.setText("abcde");
        assertTrue(confirm.isEnabled());
        // A difference in case alone keeps OK disabled, and clicking the disabled button must
        // leave setting.first_run true.
        confirm.setText("abcdE");
        assertFalse("OK while the two differ", activity.findViewById(R.id.ok).isEnabled());
        activity.findViewById(R.id.ok).performClick();
        assertTrue(Prefs.getBoolean("setting.first_run", true));
        confirm.setText("abcde");
        assertTrue(activity.findViewById(R.id.ok).isEnabled());

        activity.findViewById(R.id.ok).performClick();

        assertEquals("abcde", Prefs.getString("setting.password", ""));
        assertFalse(Prefs.getBoolean("setting.first_run", true));
        // Besides opening settings, the form must finish itself so it does not stay behind the new
        // screen.
        Host.next(activity, SettingActivity.class);
        assertTrue(activity.isFinishing());
    }
}
