/*
 * Stores protocol packets in the message table through RecordStore; count covers every row, and
 * deletePacket removes rows by the packet's counter value, which is kept in the packet column.
 */
package cz.solledor.gpstrack.store;

import android.content.ContentValues;
import android.content.Context;

import cz.solledor.gpstrack.protocol.packet.Packet;

public class MessageStore extends RecordStore {

	public MessageStore(final Context context) {
		super(context, "message");
	}

	@Override
	public long count() {
		return countWhere(null, null);
	}

	@Override
	protected ContentValues toValues(Object packetItem) {
		Packet item = (Packet) packetItem;
		ContentValues values = new ContentValues();

		// The cyclic buffer id means a wrapped id replaces the older message row.
		values.put("id", nextBufferPosition());
		values.put("version", item.getVersion());
		values.put("type", item.getType());
		values.put("body", item.getBody());
		values.put("timestamp", item.getTimestamp());
		values.put("packet", item.getCounter());

		return values;
	}

	public void deletePacket(int packet) {
		delete("packet = ?", new String[]{String.valueOf(packet)});
	}

	@Override
	public String getTableName() {
		return "message";
	}

}
