/*
 * Writes the type-13 body (prefix +RESP:GTROF) from one LocationRecord. The fields and their order
 * match LocationPacket: accuracy flag, km/h speed, rounded bearing, altitude, six-decimal
 * longitude and latitude, and UTC time. They are followed by the MCC, MNC, LAC and cell id, or
 * four blanks, and a closing empty field.
 */
package cz.solledor.gpstrack.protocol.messages;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.packet.Packet;

public class RelayOffPacket extends Packet {
	private final LocationRecord location;

	public RelayOffPacket(String imei, LocationRecord location) {
		super(13, imei);
		this.location = location;
	}

	@Override
	protected String getPrefix() {
		return "+RESP:GTROF";
	}

	@Override
	public String getBody() {
		StringBuilder builder = new StringBuilder();
		Location location = this.location.getLocation();

		builder.append(accuracyFlag(location.getAccuracy())).append(",");
		// Speed is converted from m/s to km/h. For example, 5 m/s becomes "18.0".
		builder.append(formatDecimal(location.getSpeed() * 3.6D, 1)).append(",");
		builder.append(Math.round(location.getBearing())).append(",");
		builder.append(formatDecimal(location.getAltitude(), 1)).append(",");
		builder.append(formatDecimal(location.getLongitude(), 6)).append(",");
		builder.append(formatDecimal(location.getLatitude(), 6)).append(",");

		// The time zone is set before formatting, so the digits are UTC whatever the device zone
		// is.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date gpsDateTime = new Date(location.getTime());
		builder.append(sdf.format(gpsDateTime.getTime())).append(",");

		CellInfo cellInfo = this.location.getCellInfo();
		if (null != cellInfo) {
			builder.append(String.format(
					"%04d",
					cellInfo.getMcc()))
					.append(",");
			builder.append(String.format(
					"%04d",
					cellInfo.getMnc()))
					.append(",");
			// Hex values are padded to four characters. A value longer than four hex digits is
			// sent in full.
			builder.append(padLeftZeros(Integer.toHexString(cellInfo.getLac())))
					.append(",");
			builder.append(padLeftZeros(Integer.toHexString(cellInfo.getCellId())))
					.append(",");
		} else {
			builder.append(",");
			builder.append(",");
			builder.append(",");
			builder.append(",");
		}
		builder.append(",");

		return builder.toString();
	}
}
