/*
 * Drives the manifest's launcher activity through Robolectric and checks where each launch leads.
 * With an IMEI stored and first run done, the launch goes straight to MainActivity. Otherwise it
 * passes through registration, a phone-state permission request and a one-time protected-apps
 * screen to FirstRunActivity. If the permission is denied, the activity closes with a toast. setUp
 * configures the device and the app, then clears the IMEI so that every test starts unregistered.
 */
package cz.solledor.gpstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.report.Prefs;
import cz.solledor.gpstrack.activity.FirstRunActivity;
import cz.solledor.gpstrack.activity.MainActivity;
import cz.solledor.gpstrack.util.service.gcm.GcmRegistrationIntentService;
import tracker.StartApp;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Before
    public void setUp() throws Exception {
        Host.configured();
        Prefs.setString("cz.solledor.gpstrack.IMEI", "");
    }

    /** The launcher activity of the manifest, started as the home screen starts it. */
    static Activity launch() throws Exception {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage("cz.solledor.gpstrack");
        // Resolved by class name, so the test follows whichever activity the manifest marks as the
        // launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void launcherWithImeiAndFirstRunDoneReachesMain() throws Exception {
        Prefs.setString("cz.solledor.gpstrack.IMEI", Host.IMEI);
        Prefs.setBoolean("setting.first_run", false);
        Prefs.setBoolean("protected_apps", true);
        Activity activity = launch();
        // Confirms that the test runs with the app's own Application class.
        assertEquals(App.class, Host.app().getClass());
        Host.next(activity, MainActivity.class);
    }

    @Test
    public void firstLaunchRegistersAsksForThePhoneStateAndStoresTheImei() throws Exception {
        Activity activity = launch();
        assertEquals(GcmRegistrationIntentService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Consumes the first started activity so that the next one checked is the protected-apps
        // screen.
        shadowOf(activity).getNextStartedActivity();
        assertEquals("protected apps", "com.huawei.systemmanager", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        StartApp.answerPermissions(activity, true);

        assertEquals(Host.IMEI, Prefs.getString("cz.solledor.gpstrack.IMEI", ""));
        Host.next(activity, FirstRunActivity.class);
        assertTrue(activity.isFinishing());
        // A second launch must reach FirstRunActivity again without reopening the protected-apps
        // screen.
        Activity again = launch();
        Host.next(again, FirstRunActivity.class);
        assertNull("protected apps asked once", shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void deniedPhoneStateClosesWithAToast() throws Exception {
        Activity activity = launch();
        StartApp.answerPermissions(activity, false);
        assertEquals(activity.getString(R.string.permission_imei), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A denial leaves no IMEI stored.
        assertEquals("", Prefs.getString("cz.solledor.gpstrack.IMEI", ""));
    }
}
