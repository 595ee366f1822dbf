/*
 * Hands out packet sequence numbers from 0 to 65535 and keeps the last one in the default shared
 * preferences, so numbering carries on after a restart. Because the method is static synchronized,
 * callers in this process never get the same number at once.
 */
package cz.solledor.gpstrack.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PacketCounter {

	@SuppressLint("CommitPrefEdits")
	static public synchronized int nextCounter(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// With nothing stored, the default -1 makes the first number handed out 0.
		int counter = prefs.getInt("MESSAGE_PACKET_COUNTER", -1);
		counter++;

		// set counter to 0 if overflow
		if (65535 < counter)
			counter = 0;

		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("MESSAGE_PACKET_COUNTER", counter);
		editor.commit();
		return counter;
	}
}
