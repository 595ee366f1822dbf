/*
 * Spinner listener for the accuracy choice. On each selection it hides the owning
 * SettingFragment's interval and distance fields, then checks the device location mode against the
 * precision value at the selected position.
 */
package cz.solledor.gpstrack.fragment;

import android.view.View;
import android.widget.AdapterView;

class AccuracySelectionListener implements AdapterView.OnItemSelectedListener {
    final int[] precisionValues;
    final SettingFragment settingFragment;

    AccuracySelectionListener(SettingFragment settingFragment, int[] precisionValues) {
        this.settingFragment = settingFragment;
        this.precisionValues = precisionValues;
    }

    @Override
    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        this.settingFragment.hideIntervalViews();
        // The position indexes precisionValues, so that array needs at least as many entries as
        // the spinner has items.
        this.settingFragment.checkLocationMode(this.precisionValues[position]);
    }

    @Override
    public void onNothingSelected(AdapterView adapterView) {
    }
}
