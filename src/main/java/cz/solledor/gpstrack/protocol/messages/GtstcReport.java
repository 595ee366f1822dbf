/*
 * Builds the body of a +RESP:GTSTC packet from a stored LocationRecord. getBody writes
 * comma-separated fields in order: accuracy flag, speed, bearing, altitude, longitude, latitude, a
 * GMT timestamp, four cell fields, and a trailing empty field. The field layout matches
 * GtronReport; only the prefix and the code passed to Packet differ. accuracyFlag, formatDecimal
 * and padLeftZeros come from Packet.
 */
package cz.solledor.gpstrack.protocol.messages;

import android.location.Location;

import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.packet.Packet;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class GtstcReport extends Packet {
    private final LocationRecord source;

    public GtstcReport(String imei, LocationRecord locationRecord) {
        super(10, imei);
        this.source = locationRecord;
    }

    @Override
    protected String getPrefix() {
        return "+RESP:GTSTC";
    }

    @Override
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        Location location = this.source.getLocation();
        sb.append(accuracyFlag(location.getAccuracy())).append(",");
        // speed in km/h
        sb.append(formatDecimal(location.getSpeed() * 3.6d, 1)).append(",");
        // Bearing is written as a whole number of degrees, rounded half up, e.g. 0.5 gives 1.
        sb.append(Math.round(location.getBearing())).append(",");
        sb.append(formatDecimal(location.getAltitude(), 1)).append(",");
        // Longitude comes before latitude, and each keeps six decimals.
        sb.append(formatDecimal(location.getLongitude(), 6)).append(",");
        sb.append(formatDecimal(location.getLatitude(), 6)).append(",");
        // The formatter is created per call with the US locale and GMT, so the timestamp is always
        // 14 digits in UTC, whatever the device locale or zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        sb.append(simpleDateFormat.format(location.getTime())).append(",");
        CellInfo cellInfo = this.source.getCellInfo();
        if (cellInfo != null) {
            // MCC and MNC are padded to four decimal digits, e.g. MCC 230 becomes 0230, while LAC
            // and cell id are converted to hex before padLeftZeros.
            sb.append(String.format("%04d", cellInfo.getMcc())).append(",");
            sb.append(String.format("%04d", cellInfo.getMnc())).append(",");
            sb.append(padLeftZeros(Integer.toHexString(cellInfo.getLac()))).append(",");
            sb.append(padLeftZeros(Integer.toHexString(cellInfo.getCellId()))).append(",");
        } else {
            // Missing cell info still produces four empty fields, keeping the positions of later
            // fields fixed.
            sb.append(",");
            sb.append(",");
            sb.append(",");
            sb.append(",");
        }
        // The extra comma adds one empty field at the end of the body.
        sb.append(",");
        return sb.toString();
    }
}
