/*
 * Text watcher on the first-run password field. It enables the confirm field only while the
 * password has at least minLength characters; the other two callbacks are empty.
 */
package cz.solledor.gpstrack.fragment;

import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import cz.solledor.gpstrack.R;

class PasswordLengthWatcher implements TextWatcher {
    final FirstRunFragment firstRunFragment;
    private final Fragment fragment;
    private final int minLength;

    PasswordLengthWatcher(FirstRunFragment firstRunFragment, Fragment fragment) {
        this.firstRunFragment = firstRunFragment;
        this.fragment = fragment;
        // This is the same 5-character minimum that PasswordCheckListener applies at login.
        this.minLength = 5;
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The confirm field is looked up through the fragment's root view on each change, so edits
        // made before the view exists are ignored; e.g. 4 characters disables the field and 5
        // enables it.
        View root = this.fragment.getView();
        if (root != null) {
            ((TextView) root.findViewById(R.id.confirm_password)).setEnabled(charSequence.length() >= this.minLength);
        }
    }
}
