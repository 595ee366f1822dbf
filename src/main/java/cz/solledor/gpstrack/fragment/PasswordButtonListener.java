/*
 * Click handler for the password button. It opens FirstRunActivity and finishes the current host
 * activity, so Back from there does not return to the settings screen.
 */
package cz.solledor.gpstrack.fragment;

import android.content.Intent;
import android.view.View;

import cz.solledor.gpstrack.activity.FirstRunActivity;

class PasswordButtonListener implements View.OnClickListener {
    final SettingFragment settingFragment;

    PasswordButtonListener(SettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.settingFragment.getActivity(), FirstRunActivity.class);
        this.settingFragment.startActivity(intent);
        this.settingFragment.getActivity().finish();
    }
}
