/*
 * Settings screen that loads logging options from Prefs into its views, checks that the device
 * location mode fits the chosen accuracy, and saves the options with LoggingSettingsForm on OK.
 * onCreateView wires helper listeners: AccuracySelectionListener calls back into hideIntervalViews
 * and checkLocationMode, ConfigureClickListener calls runConfiguration, and PasswordButtonListener
 * works on the host activity. After saving, location permissions are requested. The
 * PermissionCallback methods then either start GPSLoggerService when log_at_start is set, or clear
 * that flag and its toggle.
 */
package cz.solledor.gpstrack.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.report.PermissionCallback;
import app.report.PermissionHelper;
import app.report.Prefs;
import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.logger.GPSLoggerService;
import cz.solledor.gpstrack.form.LoggingSettingsForm;
import cz.solledor.gpstrack.util.DeviceInfo;

public class SettingFragment extends Fragment implements PermissionCallback, View.OnClickListener {
    // Returns true when the current location mode suits the precision, otherwise opens the location settings.
    boolean checkLocationMode(int precision) {
        boolean result = false;
        FragmentActivity activity = getActivity();
        // A location mode of 0 fails the check for every precision and shows the mode-off warning.
        int locationMode = new DeviceInfo(activity).getLocationMode();
        boolean openSettings;
        if (locationMode == 0) {
            Toast.makeText(activity, R.string.warning_location_mode_off, Toast.LENGTH_LONG).show();
            openSettings = true;
        } else {
            // Precision 1 needs mode 3, precisions 2 and 3 accept mode 3 or 1, precision 4 needs
            // mode 2, and any other precision passes; e.g. precision 2 with mode 2 shows the
            // high-accuracy warning and opens settings.
            switch (precision) {
                case 1:
                    if (locationMode != 3) {
                        Toast.makeText(activity, R.string.warning_location_mode_best_accuracy, Toast.LENGTH_LONG).show();
                        openSettings = true;
                        break;
                    }
                    openSettings = false;
                    break;
                case 2:
                    if (locationMode != 3 && locationMode != 1) {
                        Toast.makeText(activity, R.string.warning_location_mode_high_accuracy, Toast.LENGTH_LONG).show();
                        openSettings = true;
                        break;
                    }
                    openSettings = false;
                    break;
                case 3:
                    if (locationMode != 3 && locationMode != 1) {
                        Toast.makeText(activity, R.string.warning_location_mode_medium_accuracy, Toast.LENGTH_LONG).show();
                        openSettings = true;
                        break;
                    }
                    openSettings = false;
                    break;
                case 4:
                    if (locationMode != 2) {
                        Toast.makeText(activity, R.string.warning_location_mode_battery_saving, Toast.LENGTH_LONG).show();
                        openSettings = true;
                        break;
                    }
                    openSettings = false;
                    break;
                default:
                    openSettings = false;
                    break;
            }
        }
        // On failure the system location settings screen is opened, and the caller just gets
        // false.
        if (openSettings) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } else {
            result = true;
        }
        return result;
    }

    final void hideIntervalViews() {
        // The views are found through the activity rather than the fragment view, so the
        // fragment's view must already be attached; no code in this class makes them visible
        // again.
        Activity activity = getActivity();
        // GONE views also give up their layout space.
        activity.findViewById(R.id.textView5).setVisibility(View.GONE);
        activity.findViewById(R.id.logging_interval).setVisibility(View.GONE);
        activity.findViewById(R.id.textView7).setVisibility(View.GONE);
        activity.findViewById(R.id.logging_distance).setVisibility(View.GONE);
    }

    private void setupAccuracy(View view) {
        // The stored accuracy defaults to 2 when the preference is unset.
        int accuracy = Prefs.getInt("accuracy", 2);
        int[] precisionValues = view.getResources().getIntArray(R.array.loggin_precision_values);
        String[] precisionLabels = view.getResources().getStringArray(R.array.logging_precision);
        Spinner spinner = (Spinner) view.findViewById(R.id.accuracy);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item);
        int length = precisionLabels.length;
        int index = 0;
        // only the first four precision entries are offered
        while (index < length && index != 4) {
            arrayAdapter.add(precisionLabels[index]);
            index++;
        }
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AccuracySelectionListener(this, precisionValues));
        // Precision 5 has no spinner entry, so it is shown as 2; e.g. a stored 5 selects position
        // 1 and fills in the interval and distance for precision 2.
        if (accuracy == 5) {
            accuracy = 2;
        }
        // Positions are zero-based and precisions start at 1, so precision p sits at position p-1;
        // AccuracySelectionListener maps back through precisionValues, and the two agree only if
        // that array starts with 1, 2, 3, 4.
        spinner.setSelection(accuracy - 1);
        // The interval and distance fields show values derived from the precision by
        // GPSLoggerService, not separately stored numbers.
        showLoggingInterval(view, accuracy);
        showLoggingDistance(view, accuracy);
    }

    private void showImei(View view) {
        ((TextView) view.findViewById(R.id.imei)).setText(Prefs.getString("cz.solledor.gpstrack.IMEI", ""));
    }

    private void showLogAtStart(View view) {
        ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.on);
        toggleButton.setChecked(Prefs.getBoolean("log_at_start", false));
    }

    private void showLoggingInterval(View view, int precision) {
        ((EditText) view.findViewById(R.id.logging_interval)).setText(String.valueOf(GPSLoggerService.intervalForPrecision(precision) / 1000L));
    }

    private void showLoggingDistance(View view, int precision) {
        ((EditText) view.findViewById(R.id.logging_distance)).setText(String.valueOf(GPSLoggerService.distanceForPrecision(precision)));
    }

    private void setupSendInterval(View view) {
        // The send interval defaults to 900 and is shown as stored; this field also takes the
        // initial focus.
        int sendInterval = Prefs.getInt("send_after", 900);
        EditText editText = (EditText) view.findViewById(R.id.send_interval);
        editText.setText(String.valueOf(sendInterval));
        editText.requestFocus();
    }

    private void setupOkButton(View view) {
        ((Button) view.findViewById(R.id.btn_ok)).setOnClickListener(this);
    }

    final void runConfiguration() {
        // Each call starts a new ConfigureTask; ConfigureClickListener calls this after disabling
        // its button.
        new ConfigureTask(this, this).execute();
    }

    private void setupConfigureButton(View view) {
        TextView textView = (TextView) view.findViewById(R.id.state);
        // The state text changes only when configured is true; otherwise the layout's own text and
        // color remain.
        if (Prefs.getBoolean("configured", false)) {
            textView.setTextColor(Color.GREEN);
            textView.setText(R.string.configuration_configured);
        }
        Button button = (Button) view.findViewById(R.id.btn_configure);
        // The button is re-enabled every time the view is created, so a button left disabled by
        // ConfigureClickListener becomes usable again on a new view.
        button.setEnabled(true);
        button.setOnClickListener(new ConfigureClickListener(this, button));
    }

    private void setupPasswordButton(View view) {
        ((Button) view.findViewById(R.id.pswdBtn)).setOnClickListener(new PasswordButtonListener(this));
    }

    /**
     * Returns the same activity as getActivity().
     */
    public Activity getHostActivity() {
        return super.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_setting, container, false);
        if (inflate != null) {
            showImei(inflate);
            showLogAtStart(inflate);
            // Besides the spinner, this step also fills the interval and distance fields for the
            // stored precision.
            setupAccuracy(inflate);
            setupSendInterval(inflate);
            setupOkButton(inflate);
            setupConfigureButton(inflate);
            setupPasswordButton(inflate);
        }
        return inflate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPermissionsGranted() {
        // Runs as the callback for the permission request made in onClick, and starts logging only
        // when log_at_start is on.
        if (Prefs.getBoolean("log_at_start", false)) {
            GPSLoggerService.startService(getContext());
        }
    }

    @Override
    public void onPermissionsDenied() {
        // The flag is cleared in Prefs and on the toggle so the screen matches the stored value;
        // the view may already be gone, hence the null checks.
        Prefs.setBoolean("log_at_start", false);
        View root = getView();
        if (root != null) {
            ToggleButton toggleButton = (ToggleButton) root.findViewById(R.id.on);
            if (toggleButton != null) {
                toggleButton.setChecked(false);
            }
        }
        Toast.makeText(getContext(), R.string.permission_location_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // The form is saved before the permission request, so the save happens whatever the
        // request's outcome.
        new LoggingSettingsForm(getView()).save();
        Toast.makeText(getActivity(), getString(R.string.setting_frg_configuration_changed), Toast.LENGTH_SHORT).show();
        PermissionHelper permissionHelper = new PermissionHelper(this);
        // Fine and coarse location are requested together with the same rationale string.
        permissionHelper.addPermission(Manifest.permission.ACCESS_FINE_LOCATION, R.string.permission_location);
        permissionHelper.addPermission(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_location);
        permissionHelper.request();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen re-checks the location mode while log_at_start is on, which
        // can open the location settings again.
        if (Prefs.getBoolean("log_at_start", false)) {
            checkLocationMode(Prefs.getInt("accuracy", 2));
        }
    }
}
