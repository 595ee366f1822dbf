/*
 * PhoneStateListener that keeps the latest GSM location area code and cell id and turns signal
 * reports into dBm, logging each callback under the tag "TRACKER". Callbacks arrive only once the
 * listener is registered through TelephonyManager.listen. The getters return -1 until the first
 * GSM cell update.
 */
package cz.solledor.gpstrack.telephony;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

public class PhoneStateMonitor extends PhoneStateListener {
	/**
	 * A value of 0 means unknown or no report yet. It is only written and logged, and no getter
	 * returns it.
	 */
	private int signalDbm = 0;

	private int locationAreaCode = -1;
	private int cellId = -1;

	private String getServiceStateDesc(int state) {
		// Any state not listed yields an empty description.
		String msg = "";
		switch (state) {
		case ServiceState.STATE_EMERGENCY_ONLY:
			msg = "Only emergency numbers are allowed.";
			break;
		case ServiceState.STATE_IN_SERVICE:
			msg = "Normal operation condition.";
			break;
		case ServiceState.STATE_POWER_OFF:
			msg = "Radio of telephony is explicitly powered off.";
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
			msg = "Phone is not registered with any operator.";
			break;
		}
		return msg;
	}

	private void logMessage(String msg) {
		Log.i("TRACKER", msg);
	}

	public int getLocationAreaCode() {
		return locationAreaCode;
	}

	public int getCellId() {
		return cellId;
	}

	@Override
	public void onCellLocationChanged(CellLocation location) {
		super.onCellLocationChanged(location);
		// Only a GSM cell has a LAC and cell id; a CDMA or missing cell leaves the last known one.
		if (!(location instanceof GsmCellLocation)) {
			return;
		}
		GsmCellLocation gsmCellLoc = (GsmCellLocation) location;

		// Keeps only the low 16 bits of a positive cell id, so 74565 (0x12345) becomes 9029
		// (0x2345). The unknown value -1 stays -1, because Java's % keeps the sign.
		cellId = gsmCellLoc.getCid() % 0x10000;
		locationAreaCode = gsmCellLoc.getLac();

		logMessage("CHANGED CELL_ID: " + cellId + "    LAC: " + locationAreaCode);
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		// Data states not listed log an empty message.
		String msg = "";

		switch (state) {
		case TelephonyManager.DATA_CONNECTED:
			msg += "Connected. IP traffic should be available. ";
			break;
		case TelephonyManager.DATA_CONNECTING:
			msg += "Currently setting up a data connection. ";
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			msg += "Disconnected. IP traffic not available. ";
			break;
		case TelephonyManager.DATA_SUSPENDED:
			msg += "Suspended. The connection is up, but "
					+ "IP traffic is temporarily unavailable.";

			break;
		}

		logMessage(msg);
	}	

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
		logMessage("Service state: "
				+ getServiceStateDesc(serviceState.getState()));
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		super.onSignalStrengthsChanged(signalStrength);

		int signalReport = signalStrength.getGsmSignalStrength();
		// GSM strength 0 to 31 maps to dBm as 2 × value − 113. For example, 10 gives −93 and 31
		// gives −51.
		if (99 != signalReport)
			signalDbm = (signalReport * 2) - 113;
		else
			// 99 == unknown
			signalDbm = 0;

		logMessage("Signal strength changed: " + signalDbm + "dBm");
	}	

}
