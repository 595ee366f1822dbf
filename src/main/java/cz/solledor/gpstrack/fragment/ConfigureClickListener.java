/*
 * Click handler for the configure button. It disables the button, shows a loading animation as the
 * button's left drawable, and then asks SettingFragment to run the configuration task.
 */
package cz.solledor.gpstrack.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;

import cz.solledor.gpstrack.R;

class ConfigureClickListener implements View.OnClickListener {
    final Button button;
    final SettingFragment settingFragment;

    ConfigureClickListener(SettingFragment settingFragment, Button button) {
        this.settingFragment = settingFragment;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        // The button is disabled before the task starts, so further taps are ignored while it
        // stays disabled.
        this.button.setEnabled(false);
        // The cast requires the ic_loading resource to be an AnimationDrawable; any other drawable
        // type throws here.
        AnimationDrawable animationDrawable = (AnimationDrawable) this.settingFragment.getActivity().getResources().getDrawable(R.drawable.ic_loading);
        this.button.setCompoundDrawablesWithIntrinsicBounds(animationDrawable, null, null, null);
        if (animationDrawable != null) {
            animationDrawable.start();
        }
        settingFragment.runConfiguration();
    }
}
