/*
 * Type-3 acknowledgement (prefix +ACK:GTRTO) whose body is a text name for ackCode followed by
 * ackParam, each ending in a comma.
 */
package cz.solledor.gpstrack.protocol.packet.ack;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class AckPacket extends Packet {
	private short ackCode = 0;
	private String ackParam = "";

	public AckPacket(String imei, short ackCode, String ackParam) {
		super(3, imei);
		this.ackCode = ackCode;
		this.ackParam = ackParam;
	}

	@Override
	protected String getPrefix() {
		return "+ACK:GTRTO";
	}

	@Override
	public String getBody() {
		StringBuilder builder = new StringBuilder();

		String ackCodeTxt = "";
		// Code 2 gives READ and code 8 gives VER. Any other code leaves the name empty, so the
		// body becomes ",param,".
		switch (ackCode) {
		case 2:
			ackCodeTxt = "READ";
			break;
		case 8:
			ackCodeTxt = "VER";
			break;
		}

		builder.append(ackCodeTxt).append(",");
		builder.append(ackParam).append(",");

		return builder.toString();
	}
}
