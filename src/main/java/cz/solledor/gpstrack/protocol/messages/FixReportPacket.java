/*
 * Collects up to 15 LocationRecords and writes them as the type-1 report body (prefix
 * +RESP:GTFRI). The body is two zero fields, the record count, one block per record in insertion
 * order, and the battery level last. Call addLocation for each fix before toString, because
 * getBody only reads the list. The IMEI is read from Prefs when the object is built.
 */
package cz.solledor.gpstrack.protocol.messages;

import android.location.Location;

import app.report.Prefs;
import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.util.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FixReportPacket extends Packet {
	private short eventCode = 1;
	/**
	 * A raw List, read back as LocationRecord by the iterator in getBody.
	 */
	private List locations = null;

	public FixReportPacket(DeviceInfo gpsStatus) {
		super(1, Prefs.getString("cz.solledor.gpstrack.IMEI", ""));

		// The field named eventCode holds the battery level and is written as the final field. A
		// value of -1 there produces an empty field.
		this.eventCode = gpsStatus.getBatteryLevel();
		this.locations = new ArrayList();
	}

	@Override
	public String getPrefix() {
		return "+RESP:GTFRI";
	}

	public void addLocation(LocationRecord location) {
		// The sixteenth call throws and leaves the list unchanged.
		if (15 <= this.locations.size())
			throw new IndexOutOfBoundsException(
					"Max taipLocation in packet exceeded.");

		this.locations.add(location);
	}

	@Override
	public String getBody() {
		StringBuilder builder = new StringBuilder();

		builder.append(0).append(",");
		builder.append(0).append(",");
		// The count tells the receiver how many blocks follow. An empty list gives "0,0,0,"
		// followed by the battery field.
		builder.append(this.locations.size()).append(",");

		// One UTC formatter is reused for every block in the loop.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

		Iterator<LocationRecord> iter = this.locations.iterator();

		while (iter.hasNext()) {
			LocationRecord record = iter.next();
			Location location = record.getLocation();

			// Each block has twelve fields: accuracy flag, speed in m/s, bearing, altitude,
			// longitude, latitude, time, MCC, MNC, LAC, cell id and a closing empty field.
			builder.append(accuracyFlag(location.getAccuracy())).append(",");
			builder.append(formatDecimal(location.getSpeed(), 1)).append(",");
			builder.append(Math.round(location.getBearing())).append(",");
			builder.append(formatDecimal(location.getAltitude(), 1)).append(",");
			builder.append(formatDecimal(location.getLongitude(), 6)).append(
					",");
			builder.append(formatDecimal(location.getLatitude(), 6)).append(",");

			Date gpsDateTime = new Date(location.getTime());
			builder.append(sdf.format(gpsDateTime.getTime())).append(",");

			CellInfo cellInfo = record.getCellInfo();
			if (null != cellInfo) {
				builder.append(
						String.format("%04d", cellInfo.getMcc()))
						.append(",");
				builder.append(
						String.format("%04d", cellInfo.getMnc()))
						.append(",");
				builder.append(
						padLeftZeros(Integer.toHexString(cellInfo.getLac())))
						.append(",");
				builder.append(
						padLeftZeros(Integer.toHexString(cellInfo.getCellId())))
						.append(",");
			} else {
				// Empty cell fields keep every block the same width, so the receiver can step
				// through blocks by position.
				builder.append(",");
				builder.append(",");
				builder.append(",");
				builder.append(",");
			}
			builder.append(",");
		}

		builder.append(-1 != this.eventCode ? this.eventCode : "")
				.append(",");

		return builder.toString();
	}
}
