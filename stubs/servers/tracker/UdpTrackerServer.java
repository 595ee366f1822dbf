package tracker;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the tracking server (UDP, on 127.0.0.1): prints each packet it gets, keeps it in
 * received and answers +SACK:counter$ with the counter that ends the packet (..., counter$).
 */
public class UdpTrackerServer implements Closeable {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final DatagramSocket socket;

    public UdpTrackerServer(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "udp-tracker");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /**
     * The counter field of a packet, the text between its last comma and the closing $.
     */
    static String counterOf(String packet) {
        int comma = packet.lastIndexOf(',');
        return packet.endsWith("$") && comma >= 0 ? packet.substring(comma + 1, packet.length() - 1) : null;
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                String text = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                System.out.println("tracker UDP <- " + text);
                received.add(text);
                String counter = counterOf(text);
                if (counter != null) {
                    byte[] ack = ("+SACK:" + counter + "$").getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(ack, ack.length, in.getSocketAddress()));
                }
            } catch (SocketException closed) {
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
