package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lansato.sip.adapter.item.MyContacts;

import java.util.ArrayList;

/**
 * Static helpers for the "contacts" table of the account's database. devid is the contact's
 * device number (MyContacts.getDisplayname()).
 */
public class ContactsHelper {

    private static final String[] COLUMNS = {"id", "name", "username", "devid", "isFriend", "remark"};

    /**
     * In the order ContactAdapter's letter index groups them: initials A-Z, then "#", each by name
     * ignoring case.
     */
    public static ArrayList<MyContacts> queryContacts(Context context, String account) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("contacts", COLUMNS, null, null, null,
                null, "upper(substr(name, 1, 1)) NOT BETWEEN 'A' AND 'Z', name COLLATE NOCASE");
        ArrayList<MyContacts> list = new ArrayList<MyContacts>();
        while (cursor.moveToNext()) {
            list.add(read(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The name of the contact with that device number, or null when there is none.
     */
    public static String queryName(Context context, String account, String number) {
        Cursor cursor = DatabaseHelper.getInstance(context, account).query("contacts", new String[]{"name"},
                "devid = ?", new String[]{number}, null, null, "id");
        String name = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return name;
    }

    /**
     * Returns the stored contact when one with this device id is already there, and writes
     * nothing; otherwise inserts the contact and returns null.
     */
    public static MyContacts insertContacts(Context context, String account, String name, String username,
                                            String devid, boolean isFriend, String remark) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context, account);
        Cursor cursor = helper.query("contacts", COLUMNS, "devid = ?", new String[]{devid}, null, null, "id");
        MyContacts existing = cursor.moveToFirst() ? read(cursor) : null;
        cursor.close();
        if (existing == null) {
            helper.insert("contacts", null, values(name, username, devid, isFriend, remark));
        }
        return existing;
    }

    /**
     * Returns the number of rows changed.
     */
    public static int updateContacts(Context context, String account, int autoId, String name, String username,
                                     String devid, boolean isFriend, String remark) {
        return DatabaseHelper.getInstance(context, account).update("contacts",
                values(name, username, devid, isFriend, remark), "id = ?", new String[]{String.valueOf(autoId)});
    }

    public static void deleteContacts(Context context, String account, int autoId) {
        DatabaseHelper.getInstance(context, account).delete("contacts", "id = ?",
                new String[]{String.valueOf(autoId)});
    }

    private static ContentValues values(String name, String username, String devid, boolean isFriend,
                                        String remark) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("username", username);
        values.put("devid", devid);
        values.put("isFriend", isFriend ? 1 : 0);
        values.put("remark", remark);
        return values;
    }

    private static MyContacts read(Cursor cursor) {
        MyContacts contacts = new MyContacts();
        contacts.setAuto_id(String.valueOf(cursor.getInt(0)));
        contacts.setName(cursor.getString(1));
        contacts.setUsername(cursor.getString(2));
        contacts.setDisplayname(cursor.getString(3));
        contacts.setFirend(cursor.getInt(4) == 1);
        contacts.setRemark(cursor.getString(5));
        return contacts;
    }
}
