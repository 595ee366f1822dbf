/*
 * Type-14 install notice with an empty body, so it sends only the prefix, header and time and
 * counter trailer.
 */
package cz.solledor.gpstrack.protocol.messages;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class InstallPacket extends Packet {
	public InstallPacket(String imei) {
		super(14, imei);
	}

	@Override
	protected String getPrefix() {
		return "+RESP:GTINS";
	}

	@Override
	public String getBody() {
		return "";
	}
}
