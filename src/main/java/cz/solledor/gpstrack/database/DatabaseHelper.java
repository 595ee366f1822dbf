/*
 * Keeps one process-wide SQLite open helper for the "gpstrack" database at schema version 1 and
 * caches its writable connection. onCreate builds the location and message tables and their
 * indexes, and onUpgrade does nothing. Two static helpers convert between epoch milliseconds and
 * the "yyyy-MM-dd HH:mm:ss" GMT text used for record timestamps.
 */
package cz.solledor.gpstrack.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper for SQLite database
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Used for logging
     */
    private static final String TAG = DatabaseHelper.class.getName();

    /**
     * These run right after each table is created, and IF NOT EXISTS lets them run again without
     * error.
     */
    private static final String[] locationIndexes = {
        "CREATE INDEX IF NOT EXISTS timestamp ON location(timestamp)",
        "CREATE INDEX IF NOT EXISTS done ON location(done)"
    };
    private static final String[] messageIndexes = {
        "CREATE INDEX IF NOT EXISTS timestamp ON message(timestamp)"
    };
    /**
     * Created lazily by getInstance, which builds the helper only on its first call and ignores
     * the contexts passed on later calls.
     */
    private static DatabaseHelper instance = null;

    private SQLiteDatabase database= null;

    private DatabaseHelper(Context context) {
        super(context, "gpstrack", null, 1);
    }

    /**
     * Returns database record timestamp from formatted string
     */
    public static long parseTimestamp(String timestamp) {
        // Each call builds a new formatter fixed to the US locale and GMT, so the result does not
        // depend on device settings; for example, "1970-01-01 00:01:00" parses to 60000.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Input that does not parse is printed and yields 0, which cannot be told apart from the
        // epoch itself.
        long when = 0;
        try {
            when = dateFormat.parse(timestamp).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return when;
    }

    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Returns database record timestamp from millis
     */
    public static String formatTimestamp(long millis) {
        // Uses the same pattern and zone as parseTimestamp, so formatTimestamp(0) returns
        // "1970-01-01 00:00:00" and parses back to 0.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = new Date(millis);
        return dateFormat.format(date);
    }

    public SQLiteDatabase getDatabase() {
        // The writable connection is opened on first use and reused until close() clears the
        // field.
        if (database == null) {
            database= getWritableDatabase();
        }
        return database;
    }

    @Override
    public void close() {
        if (database!= null && database.isOpen()) database.close();
        // Clearing the field makes the next getDatabase call open a new connection.
        database= null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (database != null) {
            if (database.isOpen()) {
                database.close();
            }
            database= null;
        }
        super.finalize();
    }

    /**
     * Create structure
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "Create tables: location");
        // SQLite assigns integer affinity to any declared type containing INT, so the MEDIUMINT,
        // SMALLINT and TINYINT columns all store plain integers.
        db.execSQL("CREATE TABLE IF NOT EXISTS location(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "timestamp DATETIME, latitude INTEGER, longitude INTEGER, " +
            "altitude MEDIUMINT, azimuth SMALLINT, speed SMALLINT, mcc SMALLINT, mnc SMALLINT, lac SMALLINT, cell_id SMALLINT, " +
            "accuracy TINYINT, " +
            "done TINYINT)");
        for (String sql : locationIndexes) {
            db.execSQL(sql);
        }

        Log.i(TAG, "Create tables: message");
        db.execSQL("CREATE TABLE IF NOT EXISTS message(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "type INTEGER, " +
            "version TEXT, " +
            "body TEXT, " +
            "timestamp INTEGER, " +
            "packet INTEGER)");
        for (String sql : messageIndexes) {
            db.execSQL(sql);
        }
    }

    /**
     * The helper is built with version 1, so there is no older stored version for this hook to
     * handle.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
}
