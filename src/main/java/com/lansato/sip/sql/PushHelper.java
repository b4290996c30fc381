/*
 * Reads the msgs table through DatabaseHelper. Each row carries a date string and two text
 * columns, and no row id is copied into the notices it builds. markRead and the count both use
 * msg_Read.
 */
package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lansato.sip.adapter.item.PushNotice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Counts, lists and marks read the "msgs" table, the push messages updateMessageTask stores (msg_Read 0 = unread).
 */
public class PushHelper {

    /**
     * {total, unread} push messages of the account.
     */
    public static int[] requestPushMsgNumber(Context context, String account) {
        return DatabaseHelper.getInstance(context, account).countWithUnread("msgs", "msg_Read");
    }

    /**
     * The account's push messages as notices: msg_desc then msg_content as texts, msg_date as time.
     */
    public static ArrayList<PushNotice> queryMsgs(Context context, String account) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("msgs",
                new String[]{"msg_date", "msg_desc", "msg_content", "msg_Read"}, null, null, null, null, null);
        ArrayList<PushNotice> list = new ArrayList<PushNotice>();
        // A new format on each call keeps this non-thread-safe class unshared. It parses in the
        // device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        while (cursor.moveToNext()) {
            PushNotice notice = new PushNotice();
            try {
                // A date that does not match the pattern is logged, and the notice is still added
                // without its time set.
                notice.setTime(format.parse(cursor.getString(0)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // msg_desc is added first and msg_content second, so readers of the text list depend
            // on that order.
            notice.getTextContents().add(cursor.getString(1));
            notice.getTextContents().add(cursor.getString(2));
            // Only a stored 1 counts as read.
            notice.setMarkRead(cursor.getInt(3) == 1);
            list.add(notice);
        }
        cursor.close();
        return list;
    }

    public static void markRead(Context context, String account) {
        ContentValues values = new ContentValues();
        values.put("msg_Read", 1);
        // A null where clause flags every push message of the account.
        DatabaseHelper.getInstance(context, account).update("msgs", values, null, null);
    }
}
