package tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: the app in its host, Robolectric, from the manifest's launcher activity, with the
 * stand-in servers running. It plays only the host's part (the device's IMEI and cell, the system
 * permission dialog answered with allow) and prints each screen reached with its visible texts.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static final String IMEI = "356938035643809";

    /** The device: IMEI, operator 230 01, GSM cell 1234/5678. */
    public static void device(Application app) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(IMEI);
        shadowOf(telephony).setNetworkOperator("23001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(0x1234, 0x5678);
        shadowOf(telephony).setCellLocation(cell);
    }

    /** The system permission dialog, answered. */
    public static void answerPermissions(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The next activity of this app that the given one started, or null. */
    private static Intent nextOwn(Activity activity) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && activity.getPackageName().equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        UdpTrackerServer udp = new UdpTrackerServer(0);
        HttpsTrackerServer https = new HttpsTrackerServer(443, new File(HttpsTrackerServer.HOME, "reports"), "tracker.example", udp.getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            device(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            while (intent != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                if (shadowOf(activity).getLastRequestedPermission() != null) {
                    System.out.println("(permission dialog: allow)");
                    answerPermissions(activity, true);
                }
                System.out.println("Screen: " + screen.getSimpleName());
                printTexts(activity.getWindow().getDecorView());
                intent = nextOwn(activity);
            }
        } finally {
            https.close();
            udp.close();
        }
    }
}
