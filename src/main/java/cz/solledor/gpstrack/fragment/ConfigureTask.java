/*
 * Fetches tracker settings from the server in the background, stores them in preferences and
 * reports the outcome on the settings screen. doInBackground hands off to fetchConfiguration,
 * which posts the stored device id and passes the parsed reply to saveConfiguration. onPostExecute
 * or onCancelled then stops the button animation, re-enables the button and colours the state
 * text. The fragment is held weakly, so those UI steps are skipped once it is gone.
 */
package cz.solledor.gpstrack.fragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.api.ApiException;
import app.api.ApiResponse;
import app.error.ServerException;
import app.report.Prefs;
import app.report.ResponseParser;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.util.CarsServerConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ConfigureTask extends AsyncTask<Void, Void, Boolean> {
	private final WeakReference<SettingFragment> fragmentRef;

	/**
	 * Only the second argument is kept, and weakly, so a running task does not keep the fragment
	 * alive.
	 */
	ConfigureTask(SettingFragment fragment, SettingFragment fragment1) {
		super();
		fragmentRef = new WeakReference<SettingFragment>(fragment1);
	}

	private void resetButton(SettingFragment fragment) {
		View rootView = fragment.getView();
		if (rootView == null) {
			return;
		}
		
		Button configButton = (Button) rootView.findViewById(R.id.btn_configure);

		// Assumes the button's left compound drawable is an AnimationDrawable; any other drawable
		// there fails the cast.
		AnimationDrawable anim = (AnimationDrawable) configButton
				.getCompoundDrawables()[0];
		anim.stop();
		configButton.setEnabled(true);
	}
	
	private boolean saveConfiguration(ApiResponse response) throws ApiException {
		// Any first value other than 1 counts as not configured, and the preferences are left
		// unchanged.
		boolean configured = response.getInt(0) == 1; // response na pozadavek je: "[rez][new-domain][new-port][new-pin]"
		if(configured) {
			// nahrat data konfigurace do preferenci
			String serverDomain = response.getString(1);
			// The port is parsed before any preference is written, so a bad port leaves the old
			// settings intact.
			int serverPort = Integer.parseInt(response.getString(2));
			String pin = response.getString(3);
			
			// The configured flag is written together with the server address, port and pin, so
			// they are only ever set as a group.
			Prefs.setBoolean("configured", true);
			Prefs.setString("setting.server_ip", serverDomain);
			Prefs.setInt("setting.server_port", serverPort);
			Prefs.setString("setting.pin", pin);
		}
		return configured;
	}

	protected Boolean fetchConfiguration(Void... v) {
		List<NameValuePair> nparams = new ArrayList<NameValuePair>();
		
		// parametry
		String cfg_id = Prefs.getString("cz.solledor.gpstrack.IMEI", "");
		nparams.add(new BasicNameValuePair("d", cfg_id));
		
		CarsServerConfig config = new CarsServerConfig();
		String url = config.buildUrl("/cnt/mobile/configTracker", true);
		
		boolean configured = false;
		// Any IO, API or server failure, or a port that is not a number, ends up as false, which
		// the UI shows as the configuration error.
		try {
			configured = saveConfiguration(ResponseParser.parse(config.post(url, nparams)));
		} catch (IOException | ApiException | ServerException | NumberFormatException e) {
			e.printStackTrace();
		}

		return configured;
	}

	protected void showResult(Boolean result) {
		// This runs on the UI thread. If the fragment or its view is gone, nothing is shown.
		super.onPostExecute(result);

		SettingFragment fragment = fragmentRef.get();
		if (fragment != null) {
			resetButton(fragment);

			View rootView = fragment.getView();
			if (rootView == null) {
				return;
			}
			
			TextView state = (TextView) rootView.findViewById(R.id.state);

			if (result) {
				state.setTextColor(Color.GREEN);
				state.setText(R.string.configuration_configured);
			} else {
				state.setTextColor(Color.RED);
				state.setText(R.string.configuration_error);
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return fetchConfiguration(params);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after a cancel, so a cancelled request
		// shows the same error as a failed one.
		super.onCancelled();

		SettingFragment fragment = fragmentRef.get();
		if (fragment != null) {
			resetButton(fragment);
			
			View rootView = fragment.getView();
			if (rootView == null) {
				return;
			}

			TextView state = (TextView) rootView.findViewById(R.id.state);
			state.setTextColor(Color.RED);
			state.setText(R.string.configuration_error);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showResult(result);
	}
}
