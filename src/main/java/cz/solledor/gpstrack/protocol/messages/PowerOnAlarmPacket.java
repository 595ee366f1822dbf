/*
 * Type-6 power-on notice with an empty body, so only the prefix, header and trailer are sent.
 */
package cz.solledor.gpstrack.protocol.messages;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class PowerOnAlarmPacket extends Packet {
	public PowerOnAlarmPacket(String imei) {
		super(6, imei);
	}

	@Override
	protected String getPrefix() {
		return "+RESP:GTPNA";
	}

	@Override
	public String getBody() {
		return "";
	}
}
