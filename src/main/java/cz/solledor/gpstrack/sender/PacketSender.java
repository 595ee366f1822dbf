/*
 * Sends packets over UDP, one UdpSendThread per packet. pendingPackets tracks packets awaiting
 * acknowledgement, keyed by counter. onAcknowledged drops a counter from pending and from
 * MessageStore, then resends the oldest stored packet as a BufferedPacket, so stored packets drain
 * one per acknowledgement. pendingPackets is shared with UdpSendThread, and both sides guard it
 * with this object's lock.
 */
package cz.solledor.gpstrack.sender;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.SparseArray;

import app.report.Prefs;
import cz.solledor.gpstrack.store.MessageStore;
import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.protocol.packet.buffered.BufferedPacket;

public class PacketSender extends Handler {
    final Context context;
    final Handler uiHandler;
    private final MessageStore store;
    final SparseArray pendingPackets;

    public PacketSender(Context context, Handler uiHandler) {
        this.context = context;
        this.uiHandler = uiHandler;
        this.store = new MessageStore(context);
        this.pendingPackets = new SparseArray();
    }

    private void sendOldestStored() {
        // Rows are sorted oldest first. A row is resent only when the query returns exactly one,
        // and zero rows sends nothing.
        Cursor cursor = this.store.query("timestamp ASC");
        if(cursor.getCount() == 1) {
            cursor.moveToFirst();
            int version = cursor.getColumnIndex("version");
            int type = cursor.getColumnIndex("type");
            int body = cursor.getColumnIndex("body");
            int timestamp = cursor.getColumnIndex("timestamp");
            int packet = cursor.getColumnIndex("packet");
            String cVersion = cursor.getString(version);
            int cType = cursor.getInt(type);
            String cBody = cursor.getString(body);
            int cTimestamp = cursor.getInt(timestamp);
            int cCounter = cursor.getInt(packet);
            // The IMEI comes from the current Prefs rather than from the stored row.
            String cImei = Prefs.getString("cz.solledor.gpstrack.IMEI", "");
            // The stored timestamp and counter travel with the rebuilt packet, so the resend keeps
            // its original counter.
            this.sendPacket(new BufferedPacket(cImei, cVersion, cType, cBody, cTimestamp, cCounter));
        }
        cursor.close();
    }

    public synchronized void sendPacket(Packet packetToSend) {
        (new UdpSendThread(this, packetToSend)).start();
    }

    /**
     * Holds the same lock as sendPacket and the pendingPackets blocks in UdpSendThread, so removal
     * cannot interleave with a registration.
     */
    public synchronized void onAcknowledged(Integer counter) {
        this.pendingPackets.remove(counter.intValue());
        this.store.deletePacket(counter.intValue());
        this.sendOldestStored();
    }
}
