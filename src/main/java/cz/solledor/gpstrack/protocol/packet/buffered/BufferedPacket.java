/*
 * Rebuilds a packet from stored fields so it can be sent again. Because the timestamp and counter
 * are preset, UdpSendThread keeps the original values instead of assigning new ones.
 */
package cz.solledor.gpstrack.protocol.packet.buffered;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class BufferedPacket extends Packet {
	private final String body;

	public BufferedPacket(String imei, String version, int type, String body, int timestamp, int counter) {
		super(type, imei);
		this.version = version;
		this.body = body;
		this.timestamp = timestamp;
		this.counter = counter;
	}

	@Override
	protected String getPrefix() {
		String packet = "";

		// The type picks the live prefix, and then RESP becomes BUFF, so type 1 gives +BUFF:GTFRI.
		// Type 3 has no RESP and stays +ACK:GTRTO. Types not listed give an empty prefix.
		switch (this.type) {
		case 1:
			packet = "+RESP:GTFRI";
			break;
		case 3:
			packet = "+ACK:GTRTO";
			break;
		case 4:
			packet = "+RESP:GTALL";
			break;
		case 5:
			packet = "+RESP:GTVER";
			break;
		case 6:
			packet = "+RESP:GTPNA";
			break;
		case 7:
			packet = "+RESP:GTPFA";
			break;
		case 8:
			packet = "+RESP:GTBPL";
			break;
		case 9:
			packet = "+RESP:GTBTC";
			break;
		case 10:
			packet = "+RESP:GTSTC";
			break;
		case 12:
			packet = "+RESP:GTRON";
			break;
		case 13:
			packet = "+RESP:GTROF";
			break;
		case 14:
			packet = "+RESP:GTINS";
			break;
		}

		return packet.replaceFirst("RESP", "BUFF");
	}

	@Override
	public String getBody() {
		return this.body;
	}
}
