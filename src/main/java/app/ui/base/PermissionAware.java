/*
 * Activities extend this class to receive runtime-permission results through a PermissionCallback
 * instead of overriding onRequestPermissionsResult themselves.
 */
package app.ui.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import app.report.PermissionCallback;

/**
 * Activity base that hands the outcome of PermissionHelper's request (code 167) to the callback
 * that the helper set.
 */
public abstract class PermissionAware extends FragmentActivity {

    private PermissionCallback callback;

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, or a missing callback, end the method after the framework's default
        // handling.
        if (requestCode != 167 || callback == null) {
            return;
        }
        // The request counts as granted only when at least one result came back and every result
        // is PERMISSION_GRANTED. An empty array, as the platform returns when the request is
        // interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionsGranted();
        } else {
            callback.onPermissionsDenied();
        }
    }
}
