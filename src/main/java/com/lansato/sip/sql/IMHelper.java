package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lansato.sip.adapter.item.IM_Contacts;

import java.util.ArrayList;

/**
 * Static helpers for the "im" table of the account's database: instant messages exchanged with
 * peers, one conversation per peer user name.
 */
public class IMHelper {

    /**
     * Stores one message. isRead is 0 for an unread message; status is the engine's message
     * status.
     */
    public static void add2SQL(Context context, String account, String username, String domain, String msg,
                               boolean isSend, int isRead, int status) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("domain", domain);
        values.put("msg", msg);
        values.put("isSend", isSend ? 1 : 0);
        values.put("isRead", isRead);
        values.put("status", status);
        values.put("date", System.currentTimeMillis());
        DatabaseHelper.getInstance(context, account).insert("im", null, values);
    }

    /**
     * {total, unread} messages of the account.
     */
    public static int[] requestIMMsgNumber(Context context, String account) {
        return DatabaseHelper.getInstance(context, account).countWithUnread("im", "isRead");
    }

    /**
     * The conversations, latest first; a peer stored as a contact shows under the contact's name.
     */
    public static ArrayList<IM_Contacts> queryConversations(Context context, String account) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).rawQuery(
                "SELECT username, domain, MAX(id), SUM(CASE WHEN isRead = 0 THEN 1 ELSE 0 END),"
                        + " (SELECT name FROM contacts WHERE devid = im.username) FROM im"
                        + " GROUP BY username ORDER BY MAX(id) DESC", null);
        ArrayList<IM_Contacts> list = new ArrayList<IM_Contacts>();
        while (cursor.moveToNext()) {
            IM_Contacts contacts = new IM_Contacts();
            contacts.setUsername(cursor.getString(0));
            contacts.setDomain(cursor.getString(1));
            contacts.setUnread(cursor.getInt(3));
            contacts.setDisplayName(cursor.isNull(4) ? cursor.getString(0) : cursor.getString(4));
            list.add(contacts);
        }
        cursor.close();
        return list;
    }

    /**
     * The messages exchanged with one peer, oldest first. Showing them reads them, so the
     * conversation is marked read.
     */
    public static ArrayList<ChatMessage> queryHistory(Context context, String account, String username) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context, account);
        Cursor cursor = helper.query("im", new String[]{"msg", "isSend", "status", "date"},
                "username = ?", new String[]{username}, null, null, "id");
        ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
        while (cursor.moveToNext()) {
            list.add(new ChatMessage(cursor.getString(0), cursor.getInt(1) == 1, cursor.getInt(2),
                    cursor.getLong(3)));
        }
        cursor.close();
        ContentValues values = new ContentValues();
        values.put("isRead", 1);
        helper.update("im", values, "username = ?", new String[]{username});
        return list;
    }

    /**
     * Deletes the conversations of the checked items of the list.
     */
    public static void deleteMore(Context context, String account, ArrayList<IM_Contacts> all) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context, account);
        for (IM_Contacts contacts : all) {
            if (contacts.isCheckFlag()) {
                helper.delete("im", "username = ?", new String[]{contacts.getUsername()});
            }
        }
    }

    /**
     * One stored message of a conversation.
     */
    public static class ChatMessage {
        private final String msg;
        private final boolean send;
        private final int status;
        private final long date;

        public ChatMessage(String msg, boolean send, int status, long date) {
            this.msg = msg;
            this.send = send;
            this.status = status;
            this.date = date;
        }

        public String getMsg() {
            return msg;
        }

        public boolean isSend() {
            return send;
        }

        public int getStatus() {
            return status;
        }

        public long getDate() {
            return date;
        }
    }
}
