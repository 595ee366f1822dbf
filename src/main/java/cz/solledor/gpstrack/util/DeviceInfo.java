/*
 * Reads device and app facts from a single Context: model, IDs, app version, battery, SDK level,
 * location mode, and provider, network and signal state. Each getter queries a system service or
 * settings when it is called and keeps no state besides the Context. Both location-mode paths and
 * getProviderState report on the same scale: 0 none, 1 GPS, 2 network, 3 both. Failed lookups give
 * 0, -1 or null instead of an exception.
 */
package cz.solledor.gpstrack.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class DeviceInfo {
    private final Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /***
     * On api 19 the location mode has been merged to one value
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getSettingsLocationMode() {
        // Stays 0 when the setting is missing or holds any other value, such as location off.
        int mode = 0;
        try {
            int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            switch (locationMode) {
                case Settings.Secure.LOCATION_MODE_SENSORS_ONLY:
                    // only gps
                    mode = 1;
                    break;

                case Settings.Secure.LOCATION_MODE_BATTERY_SAVING:
                    // only gsm
                    mode = 2;
                    break;

                case Settings.Secure.LOCATION_MODE_HIGH_ACCURACY:
                    // all
                    mode = 3;
                    break;

                default:
                    break;
            }
        } catch (Settings.SettingNotFoundException e) {
            // A missing setting is only logged; the method then returns 0.
            e.printStackTrace();
        }

        return mode;
    }

    /***
     * Getting the location services settings
     */
    private int getLocationProvidersMode() {
        //Android before API 19 (KitKat)
        String provider = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

        // The setting is a comma-separated provider list matched by substring, so "gps,network"
        // gives 3, "network" gives 2 and an empty string gives 0.
        if (provider.contains("gps") && provider.contains("network")) {
            // all
            return 3;
        } else if (provider.contains("network")) {
            // only gsm
            return 2;
        } else if (provider.contains("gps")) {
            // only gps
            return 1;
        } else {
            return 0;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getModel(int maxLength, boolean escape) {
        String model = Build.MODEL;

        if (escape) {
            // Stripping happens before truncation, so maxLength counts only the kept characters:
            // "A-1 b" becomes "A1b", and with maxLength 2 that becomes "A1".
            model = model.replaceAll("[^a-zA-Z0-9]", "");
        }

        if (model.length() > maxLength) {
            model = model.substring(0, maxLength);
        }

        return model;
    }

    public String getDeviceId() {
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getDeviceId();
    }

    public int getVersionCode() {
        // Stays 0 if there is no package manager or this package is not found.
        int versionCode = 0;

        try {
            PackageManager magicThingCalledPackageManager = context.getPackageManager();

            if (magicThingCalledPackageManager != null) {
                PackageInfo packageInfo = magicThingCalledPackageManager.getPackageInfo(context.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public String getVersionName() {
        try {
            PackageManager magicThingCalledPackageManager = context.getPackageManager();
            if (magicThingCalledPackageManager != null) {
                PackageInfo packageInfo = magicThingCalledPackageManager.getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the package manager is null or the lookup throws.
        return null;
    }

    public short getBatteryLevel() {
        // Passing a null receiver registers nothing and returns the last sticky battery broadcast,
        // if there is one.
        final Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            // This is the raw EXTRA_LEVEL, not divided by EXTRA_SCALE; it is -1 when the extra is
            // absent.
            return (short) batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }

        return -1;
    }

    public String getSdkVersionHex() {
        // For example, SDK level 23 gives "17".
        return Integer.toHexString(Build.VERSION.SDK_INT);
    }

    public int getLocationMode() {
        // API 19 and later read the merged LOCATION_MODE setting, while older versions parse the
        // allowed-providers list; both return the same 0–3 scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getSettingsLocationMode();
        } else {
            return getLocationProvidersMode();
        }
    }

    /**
     * The enabled location providers on the location mode's scale: 1 GPS, 2 network, 3 both, 0
     * none.
     */
    public int getProviderState() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS adds 1 and network adds 2, so GPS only gives 1, network only gives 2 and both give
        // 3.
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? 1 : 0)
            + (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? 2 : 0);
    }

    /**
     * 1 while the GPS provider is enabled, else 0.
     */
    public int getGpsState() {
        // Masks bit 0 of the provider state: 3 & 1 = 1, 2 & 1 = 0.
        return getProviderState() & 1;
    }

    /**
     * 1 while a data network is connected, else 0.
     */
    public int getNetworkState() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which gives 0 here.
        return info != null && info.isConnected() ? 1 : 0;
    }

    /**
     * The cell signal level from 0 (none or unknown) to 4.
     */
    public int getSignalState() {
        SignalStrength signal = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
        // A null SignalStrength is reported as 0, the same as no signal.
        return signal != null ? signal.getLevel() : 0;
    }
}
