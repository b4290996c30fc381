/*
 * Reads and writes rows of the account's alarms table through the cached DatabaseHelper, mapping
 * each row to an AlarmLog by one shared column order. insert stores an AlarmXML as unread.
 * queryOne finds a row by alarm type, uri and start time. requestNumber counts all rows and the
 * unread ones, and markRead flags every row read.
 */
package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lansato.sip.adapter.item.AlarmLog;
import com.lansato.sip.xml.alarm.AlarmXML;

import java.util.ArrayList;

/**
 * Static helpers for the "alarms" table of the account's database.
 */
public class AlarmHelper {

    /**
     * read() fetches columns by index, so this order must match the positions used there.
     */
    private static final String[] COLUMNS = {"id", "alarmtype", "alarmuri", "starttime", "isRead"};

    /**
     * The stored alarm of that type, source and start time, or null.
     */
    public static AlarmLog queryOne(Context context, String account, int alarmtype, String alarmuri,
                                    String starttime) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("alarms", COLUMNS,
                "alarmtype = ? AND alarmuri = ? AND starttime = ?",
                new String[]{String.valueOf(alarmtype), alarmuri, starttime}, null, null, "id");
        AlarmLog log = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        return log;
    }

    public static void insert(Context context, String account, AlarmXML alarmXML) {
        ContentValues values = new ContentValues();
        values.put("alarmtype", alarmXML.getAlarmtype());
        values.put("alarmuri", alarmXML.getAlarmuri());
        values.put("starttime", alarmXML.getStarttime());
        // New alarms start unread, and requestNumber counts isRead = 0 as unread.
        values.put("isRead", 0);
        DatabaseHelper.getInstance(context, account).insert("alarms", null, values);
    }

    public static void delete(Context context, String account, AlarmLog alarmLog) {
        DatabaseHelper.getInstance(context, account).delete("alarms", "id = ?",
                new String[]{String.valueOf(alarmLog.getId())});
    }

    /**
     * {total, unread} alarms of the account.
     */
    public static int[] requestNumber(Context context, String account) {
        // Example: five rows, two of them with isRead 0, gives {5, 2}.
        return DatabaseHelper.getInstance(context, account).countWithUnread("alarms", "isRead");
    }

    /**
     * The stored alarms, newest first.
     */
    public static ArrayList<AlarmLog> queryAlarms(Context context, String account) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("alarms", COLUMNS,
                null, null, null, null, "id DESC");
        ArrayList<AlarmLog> list = new ArrayList<AlarmLog>();
        // moveToNext starts before the first row, so every row is visited; an empty table gives an
        // empty list.
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        cursor.close();
        return list;
    }

    public static void markRead(Context context, String account) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // A null where clause marks every alarm of the account, not just those shown.
        DatabaseHelper.getInstance(context, account).update("alarms", values, null, null);
    }

    private static AlarmLog read(Cursor cursor) {
        AlarmLog log = new AlarmLog();
        log.setId(cursor.getInt(0));
        log.setAlarmtype(cursor.getInt(1));
        log.setAlarmuri(cursor.getString(2));
        log.setStarttime(cursor.getString(3));
        // Any stored value other than 1 reads as unread.
        log.setRead(cursor.getInt(4) == 1);
        return log;
    }
}
