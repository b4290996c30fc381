/*
 * SQLiteOpenHelper that creates the seven tables used by the sql helpers and exposes thin wrappers
 * over the open database. getInstance caches helpers by account name in a static map and replaces
 * a cached helper whose context is not the caller's application context. Every wrapper, reads
 * included, goes through getWritableDatabase. countWithUnread derives the {total, unread} pairs
 * the helpers return.
 */
package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;

/**
 * One SQLite database per account ("<account>.db"), holding every table of the sql helpers.
 * getInstance keeps one helper per account (of the running application), and the wrappers all
 * work on its one cached database, so a transaction begun on getWritableDatabase() covers them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Compared with the version stored in each existing file; raising it makes the framework call
     * onUpgrade instead of onCreate.
     */
    private static final int VERSION = 1;
    /**
     * Only getInstance touches this map, and it does so under the class lock. Keys are exact
     * account strings.
     */
    private static final HashMap<String, DatabaseHelper> helpers = new HashMap<String, DatabaseHelper>();

    /**
     * Always the application context, and compared by identity in getInstance.
     */
    private final Context context;

    private DatabaseHelper(Context context, String account) {
        // Example: account "1001" opens the file "1001.db" in the app's database directory.
        super(context, account + ".db", null, VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context, String account) {
        DatabaseHelper helper = helpers.get(account);
        // Activities and services of one process share one application context, so they all get
        // the same helper. A new helper replaces the entry only when that context differs.
        if (helper == null || helper.context != context.getApplicationContext()) {
            // Storing the application context keeps the cached helper from holding an Activity
            // alive.
            helper = new DatabaseHelper(context.getApplicationContext(), account);
            helpers.put(account, helper);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the file does not exist yet. The column names here are the ones
        // the helpers use; for example, the alarms columns match AlarmHelper.COLUMNS.
        db.execSQL("CREATE TABLE recentCall (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
                + " device_id TEXT, domain TEXT, date TEXT, type INTEGER, displayName TEXT, nickName TEXT)");
        db.execSQL("CREATE TABLE recentOperate (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT,"
                + " device_id TEXT, date TEXT, type INTEGER, display_name TEXT)");
        db.execSQL("CREATE TABLE msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_date TEXT, msg_name TEXT,"
                + " msg_type TEXT, msg_media_type TEXT, msg_desc TEXT, msg_href TEXT, msg_content TEXT,"
                + " msg_src TEXT, msg_Read INTEGER DEFAULT 0, msg_sesstionType INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE contacts (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, username TEXT,"
                + " devid TEXT, isFriend INTEGER, remark TEXT)");
        db.execSQL("CREATE TABLE im (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, domain TEXT,"
                + " msg TEXT, isSend INTEGER, isRead INTEGER, status INTEGER, date INTEGER)");
        db.execSQL("CREATE TABLE pushNotices (id INTEGER PRIMARY KEY AUTOINCREMENT, msgid INTEGER,"
                + " time INTEGER, content TEXT, isRead INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE alarms (id INTEGER PRIMARY KEY AUTOINCREMENT, alarmtype INTEGER,"
                + " alarmuri TEXT, starttime TEXT, isRead INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        // getWritableDatabase opens the database on first use, running onCreate for a new file,
        // and returns the same open database after that.
        return getWritableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return getWritableDatabase().rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * {total, unread} of a table whose readColumn is 0 for an unread row.
     */
    int[] countWithUnread(String table, String readColumn) {
        // Both names are concatenated into the SQL, so only table and column names written in code
        // may be passed. Package-private access keeps callers inside the sql package.
        Cursor cursor = rawQuery("SELECT COUNT(*), SUM(CASE WHEN " + readColumn + " = 0 THEN 1 ELSE 0 END) FROM "
                + table, null);
        int[] counts = new int[2];
        // COUNT(*) always yields one row, even for an empty table, where SUM gives NULL rather
        // than 0. Example: read values 0, 1, 0 give {3, 2}.
        if (cursor.moveToFirst()) {
            counts[0] = cursor.getInt(0);
            counts[1] = cursor.getInt(1);
        }
        cursor.close();
        return counts;
    }
}
