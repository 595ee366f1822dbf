/*
 * Sends one packet as a UDP datagram and waits up to 7.5 s for a single reply. run opens a socket,
 * gives the packet a counter and timestamp if it has none, registers it as pending, sends and
 * receives. It then passes the reply text to the UI handler and publishes the packet timestamp as
 * the last info report. Any IOException, including a receive timeout, goes to retryOrStore.
 * Nothing is sent, retried or stored unless the "configured" preference is true.
 */
package cz.solledor.gpstrack.sender;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import app.report.Prefs;
import cz.solledor.gpstrack.store.MessageStore;
import cz.solledor.gpstrack.protocol.PacketCounter;
import cz.solledor.gpstrack.protocol.packet.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

class UdpSendThread extends Thread {
    final PacketSender owner;
    private DatagramSocket socket;
    private final Packet packet;
    /**
     * The public constructor starts at 1, and retries use the private one with attempt + 1.
     */
    private final int attempt;

    UdpSendThread(PacketSender owner, Packet packet) {
        this.owner = owner;
        this.packet = packet;
        this.attempt = 1;
    }

    private UdpSendThread(PacketSender owner, Packet packet, int attempt) {
        this.owner = owner;
        this.packet = packet;
        this.attempt = attempt;
    }

    private void retryOrStore() {
        Object pending;
        synchronized (this.owner) {
            // The entry is read under the owner's lock because onAcknowledged may remove it from
            // another thread.
            pending = this.owner.pendingPackets.get(this.packet.getCounter(), null);
        }
        // A missing entry means the counter was already acknowledged, so the failure is ignored.
        if(pending != null) {
            // Attempts 1 and 2 start a fresh thread. When attempt 3 fails, the packet goes to
            // MessageStore instead, giving three tries in all.
            if(3 > this.attempt) {
                (new UdpSendThread(this.owner, this.packet, this.attempt + 1)).start();
            } else {
                (new MessageStore(this.owner.context)).insert(this.packet);
            }
        }
    }

    private void notifyResponse(DatagramPacket packet) {
        Bundle data = new Bundle();
        // Only the received length is decoded, using the platform default charset.
        String response = new String(packet.getData(), 0, packet.getLength());
        data.putString("response", response);
        Message responseMessage = new Message();
        responseMessage.what = 1000;
        responseMessage.setData(data);
        responseMessage.setTarget(this.owner.uiHandler);
        responseMessage.sendToTarget();
    }

    private void openSocket() throws SocketException {
        Log.i("UDP", "C: Connecting...");
        this.socket = new DatagramSocket();
        this.socket.setSoTimeout(7500);
    }

    private void sendRequest() throws IOException {
        // These values are assigned only while still -1. A retry reuses the same Packet object, so
        // it keeps its counter and send time, and a BufferedPacket keeps its stored values.
        if(this.packet.getCounter() == -1) {
            this.packet.setCounter(PacketCounter.nextCounter(this.owner.context));
        }

        if(this.packet.getTimestamp() == -1) {
            // Seconds since the epoch, narrowed to int.
            this.packet.setTimestamp((int)(System.currentTimeMillis() / 1000L));
        }

        // Guarded by the owner, whose synchronized onAcknowledged removes entries.
        synchronized (this.owner) {
            // An existing entry is not replaced. On a retry the counter is already registered.
            if(this.owner.pendingPackets.get(this.packet.getCounter(), null) == null) {
                this.owner.pendingPackets.put(this.packet.getCounter(), this.packet);
            }
        }

        // toString runs after the counter and timestamp are set, so the trailer carries the real
        // values.
        byte[] message = this.packet.toString().getBytes();
        String serverIp = Prefs.getString("setting.server_ip", "");
        // The server address and port are read from Prefs on every attempt. An unset port defaults
        // to 0.
        InetAddress serverAddr = InetAddress.getByName(serverIp);
        int serverPort = Prefs.getInt("setting.server_port", 0);
        DatagramPacket packet = new DatagramPacket(message, message.length, serverAddr, serverPort);
        Log.i("UDP", "C: Sending: \'" + new String(message) + "\'");
        this.socket.send(packet);
        Log.i("UDP", "C: Sent.");
        Log.i("UDP", "C: Done.");
    }

    private void receiveResponse() throws IOException {
        Log.i("UDP:", "C: Try to receive data");
        byte[] lmessage = new byte[1024];
        DatagramPacket packet = new DatagramPacket(lmessage, lmessage.length);
        // If no datagram arrives within 7500 ms, receive throws a SocketTimeoutException, which is
        // an IOException and so leads to retryOrStore.
        this.socket.setSoTimeout(7500);
        this.socket.receive(packet);
        // The socket is closed here only on success. The failure path closes it in run.
        this.socket.close();
        Log.i("UDP", "C: Received: \'" + packet.getAddress() + ", " + packet.getPort() + ": " + new String(packet.getData(), 0, packet.getLength()));
        // The reply is only passed to the UI handler. This thread never removes the pending entry
        // itself.
        this.notifyResponse(packet);
    }

    @Override
    public void run() {
        try {
            if(Prefs.getBoolean("configured", false)) {
                Log.i("UDP", "Try #: " + this.attempt);
                this.openSocket();
                this.sendRequest();
                this.receiveResponse();
                // The last-report time is stored and broadcast only after a reply was received.
                Prefs.setInt("last_info_report_of", this.packet.getTimestamp());
                Intent intent = new Intent();
                intent.setAction("gpstrack.intent.action.LastInfoReport");
                intent.putExtra("last_info_report_of", this.packet.getTimestamp());
                this.owner.context.sendBroadcast(intent);
            }
        } catch (IOException e) {
            // The socket is null if the DatagramSocket constructor threw.
            if(this.socket != null) {
                this.socket.close();
            }
            this.retryOrStore();
        }

    }
}
