/*
 * Type-7 power-off notice with an empty body, so it sends only the prefix, header and time and
 * counter trailer.
 */
package cz.solledor.gpstrack.protocol.messages;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class PowerOffAlarmPacket extends Packet {
	public PowerOffAlarmPacket(String imei) {
		super(7, imei);
	}

	@Override
	protected String getPrefix() {
		return "+RESP:GTPFA";
	}

	@Override
	public String getBody() {
		return "";
	}
}
