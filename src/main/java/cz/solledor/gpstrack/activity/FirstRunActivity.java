/*
 * Hosts the first-run screen by inflating its layout and, on a fresh start, adding a
 * FirstRunFragment to the container view.
 */
package cz.solledor.gpstrack.activity;

import app.ui.base.PermissionAware;

import android.os.Bundle;

import cz.solledor.gpstrack.R;
import cz.solledor.gpstrack.fragment.FirstRunFragment;

/**
 * Shown on the first run
 *
 */
public class FirstRunActivity extends PermissionAware {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_run);
        // A saved state means the fragment manager restores the fragment itself, so adding again
        // would create a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FirstRunFragment()).commit();
        }
    }

}
