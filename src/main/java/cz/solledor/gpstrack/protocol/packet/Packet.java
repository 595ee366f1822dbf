/*
 * Base for all outgoing text packets. toString joins the subclass prefix, a header with version
 * and IMEI, the subclass body, and a trailer of the UTC send time and the hex counter ending in
 * '$'. Counter and timestamp start at -1. UdpSendThread assigns them when they are still -1, so
 * toString before that shows the trailer for -1.
 */
package cz.solledor.gpstrack.protocol.packet;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public abstract class Packet {
	protected Integer type = -1;
	protected Integer counter = -1;
	protected Integer timestamp = -1;
	protected String version;
	private String imei = "";
	/**
	 * Static, so setAccuracyThreshold changes the flag for every packet formatted afterwards.
	 */
	private static float accuracyThreshold = 100;

	protected static String padLeftZeros(String inputString) {
		// Pads on the left with zeros to four characters, so "1a" becomes "001a". Longer strings
		// pass through unchanged.
		return String.format("%4s", inputString).replace(" ", "0");
	}

	public static void setAccuracyThreshold(float threshold) {
		accuracyThreshold = threshold;
	}

	protected static short accuracyFlag(float accuracy) {
		short flag = 0;
		// The flag is 1 only when accuracy is strictly between 0 and the threshold. A value of 0
		// or anything at or above 100 gives 0.
		if (0 < accuracy && accuracy < accuracyThreshold)
			flag = 1;

		return flag;
	}

	private String buildHeader() {
		StringBuilder builder = new StringBuilder();
		// The result reads F1, then the version, a comma, the IMEI and two commas, for example
		// F10101 followed by the IMEI. This leaves one empty field before the body.
		builder.append("F1").append(this.getVersion()).append(",")
				.append(imei).append(",,");

		return builder.toString();
	}

	private String buildTimeCounter() {
		StringBuilder builder = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The timestamp is in seconds, so it is multiplied by 1000 for the formatter. The counter
		// is uppercase hex, so 300 becomes "012C".
		builder.append(sdf.format((long) getTimestamp() * 1000L)).append(",")
				.append(padLeftZeros(Integer.toHexString(counter)).toUpperCase())
				.append("$");

		return builder.toString();
	}

	protected abstract String getPrefix();

	protected String formatDecimal(double d, int scale) {
		// new BigDecimal uses the exact binary value of the double, then rounds half-up and keeps
		// trailing zeros. For example, 0.25 becomes "0.3" and 36.0 becomes "36.0".
		return new BigDecimal(d).setScale(scale, BigDecimal.ROUND_HALF_UP)
				.toString();
	}

	protected Packet(Integer type, String imei) {
		this.type = type;
		this.imei = imei;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public abstract String getBody();

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public int getType() {
		return type;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public int getCounter() {
		return counter;
	}

	public String getVersion() {
		// A null or empty version falls back to "0101". In the code shown, only BufferedPacket
		// sets a version.
		return null != version && 0 != version.length() ? version : "0101";
	}

	@Override
	public String toString() {
		return getPrefix() + "," + buildHeader() + getBody()
				+ buildTimeCounter();
	}
}
