/*
 * Main screen form that shows the stored IMEI and a setting button. The button's
 * PasswordCheckListener checks the typed password before it opens settings.
 */
package cz.solledor.gpstrack.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.report.Prefs;
import cz.solledor.gpstrack.R;

public class MainFragmentForm extends Fragment {
    /**
     * This log tag is also used by PasswordCheckListener.
     */
    static final String TAG = MainFragmentForm.class.getName();

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_main_form, viewGroup, false);
        // Views are filled only when both the inflated view and getActivity() are non-null;
        // otherwise the bare layout is returned.
        if (!(inflate == null || getActivity() == null)) {
            ((TextView) inflate.findViewById(R.id.imei)).setText(Prefs.getString("cz.solledor.gpstrack.IMEI", ""));
            ((Button) inflate.findViewById(R.id.settingBtn)).setOnClickListener(new PasswordCheckListener(this, inflate));
        }
        return inflate;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The fragment declares that it contributes to the options menu, so the host calls its
        // menu callbacks.
        setHasOptionsMenu(true);
    }
}
