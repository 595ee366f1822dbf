/*
 * Persists location fixes in the location table and reads them back as a pending queue. toValues
 * scales each fix to integers and marks it not done. getPendingLocations returns up to 15 of the
 * oldest pending rows by timestamp, with their ids set. markDone flags those ids as done so that
 * count and later reads skip them.
 */
package cz.solledor.gpstrack.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import cz.solledor.gpstrack.database.DatabaseHelper;
import cz.solledor.gpstrack.database.model.CellInfo;
import cz.solledor.gpstrack.database.model.LocationRecord;

public class LocationStore extends RecordStore {

	public LocationStore(final Context context) {
		super(context, "location");
	}

	@Override
	public long count() {
		// Only pending rows count, not the ones markDone has flagged.
		return countWhere("done = ?", new String[]{"0"});
	}

	@Override
	protected ContentValues toValues(Object locItem) {
		LocationRecord item = ((LocationRecord) locItem);
		ContentValues values = new ContentValues();

		Location location = item.getLocation();

		// Ids come from the cyclic buffer position, so once the ids wrap, the replace in insert
		// overwrites the older row with the same id.
		values.put("id", nextBufferPosition());
		values.put("timestamp", DatabaseHelper.formatTimestamp(location.getTime()));
		// Degrees are stored as millionths: 50.087654 becomes 50087654, and the read-back divides
		// by 1e6.
		values.put("latitude", Math.round(location.getLatitude() * 1e6));
		values.put("longitude", Math.round(location.getLongitude() * 1e6));
		// Altitude is stored in tenths of a metre: 245.37 m becomes 2454.
		values.put("altitude", Math.round(location.getAltitude() * 10));
		values.put("azimuth", Math.round(location.getBearing()));
		// Multiplying m/s by 36 gives tenths of km/h: 10 m/s becomes 360.
		values.put("speed", Math.round(location.getSpeed() * 36));
		// The accuracy is rounded up to a whole metre, so 4.2 becomes 5.0.
		values.put("accuracy", Math.ceil(location.getAccuracy()));
		// 0 marks the row pending until markDone sets it to 1.
		values.put("done", 0);

		CellInfo cellInfo = item.getCellInfo();
		// Without cell info, the four cell columns stay null, and getPendingLocations checks mcc
		// for null to detect this.
		if (cellInfo != null) {
			values.put("mcc", cellInfo.getMcc());
			values.put("mnc", cellInfo.getMnc());
			values.put("lac", cellInfo.getLac());
			values.put("cell_id", cellInfo.getCellId());
		}

		return values;
	}

	public synchronized void markDone(List<LocationRecord> records) {
		// An empty list issues no SQL, which also avoids an empty IN ().
		if (records.size() > 0) {
			String ids = "";
			for (LocationRecord p : records) {
				if (ids.length() > 0)
					ids += ", ";
				// getPendingLocations stores each row's id with setId, so this reads the id
				// back, giving e.g. "3, 7, 12".
				ids += p.getId();
			}
			try {
				db.beginTransaction();
				db.execSQL("UPDATE " + getTableName() + " SET done = 1 WHERE id IN (" + ids + ")");
				db.setTransactionSuccessful();
			} catch (SQLiteException ex) {
				Log.i("GEOTRACKER", "Can not write DB: ", ex);
			} finally {
				// If execSQL throws, the transaction was never marked successful, so
				// endTransaction rolls back and the error is only logged.
				db.endTransaction();
			}
		}
	}

	@Override
	protected String getTableName() {
		return "location";
	}

	public List<LocationRecord> getPendingLocations() {
		List<LocationRecord> locations = new ArrayList<>();
		db.beginTransaction();
		Cursor cursor = null;
		try {
			// The limit "15" caps each batch; rows are ordered by the stored timestamp string.
			cursor = db.query("location", null, "done = ?", new String[]{"0"}, null, null, "timestamp ASC", String.valueOf(15));
			// On an empty result the cursor is already after the last row, so the loop is skipped
			// and an empty list is returned.
			cursor.moveToFirst();
			// Column indexes are looked up once here rather than on every row.
			int indexId = cursor.getColumnIndex("id");
			int indexTimstamp = cursor.getColumnIndex("timestamp");
			int indexLatitude = cursor.getColumnIndex("latitude");
			int indexLongitude = cursor.getColumnIndex("longitude");
			int indexAltitude = cursor.getColumnIndex("altitude");
			int indexAzimuth = cursor.getColumnIndex("azimuth");
			int indexSpeed = cursor.getColumnIndex("speed");
			int indexAccuracy = cursor.getColumnIndex("accuracy");
			int indexMcc = cursor.getColumnIndex("mcc");
			int indexMnc = cursor.getColumnIndex("mnc");
			int indexLac = cursor.getColumnIndex("lac");
			int indexCellId = cursor.getColumnIndex("cell_id");

			while (!cursor.isAfterLast()) {
				Location location = new Location("gps");
				location.setLatitude(cursor.getInt(indexLatitude) / 1e6);
				location.setLongitude(cursor.getInt(indexLongitude) / 1e6);
				location.setAltitude(cursor.getInt(indexAltitude) / 10D);
				location.setBearing(cursor.getInt(indexAzimuth));
				location.setSpeed(cursor.getInt(indexSpeed) / 10F);
				location.setAccuracy(cursor.getShort(indexAccuracy));
				location.setTime(DatabaseHelper.parseTimestamp(cursor.getString(indexTimstamp)));

				LocationRecord locationRecord = new LocationRecord(location);
				// The id kept here is what markDone later puts in its IN list.
				locationRecord.setId(cursor.getInt(indexId));

				if (!cursor.isNull(indexMcc)) {
					int mcc = cursor.getInt(indexMcc);
					int mnc = cursor.getInt(indexMnc);
					int lac = cursor.getInt(indexLac);
					int cellId = cursor.getInt(indexCellId);
					CellInfo cellInfo = new CellInfo(mcc, mnc, lac, cellId);
					locationRecord.setCellInfo(cellInfo);
				}
				locations.add(locationRecord);
				cursor.moveToNext();
			}
		} finally {
			if (cursor != null)
				cursor.close();
			// The cursor is closed and the transaction is ended even when reading throws.
			db.endTransaction();
		}

		return locations;
	}

}
