/*
 * Stores fetched notices in the pushNotices table and reads them back as PushNotice objects.
 * insertNotice serialises the notice's text list into one JSON array string, and queryNotices
 * parses that string back into the list, so both must keep the same format. The count and markRead
 * both use the isRead column, where 0 means unread.
 */
package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lansato.sip.adapter.item.PushNotice;
import com.lansato.sip.json.GetMsgReponseJson;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Static helpers for the "pushNotices" table of the account's database: the notices that
 * PushMsgManager fetches, their texts kept as one JSON array.
 */
public class PushNoticesHelper {

    public static void insertNotice(Context context, String account, GetMsgReponseJson.Value value) {
        ContentValues values = new ContentValues();
        values.put("msgid", value.getMessageid());
        values.put("time", value.getTime());
        // Example: the texts a and b are stored as the text ["a","b"].
        values.put("content", new JSONArray(value.getTextContents()).toString());
        values.put("isRead", 0);
        DatabaseHelper.getInstance(context, account).insert("pushNotices", null, values);
    }

    /**
     * {total, unread} notices of the account.
     */
    public static int[] questPushNoticeNumber(Context context, String account) {
        return DatabaseHelper.getInstance(context, account).countWithUnread("pushNotices", "isRead");
    }

    /**
     * The stored notices, newest first.
     */
    public static ArrayList<PushNotice> queryNotices(Context context, String account) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("pushNotices",
                new String[]{"id", "time", "content", "isRead"}, null, null, null, null, "time DESC, id DESC");
        ArrayList<PushNotice> list = new ArrayList<PushNotice>();
        while (cursor.moveToNext()) {
            PushNotice notice = new PushNotice();
            notice.setId(cursor.getInt(0));
            notice.setTime(cursor.getLong(1));
            try {
                JSONArray texts = new JSONArray(cursor.getString(2));
                for (int i = 0; i < texts.length(); i++) {
                    notice.getTextContents().add(texts.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Only a stored 1 counts as read.
            notice.setMarkRead(cursor.getInt(3) == 1);
            list.add(notice);
        }
        cursor.close();
        return list;
    }

    public static void markRead(Context context, String account) {
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        // A null where clause marks every notice of the account read.
        DatabaseHelper.getInstance(context, account).update("pushNotices", values, null, null);
    }
}
