/*
 * Pins the exact wire text of each outgoing packet kind. Every packet starts with +TYPE:NAME, a
 * fixed protocol field, the IMEI and an empty field. It ends with the send time, a four-digit hex
 * counter and $. wire sets both of those values, so every tail equals SENT. Also checks the
 * report's fifteen-location limit and the wrap-around of the packet counter.
 */
package cz.solledor.gpstrack.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.report.Prefs;
import cz.solledor.gpstrack.Host;
import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;
import cz.solledor.gpstrack.protocol.messages.FixReportPacket;
import cz.solledor.gpstrack.protocol.messages.GtronReport;
import cz.solledor.gpstrack.protocol.messages.LocationPacket;
import cz.solledor.gpstrack.protocol.messages.PowerOffAlarmPacket;
import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.protocol.packet.ack.AckPacket;
import cz.solledor.gpstrack.protocol.packet.buffered.BufferedPacket;
import cz.solledor.gpstrack.util.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class PacketsTest {
    private static final String HEADER = ",F10101," + Host.IMEI + ",,";
    private static final String SENT = "20231114221320,00FF$";

    /**
     * Builds a record at fixed coordinates with time 0; only accuracy and cell vary between tests.
     */
    private static LocationRecord record(float accuracy, CellInfo cell) {
        Location location = new Location("gps");
        location.setLatitude(50.087451);
        location.setLongitude(14.420671);
        location.setAltitude(245.37);
        location.setSpeed(10);
        location.setBearing(359.6F);
        location.setAccuracy(accuracy);
        location.setTime(0);
        LocationRecord record = new LocationRecord(location);
        record.setCellInfo(cell);
        return record;
    }

    /**
     * Sets the time to 1700000000 and the counter to 255, which print as SENT; 255 becomes 00FF.
     */
    private static String wire(Packet packet) {
        packet.setTimestamp(1700000000);
        packet.setCounter(255);
        return packet.toString();
    }

    @Test
    public void wireTextOfEachKind() {
        // Accuracy 5 prints flag 1 and accuracy 150 prints 0. Speed 10 m/s prints 36.0, that is 10
        // times 3.6. Bearing 359.6 rounds to 360, altitude 245.37 prints as 245.4, longitude comes
        // before latitude, and time 0 prints 19700101000000. The cell prints as
        // 0230,0001,1234,5678: 230 and 1 zero-padded to four decimal digits, 0x1234 and 0x5678 in
        // hex. A null cell leaves those four fields empty.
        assertEquals("+RESP:GTBTC" + HEADER + "1,36.0,360,245.4,14.420671,50.087451,19700101000000,0230,0001,1234,5678,," + SENT,
            wire(new LocationPacket(Host.IMEI, record(5, new CellInfo(230, 1, 0x1234, 0x5678)))));
        assertEquals("inaccurate fix, no cell",
            "+RESP:GTRON" + HEADER + "0,36.0,360,245.4,14.420671,50.087451,19700101000000,,,,,," + SENT,
            wire(new GtronReport(Host.IMEI, record(150, null))));
        assertEquals("+RESP:GTPFA" + HEADER + SENT, wire(new PowerOffAlarmPacket(Host.IMEI)));
        assertEquals("+ACK:GTRTO" + HEADER + "READ,," + SENT, wire(new AckPacket(Host.IMEI, (short) 2, "")));
    }

    @Test
    public void bufferedPacketIsSentAsBuffWithItsOwnTimeAndCounter() {
        // Its time and counter come from the constructor, so toString is called without wire and
        // still ends in SENT.
        BufferedPacket packet = new BufferedPacket(Host.IMEI, "0101", 1, "0,0,0,,", 1700000000, 255);
        assertEquals("+BUFF:GTFRI" + HEADER + "0,0,0,," + SENT, packet.toString());
    }

    @Test
    public void fixReportCarriesAtMostFifteenLocations() {
        Prefs.setString("cz.solledor.gpstrack.IMEI", Host.IMEI);
        FixReportPacket packet = new FixReportPacket(new DeviceInfo(Host.app()));
        // Fifteen adds succeed and the sixteenth throws. The third body field then holds the count
        // 15.
        for (int i = 0; i < 15; i++) {
            packet.addLocation(record(5, null));
        }
        assertThrows(IndexOutOfBoundsException.class, () -> packet.addLocation(record(5, null)));
        assertEquals("0,0,15,", packet.getBody().substring(0, 7));
    }

    @Test
    public void counterRollsOverAfterFFFF() {
        // A stored 65534 yields 65535, then the counter wraps to 0 and continues from 1, so it
        // always fits four hex digits.
        Prefs.setInt("MESSAGE_PACKET_COUNTER", 65534);
        assertEquals(65535, PacketCounter.nextCounter(Host.app()));
        assertEquals(0, PacketCounter.nextCounter(Host.app()));
        assertEquals(1, PacketCounter.nextCounter(Host.app()));
    }
}
