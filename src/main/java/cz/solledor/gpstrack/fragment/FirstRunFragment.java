/*
 * First-run password setup screen. The password field's watcher enables the confirm field once the
 * text is long enough, and the confirm field's watcher enables the OK button only while both
 * fields match. The OK click stores the password, clears the first-run flag and moves on to
 * SettingActivity. The OK button starts unclickable and disabled, so a save can only happen after
 * the match watcher has switched it on.
 */
package cz.solledor.gpstrack.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.activity.SettingActivity;

public class FirstRunFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_first_run, viewGroup, false);
        if (inflate != null) {
            ((EditText) inflate.findViewById(R.id.password)).addTextChangedListener(new PasswordLengthWatcher(this, this));
            ((EditText) inflate.findViewById(R.id.confirm_password)).addTextChangedListener(new PasswordMatchWatcher(this, this));
            ImageButton imageButton = (ImageButton) inflate.findViewById(R.id.ok);
            // Clickable and enabled are both off until PasswordMatchWatcher sees a matching
            // confirmation.
            imageButton.setClickable(false);
            imageButton.setEnabled(false);
            imageButton.setOnClickListener(this);
        }
        return inflate;
    }

    @Override
    @SuppressLint({"CommitPrefEdits"})
    public void onClick(View view) {
        // The match watcher keeps clickability equal to whether the fields match, so a click
        // arriving after a mismatch does nothing.
        if (view.isClickable()) {
            View root = getView();
            if (root != null) {
                EditText passwordText = (EditText) root.findViewById(R.id.password);
                if (passwordText != null) {
                    CharSequence text = passwordText.getText();
                    if (text != null) {
                        String password = text.toString();
                        Activity activity = getActivity();
                        if (activity != null) {
                            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            edit.putBoolean("setting.first_run", false);
                            edit.putString("setting.password", password);
                            // commit() writes synchronously, so the new password and the cleared
                            // flag are stored before the next activity starts; the lint warning
                            // about commit is suppressed on this method.
                            edit.commit();
                            activity.startActivity(new Intent(activity, SettingActivity.class));
                            // Finishing removes this screen, so Back from SettingActivity does not
                            // return to password setup.
                            activity.finish();
                        }
                    }
                }
            }
        }
    }
}
