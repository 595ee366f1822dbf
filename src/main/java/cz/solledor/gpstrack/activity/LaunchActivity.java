/*
 * Decides which screen follows the launcher. On each resume it starts the registration service,
 * tries once to open a vendor app-protection screen, and then either requests the phone-state
 * permission or moves on at once. A granted permission stores the device id in Prefs before moving
 * on, and a refusal shows a toast and closes the activity. The next screen is FirstRunActivity
 * until the setting.first_run preference holds false, and MainActivity after that.
 */
package cz.solledor.gpstrack.activity;

import app.ui.base.PermissionAware;
import app.report.PermissionCallback;
import app.report.PermissionHelper;
import app.report.Prefs;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.util.DeviceInfo;
import cz.solledor.gpstrack.util.service.gcm.GcmRegistrationIntentService;

/**
 * Check if it's First run & start specific activity (First run or Main) when needed
 *
 */
public class LaunchActivity extends PermissionAware implements PermissionCallback {
    

	private void openNextScreen() {
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as a first run, so a fresh install always lands on
		// FirstRunActivity.
		boolean isFirstRun= prefs.getBoolean("setting.first_run", true);
		Intent intent= null;
		if (isFirstRun) {
			intent= new Intent(this, FirstRunActivity.class);
		}
		else {
			intent= new Intent(this, MainActivity.class);
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The launcher finishes after forwarding, so it does not stay on the back stack beneath
		// the next screen.
		finish();
	}

	@Override
	public void onPermissionsGranted() {
		// store IMEI
		Prefs.setString("cz.solledor.gpstrack.IMEI", (new DeviceInfo(this)).getDeviceId());

		openNextScreen();
	}

	@Override
	public void onPermissionsDenied() {
		Toast.makeText(this, R.string.permission_imei, Toast.LENGTH_LONG).show();

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// request the GCM registration token
		final Intent intent = new Intent(this, GcmRegistrationIntentService.class);
		startService(intent);

		// The flag is set before the attempt, so the protection screen is tried only once, even
		// when it does not exist and startActivity throws into the empty catch.
		if (!Prefs.getBoolean("protected_apps", false)) {
			Prefs.setBoolean("protected_apps", true);
			try {
				Intent aIntent = new Intent();
				aIntent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
				startActivity(aIntent);
				Toast.makeText(this, R.string.huawei_protected_apps, Toast.LENGTH_LONG).show();

			} catch (Exception ep) {
			}
		}

		// request the phone state permission if no IMEI is stored yet
		if (Prefs.getString("cz.solledor.gpstrack.IMEI", "").length() == 0) {
			(new PermissionHelper(this, Manifest.permission.READ_PHONE_STATE, R.string.permission_imei)).request();
		}
		else {
			// A device id stored on an earlier run means no permission request is needed.
			openNextScreen();
		}
	}
}
