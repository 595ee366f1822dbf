/*
 * Text watcher on the first-run confirm field. It sets the OK button's clickable and enabled
 * states together from whether the confirmation equals the password field text, and
 * FirstRunFragment.onClick relies on that clickable state.
 */
package cz.solledor.gpstrack.fragment;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.solledor.gpstrack.R;

class PasswordMatchWatcher implements TextWatcher {
    final FirstRunFragment firstRunFragment;
    private final Fragment fragment;

    PasswordMatchWatcher(FirstRunFragment firstRunFragment, Fragment fragment) {
        this.firstRunFragment = firstRunFragment;
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        View root = this.fragment.getView();
        if (root != null) {
            // The check runs only on edits to the confirm field; edits to the password field are
            // not watched here.
            CharSequence text = ((TextView) root.findViewById(R.id.password)).getText();
            if (text != null) {
                ImageButton imageButton = (ImageButton) this.fragment.getView().findViewById(R.id.ok);
                // The comparison is exact, e.g. password "secret1" with confirmation "secret"
                // gives false, and typing the final "1" gives true.
                boolean contentEquals = text.toString().contentEquals(charSequence);
                imageButton.setClickable(contentEquals);
                imageButton.setEnabled(contentEquals);
            }
        }
    }
}
