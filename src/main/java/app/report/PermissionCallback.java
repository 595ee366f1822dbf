/*
 * Supplies the activity for permission requests and receives the grant or denial outcome.
 */
package app.report;

import android.app.Activity;

public interface PermissionCallback {
    Activity getActivity();

    void onPermissionsGranted();

    void onPermissionsDenied();
}
