/*
 * Version report packet (+RESP:GTVER) that reads its IMEI from Prefs at construction. Its body
 * lists the device model, the version name and the hex SDK version, each followed by a comma.
 */
package cz.solledor.gpstrack.protocol.messages;

import cz.solledor.gpstrack.protocol.packet.Packet;
import cz.solledor.gpstrack.util.DeviceInfo;

import app.report.Prefs;

public class GtverReport extends Packet {
    private final DeviceInfo deviceInfo;

    public GtverReport(DeviceInfo deviceInfo) {
        // The IMEI is read once here, so a later change to the preference does not affect an
        // existing report.
        super(5, Prefs.getString("cz.solledor.gpstrack.IMEI", ""));
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected String getPrefix() {
        return "+RESP:GTVER";
    }

    @Override
    public String getBody() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.deviceInfo.getModel(10, true)).append(",");
        // The version name and the hex SDK version both go through Packet's padLeftZeros before
        // they are written.
        sb.append(padLeftZeros(this.deviceInfo.getVersionName())).append(",");
        sb.append(padLeftZeros(this.deviceInfo.getSdkVersionHex())).append(",");
        return sb.toString();
    }
}
