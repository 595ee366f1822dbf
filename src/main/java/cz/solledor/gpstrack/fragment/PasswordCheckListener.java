/*
 * Gate for the settings screen. On click it reads the main form's password field and opens
 * SettingActivity only when the text matches the stored setting.password; otherwise it marks the
 * field with an error.
 */
package cz.solledor.gpstrack.fragment;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.activity.SettingActivity;

class PasswordCheckListener implements View.OnClickListener {
    final MainFragmentForm fragment;
    final View rootView;

    PasswordCheckListener(MainFragmentForm mainFragmentForm, View view) {
        this.fragment = mainFragmentForm;
        this.rootView = view;
    }

    private void showBadPassword(TextView textView) {
        // The error text appears on the field, and focus moves there so the user can retype at
        // once.
        textView.setError(this.fragment.getString(R.string.frag_main_bad_pass));
        textView.requestFocus();
    }

    @Override
    public void onClick(View view) {
        Log.d(MainFragmentForm.TAG, "Setting button clicked.");
        TextView textView = (TextView) this.rootView.findViewById(R.id.password);
        CharSequence text = textView.getText();
        // Texts shorter than 5 characters are rejected without reading preferences; 5 is the same
        // minimum that PasswordLengthWatcher enforces at setup.
        if (text == null || text.length() < 5) {
            showBadPassword(textView);
        } else if (PreferenceManager.getDefaultSharedPreferences(this.fragment.getActivity()).getString("setting.password", "").contentEquals(text)) {
            // The field is cleared before leaving, so the typed password is not still on screen
            // when the user comes back.
            textView.setText("");
            this.fragment.startActivity(new Intent(this.fragment.getActivity(), SettingActivity.class));
        } else {
            showBadPassword(textView);
        }
    }
}
