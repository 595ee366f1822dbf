/*
 * Status panel whose text views are captured once in onCreateView and then updated by the host
 * through the public setters. Three setters do nothing when their view is null, which happens
 * before the view exists or when inflation returned null. setConnectionTexts has no such check, so
 * it must only be called after onCreateView.
 */
package cz.solledor.gpstrack.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.report.DateUtil;
import cz.solledor.gpstrack.R;

public class MainFragmentInfo extends Fragment {
    private TextView connectionStateView;
    private TextView connectionStatusView;
    private TextView locationView;
    private TextView lastInfoView;
    private TextView unsentView;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_main_info, viewGroup, false);
        if (inflate != null) {
            this.connectionStateView = (TextView) inflate.findViewById(R.id.text_connection_state);
            this.connectionStatusView = (TextView) inflate.findViewById(R.id.text_connection_status);
            this.locationView = (TextView) inflate.findViewById(R.id.location);
            this.lastInfoView = (TextView) inflate.findViewById(R.id.last_info_report);
            this.unsentView = (TextView) inflate.findViewById(R.id.unsent);
        }
        return inflate;
    }

    /**
     * Both arguments are string resource ids, not raw text.
     */
    public void setConnectionTexts(int stateRes, int statusRes) {
        this.connectionStateView.setText(stateRes);
        this.connectionStatusView.setText(statusRes);
    }

    /**
     * The count is shown as a plain decimal, e.g. 42 becomes "42".
     */
    public void setUnsentCount(long count) {
        if (this.unsentView != null) {
            this.unsentView.setText(String.valueOf(count));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    public void setLocation(String text) {
        // An empty string keeps the previous location text rather than clearing it, and a null
        // text would throw on length().
        if (this.locationView != null && text.length() > 0) {
            this.locationView.setText(text);
        }
    }

    /**
     * A value of zero or less leaves the field unchanged. A positive value is formatted by
     * DateUtil.formatTime with the localized datetime pattern, which needs getActivity() to be
     * non-null.
     */
    public void setLastInfo(int value) {
        if (this.lastInfoView != null && value > 0) {
            String format = getActivity().getResources().getString(R.string.datetime_output_string);
            this.lastInfoView.setText(DateUtil.formatTime(value, format));
        }
    }
}
