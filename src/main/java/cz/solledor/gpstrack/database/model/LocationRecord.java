package cz.solledor.gpstrack.database.model;

import app.report.DateUtil;

import android.content.Context;
import android.location.Location;

import cz.solledor.gpstrack.R;

public class LocationRecord {

    private final Location location;
    /**
     * Cell data is optional; toString prints an empty BTS line while it is null.
     */
    private CellInfo store = null;
    /**
     * Null until setAccuracyLevel is called.
     */
    private Integer accuracyLevel;

    public LocationRecord(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String describe(Context context) {
        // The date uses the pattern from resources; latitude and longitude follow on a second
        // line.
        String formatString= context.getResources().getString(R.string.datetime_output_string);
        return DateUtil.formatMillis(location.getTime(), formatString) + "\n"
            + location.getLatitude() + ", " + location.getLongitude();
    }

    public void setAccuracyLevel(int level) {
        accuracyLevel = level;
    }

    public void setStore(CellInfo store) {
        this.store = store;
    }

    public CellInfo getStore() {
        return store;
    }

    public Integer getAccuracyLevel() {
        return accuracyLevel;
    }

    @Override
    public String toString() {
        return "TaipLocation"
            + "\nTime: " + location.getTime()
            + "\n" + "Accuracy: " + location.getAccuracy()
            + "\n" + "Lat: " + location.getLatitude()
            + "\n" + "Lng: " + location.getLongitude()
            + "\n\n" + "BTS: " + (store != null ? store.toString() : "");
    }

}
