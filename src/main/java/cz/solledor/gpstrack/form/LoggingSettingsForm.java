/*
 * Binds to the settings view's toggle, spinner and three text inputs, and writes their values to
 * Prefs on save. save first stops the logger service and then stores the precision value chosen in
 * the spinner. The logging interval and distance are written only when the spinner's last entry is
 * chosen. The send interval and the log-at-start toggle are always written, and a short send
 * interval shows a warning toast.
 */
package cz.solledor.gpstrack.form;

import app.report.Prefs;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import cz.solledor.gpstrack.R;

/**
 * Form of the configuration in SettingActivity
 * Used to save the submitted values
 *
 */
public class LoggingSettingsForm {

    View view;
    ToggleButton loggingToggle;
    Spinner accuracySpinner;
    EditText intervalInput, distanceInput, sendIntervalInput;

    public LoggingSettingsForm(View view) {
        this.view = view;

        loggingToggle = (ToggleButton) view.findViewById(R.id.on);
        accuracySpinner = (Spinner) view.findViewById(R.id.accuracy);
        intervalInput = (EditText) view.findViewById(R.id.logging_interval);
        distanceInput = (EditText) view.findViewById(R.id.logging_distance);
        sendIntervalInput = (EditText) view.findViewById(R.id.send_interval);
    }

    private void warnSendInterval(int val) {
        // Values below 30 only trigger the warning; they are still saved.
        if (val < 30) {
            Context context = view.getContext();
            Toast.makeText(context, context.getString(R.string.setting_frg_send_interval_warning), Toast.LENGTH_LONG).show();
        }
    }

    private boolean saveAccuracy() {
        int accuracyIndex = accuracySpinner.getSelectedItemPosition();
        // The spinner position indexes this resource array, so its entries must match the
        // spinner's items one to one; position 2 stores the third value.
        int[] precisionValues = view.getResources().getIntArray(R.array.loggin_precision_values);
        Prefs.setInt("accuracy", precisionValues[accuracyIndex]);

        return accuracyIndex == precisionValues.length - 1;
        // the last entry means custom logging, which uses the custom_precision_* preferences
    }

    private void saveLoggingInterval() {
        // Empty input stores the default of 15, and so does a negative number; for example, "-5"
        // stores 15 while "0" stores 0.
        long interval = 15;
        String sInterval = intervalInput.getText().toString();
        if (sInterval.length() > 0) {
            interval = Long.parseLong(sInterval);
            if (interval < 0) {
                interval = 15;
            }
        }
        Prefs.setLong("custom_precision_time", interval);
    }

    private void saveLoggingDistance() {
        // Follows the same fallback rule with 200: an empty or negative entry stores 200, while
        // "12.5" stores 12.5.
        float distance = 200;
        String sDistance = distanceInput.getText().toString();
        if (sDistance.length() > 0) {
            distance = Float.parseFloat(sDistance);
            if (distance < 0) {
                distance = 200;
            }
        }
        Prefs.setFloat("custom_precision_distance", distance);
    }

    private void saveSendInterval() {
        // Empty or negative input stores 900; a value such as 10 is kept, but the warning is shown
        // before it is saved.
        int sendInterval = 900;
        String sSendInterval = sendIntervalInput.getText().toString();
        if (sSendInterval.length() > 0) {
            sendInterval = Integer.parseInt(sSendInterval);
            if (sendInterval < 0) {
                sendInterval = 900;
            }
        }
        warnSendInterval(sendInterval);
        Prefs.setInt("send_after", sendInterval);
    }

    private void saveLogAtStart() {
        Prefs.setBoolean("log_at_start", loggingToggle.isChecked());
    }

    private void stopLoggerService() {
        // Limiting the intent to this app's package means the action can resolve only to this
        // app's own service.
        Intent intent = new Intent("gpstrack.intent.action.GPSLoggerService");
        intent.putExtra("cz.solledor.gpstrack.extra.COMMAND", 1);
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().stopService(intent);
    }

    public void save() {
        // The logger is stopped before any new value is written, and this method does not start it
        // again.
        stopLoggerService();

        if (saveAccuracy()) {// only the custom accuracy uses interval and distance
            saveLoggingInterval();
            saveLoggingDistance();
        }
        saveSendInterval();
        saveLogAtStart();
    }
}
