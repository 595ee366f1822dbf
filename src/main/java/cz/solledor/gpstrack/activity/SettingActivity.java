/*
 * Hosts the settings screen by inflating its layout and, on a fresh start, adding a
 * SettingFragment.
 */
package cz.solledor.gpstrack.activity;

import app.ui.base.PermissionAware;

import android.os.Bundle;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.fragment.SettingFragment;

/**
 * Configuration activity
 *
 */
public class SettingActivity extends PermissionAware {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // On recreation the fragment manager restores the fragment, so it is added only when there
        // is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.setting_fragment, new SettingFragment()).commit();
        }
    }

}
