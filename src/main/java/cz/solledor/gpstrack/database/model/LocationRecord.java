/*
 * Wraps an Android Location together with optional cell info and the optional id of its stored
 * row. describe builds a two-line text with the formatted time on the first line and the latitude
 * and longitude on the second. toString gives a longer dump, with an empty cell section when no
 * cell info is set.
 */
package cz.solledor.gpstrack.database.model;

import app.report.DateUtil;

import android.content.Context;
import android.location.Location;

import cz.solledor.gpstrack.R;

public class LocationRecord {

    private final Location location;
    private CellInfo cellInfo = null;
    /**
     * The stored row's id; null until setId is called.
     */
    private Integer id;

    public LocationRecord(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public String describe(Context context) {
        String formatString= context.getResources().getString(R.string.datetime_output_string);
        // The date pattern comes from a string resource, so the first line follows whatever format
        // that resource defines.
        return DateUtil.formatMillis(location.getTime(), formatString) + "\n"
            + location.getLatitude() + ", " + location.getLongitude();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCellInfo(CellInfo cellInfo) {
        this.cellInfo = cellInfo;
    }

    public CellInfo getCellInfo() {
        return cellInfo;
    }

    public Integer getId() {
        return id;
    }

    @Override
    public String toString() {
        return "TaipLocation"
            + "\nTime: " + location.getTime()
            + "\n" + "Accuracy: " + location.getAccuracy()
            + "\n" + "Lat: " + location.getLatitude()
            + "\n" + "Lng: " + location.getLongitude()
            + "\n\n" + "BTS: " + (cellInfo != null ? cellInfo.toString() : "");
    }

}
