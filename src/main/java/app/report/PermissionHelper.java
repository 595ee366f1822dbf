/*
 * Collects runtime permissions, each with a message resolved from a string resource, and requests
 * those not yet granted for the callback's activity. request() first rechecks every permission; if
 * none are missing, it calls onPermissionsGranted at once. If any missing permission needs a
 * rationale, it shows the joined messages in a toast and opens the app's system settings.
 * Otherwise it asks the system with request code 167. The callback must be set before
 * addPermission or request, since both read its activity.
 */
package app.report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.base.PermissionAware;

public class PermissionHelper {
    private PermissionCallback callback;
    /**
     * Maps permission name to message. Insertion order fixes the order of the rationale text and
     * of the request array, and adding a permission twice keeps only the later message.
     */
    private LinkedHashMap messages = new LinkedHashMap();
    /**
     * This and rationale are rebuilt on each call to shouldShowRationale, so they reflect only the
     * latest check.
     */
    private ArrayList deniedPermissions = new ArrayList();
    private StringBuilder rationale = new StringBuilder();
    private boolean showSettings = true;

    public PermissionHelper() {
    }

    public PermissionHelper(PermissionCallback callback) {
        this.callback = callback;
    }

    public PermissionHelper(PermissionCallback callback, String namePermission, int msgResId) {
        this.callback = callback;

        addPermission(namePermission, msgResId);
    }

    private boolean shouldShowRationale() {
        boolean showRationale = false;

        deniedPermissions.clear();
        rationale.setLength(0);

        final int countPermission = messages.size();

        if (countPermission > 0) {
            final Activity activity = callback.getActivity();

            Iterator iter = messages.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();

                String permission = (String) entry.getKey();
                String message = (String) entry.getValue();

                boolean denied = ContextCompat.checkSelfPermission(activity,
                        permission) != PackageManager.PERMISSION_GRANTED;

                if (denied) {
                    deniedPermissions.add(permission);
                    // Messages of denied permissions are concatenated with no separator.
                    rationale.append(message);

                    // Once one permission needs a rationale, the check is skipped for the rest,
                    // but they are still collected as denied.
                    if (!showRationale && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        showRationale = true;
                    }
                }
            }
        }

        return showRationale;
    }

    private void openAppSettings() {
        if (showSettings) {
            final Activity activity = callback.getActivity();
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.parse("package:" + activity.getPackageName());

            intent.setData(uri);
            activity.startActivity(intent);
        }
    }

    public void request() {
        boolean showRationale = shouldShowRationale();
        final int countPermission = deniedPermissions.size();

        if (countPermission > 0) {
            final Activity activity = callback.getActivity();

            if (showRationale) {
                Toast.makeText(activity, rationale, Toast.LENGTH_LONG).show();
                openAppSettings();
            } else {
                if (activity instanceof PermissionAware) {
                    ((PermissionAware) activity).setCallback(callback);
                }

                // The result reaches the activity with code 167; on this path the helper itself
                // calls neither callback method.
                ActivityCompat.requestPermissions(activity, (String[]) deniedPermissions.toArray(new String[countPermission]), 167);
            }
        } else {
            callback.onPermissionsGranted();
        }
    }

    public void addPermission(String namePermission, int msgResId) {
        final Context context = callback.getActivity();
        // Resolves the message right away, so the activity must exist when adding.
        String message = context.getString(msgResId);

        messages.put(namePermission, message);
    }
}
