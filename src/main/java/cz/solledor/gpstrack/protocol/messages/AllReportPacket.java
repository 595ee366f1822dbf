/*
 * Builds the body of the type-4 report (prefix +RESP:GTALL) as one comma-separated snapshot. It
 * holds the caller's device text, the GPS, network and signal states from DeviceInfo, tracking
 * settings read from Prefs, Android build strings, and the distance and time totals passed in. The
 * IMEI for the header is read from Prefs when the object is built. Packet.toString then adds the
 * prefix, the header and the time and counter trailer around this body.
 */
package cz.solledor.gpstrack.protocol.messages;

import android.os.Build;

import app.report.Prefs;
import cz.solledor.gpstrack.logger.GPSLoggerService;
import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.util.DeviceInfo;

public class AllReportPacket extends Packet {
	private final DeviceInfo gpsStatus;
	private final String deviceInfo;
	private final long totalDistance;
	private final long totalTime;

	public AllReportPacket(DeviceInfo gpsStatus, String deviceInfo,
			long totalDistance, long totalTime) {
		super(4, Prefs.getString("cz.solledor.gpstrack.IMEI", ""));

		this.gpsStatus = gpsStatus;
		this.deviceInfo = deviceInfo;
		this.totalDistance = totalDistance;
		this.totalTime = totalTime;
	}

	@Override
	protected String getPrefix() {
		return "+RESP:GTALL";
	}

	@Override
	public String getBody() {
		StringBuilder builder = new StringBuilder();

		// An unset accuracy setting counts as 2. GPSLoggerService derives the logging interval and
		// distance from that same value, so the three fields always agree.
		int accuracy = Prefs.getInt("accuracy", 2);
		long interval = GPSLoggerService.intervalForPrecision(accuracy);
		float distance = GPSLoggerService.distanceForPrecision(accuracy);
		int sendAfter = Prefs.getInt("send_after", 900);
		// 1 when GPSLoggerService reports the provider state as active, otherwise 0.
		int flag = GPSLoggerService.isActive(gpsStatus.getProviderState()) ? 1 : 0;

		builder.append(deviceInfo).append(",");
		builder.append(gpsStatus.getGpsState()).append(",");
		builder.append(gpsStatus.getNetworkState()).append(",");
		builder.append(gpsStatus.getSignalState()).append(",");
		builder.append(accuracy).append(",");
		builder.append(interval).append(",");
		builder.append(distance).append(",");
		builder.append(sendAfter).append(",");
		builder.append(Build.VERSION.RELEASE).append(",");
		builder.append(Build.HOST).append(",");
		builder.append(Build.FINGERPRINT).append(",");
		builder.append(totalDistance).append(",");
		builder.append(totalTime).append(",");
		builder.append(flag).append(",");
		// A fixed run of empty fields follows the flag, so every body of this type has the same
		// number of fields.
		builder.append(",,,,,,,,,,,,,,,,,,,,,,");

		return builder.toString();
	}
}
