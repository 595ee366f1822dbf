/*
 * Base class for table-backed stores that share the database from DatabaseHelper. Subclasses
 * supply the table name, a count rule and the row mapping. insert, delete and nextBufferPosition
 * are synchronized on the store, and insert and delete each run in their own transaction.
 */
package cz.solledor.gpstrack.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import cz.solledor.gpstrack.database.DatabaseHelper;

@SuppressWarnings("WeakerAccess")
public abstract class RecordStore {

	private final static String tag = RecordStore.class.getSimpleName();

	/**
	 * The handle comes from DatabaseHelper's shared instance, and subclasses use it directly.
	 */
	final SQLiteDatabase db;
	private final Context context;
	private final String tableName;

	RecordStore(final Context context, String tableName) {
		this.context = context;
		this.tableName = tableName;

		db = DatabaseHelper.getInstance(context).getDatabase();
	}

	protected abstract long count();

	private int maxBufferSize() {
		return 65536;
	}

	synchronized long countWhere(String where, String[] whereArgs) {
		String qs = "";
		// A null or empty where counts the whole table.
		if (!TextUtils.isEmpty(where))
			qs = " WHERE " + where;
		return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM " + getTableName() + qs, whereArgs);
	}

	protected abstract ContentValues toValues(Object item);

	/**
	 * Limit "1" returns at most the first row in orderBy order, and the caller must close the
	 * cursor.
	 */
	public synchronized Cursor query(String orderBy) {
		return db.query(getTableName(), null, null, null, null, null, orderBy, "1");
	}

	/**
	 * Returns the subclass count() taken inside the transaction after the replace, or 0 if
	 * toValues or replace throws first.
	 */
	public synchronized long insert(Object item) {
		db.beginTransaction();
		long count = 0L;
		try {
			ContentValues values = toValues(item);
			// replace overwrites any existing row with the same id, which is how reused buffer ids
			// evict old rows.
			long rowId = db.replace(tableName, null, values);
			count = count();
			// Throwing on -1 sends control to the catch, so the transaction is not marked
			// successful and is rolled back.
			if (-1 == rowId)
				throw new SQLiteException();
			else {
				Log.i("NEW " + tableName + " RECORD ID", String.valueOf(rowId));
				Log.i("GEOTRACKER", "Saved to DB: " + values.toString());
				db.setTransactionSuccessful();
			}
		} catch (SQLiteException ex) {
			Log.i("GEOTRACKER", "Can not write DB: ", ex);
		} finally {
			db.endTransaction();
		}
		return count;
	}

	protected abstract String getTableName();

	synchronized void delete(String where, String[] whereArgs) {
		db.beginTransaction();
		try {
			// The counts are logged inside the transaction, so they show the delete before it is
			// committed.
			Log.d(tag, "Size before remove: " + count());
			db.delete(getTableName(), where, whereArgs);
			Log.d(tag, String.valueOf(count()));
			db.setTransactionSuccessful();
			Log.d(tag, "ITEM succesfully removed");
			Log.d(tag, "Size after remove: " + count());
		} catch (SQLiteException ex) {
			Log.i("GEOTRACKER", "Can not write DB: ", ex);
		} finally {
			db.endTransaction();
		}
	}

	// Record ids cycle from 1 to maxBufferSize(), persisted per table.
	@SuppressLint("CommitPrefEdits")
	synchronized long nextBufferPosition() {
		final String BUFFER_POSITION_KEY = "ABUFFER_POSITION_" + tableName;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		// With no stored value the first id is 1; a stored 65536 gives 65537, which exceeds the
		// maximum and wraps to 1.
		int position = prefs.getInt(BUFFER_POSITION_KEY, 0) + 1;
		position = (maxBufferSize() < position) ? 1 : position;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(BUFFER_POSITION_KEY, position);
		// commit writes synchronously, so the stored position is persisted before the id is
		// returned.
		editor.commit();
		return position;
	}

}
