/*
 * Builds the body of a +RESP:GTRON packet from a stored LocationRecord. getBody emits
 * comma-separated fields in a fixed order: accuracy flag, speed, bearing, altitude, longitude,
 * latitude, a GMT timestamp, then four cell fields, and finally an extra empty field. The
 * formatting helpers accuracyFlag, formatDecimal and padLeftZeros, and the code passed to the
 * constructor, belong to Packet.
 */
package cz.solledor.gpstrack.protocol.messages;

import android.location.Location;

import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GtronReport extends Packet {
    private final LocationRecord source;

    public GtronReport(String imei, LocationRecord locationRecord) {
        super(12, imei);
        this.source = locationRecord;
    }

    @Override
    protected String getPrefix() {
        return "+RESP:GTRON";
    }

    @Override
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        Location location = this.source.getLocation();
        sb.append(accuracyFlag(location.getAccuracy())).append(",");
        // speed in km/h
        sb.append(formatDecimal(location.getSpeed() * 3.6d, 1)).append(",");
        // Bearing is rounded to whole degrees, e.g. 179.6 gives 180.
        sb.append(Math.round(location.getBearing())).append(",");
        sb.append(formatDecimal(location.getAltitude(), 1)).append(",");
        sb.append(formatDecimal(location.getLongitude(), 6)).append(",");
        sb.append(formatDecimal(location.getLatitude(), 6)).append(",");
        // A new formatter is built on each call, so no SimpleDateFormat state is shared; the US
        // locale and GMT give a fixed 14-digit timestamp from year down to second.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        sb.append(simpleDateFormat.format(location.getTime())).append(",");
        CellInfo cellInfo = this.source.getCellInfo();
        if (cellInfo != null) {
            // MCC and MNC are zero-padded decimals of four digits, e.g. MNC 1 becomes 0001, while
            // LAC and cell id are written in hex and padded by padLeftZeros.
            sb.append(String.format("%04d", cellInfo.getMcc())).append(",");
            sb.append(String.format("%04d", cellInfo.getMnc())).append(",");
            sb.append(padLeftZeros(Integer.toHexString(cellInfo.getLac()))).append(",");
            sb.append(padLeftZeros(Integer.toHexString(cellInfo.getCellId()))).append(",");
        } else {
            // Without cell info the four fields stay empty but keep their commas, so the field
            // count is the same either way.
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
        }
        // This final comma adds one trailing empty field to the body.
        sb.append(",");
        return sb.toString();
    }
}
