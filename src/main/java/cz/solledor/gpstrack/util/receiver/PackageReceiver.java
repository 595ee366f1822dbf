package cz.solledor.gpstrack.util.receiver;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.WakefulBroadcastReceiver;

import cz.solledor.gpstrack.logger.GPSLoggerService;

public class PackageReceiver extends WakefulBroadcastReceiver {
    private boolean isPackageChangeAction(String action) {
        // ACTION_MY_PACKAGE_REPLACED exists from API 12, so older versions match only the generic
        // replace and change actions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? isMyPackageChangeAction(action) : isPackageChangedAction(action);
    }

    private boolean isPackageChangedAction(String action) {
        return action != null && (action.equals(Intent.ACTION_PACKAGE_REPLACED) || action.equals(Intent.ACTION_PACKAGE_CHANGED));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private boolean isMyPackageChangeAction(String action) {
        return isPackageChangedAction(action) || action.equals(Intent.ACTION_MY_PACKAGE_REPLACED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (GPSLoggerService.isLogAtStart()) {
            String action = intent.getAction();
            // Generic package broadcasts fire for any app; the scheme-specific part of the data
            // URI is the package name, so only this app restarts the service. MY_PACKAGE_REPLACED
            // carries no data and is only ever about this app.
            if (
                    isPackageChangeAction(action) // if the package has been changed
                            && (Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)
                            || intent.getData().getSchemeSpecificPart().equals(context.getPackageName())) // if the package is the current app's package
                    ) {
                // Nothing restarts unless logging is configured to start automatically.
                GPSLoggerService.startService(context);
            }
        }
    }
}
