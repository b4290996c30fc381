package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static helpers for the "recentCall" table in the per-user database that
 * DatabaseHelper.getInstance(context, username) returns.
 */
public class RecentCallHelper {
    // 查询
    public static ArrayList<CallLog> querycallLogList(Context context,String username) {
        CallLog calllog=null;
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        Cursor cursor = myOpenHelper.query("recentCall",
                new String[]{"id","username", "device_id", "domain", "date", "type","displayName","nickName"},
                null, null, null, null, "date DESC");
        ArrayList<CallLog> callLogList = new ArrayList<CallLog>();
        int username_index;
        int number_index;
        int date_index;
        int type_index;
        int displayName_index;
        int auto_id_index;
        int nickname_index;
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            auto_id_index = cursor.getColumnIndex("id");
            username_index = cursor.getColumnIndex("username");
            number_index = cursor.getColumnIndex("device_id");
            date_index = cursor.getColumnIndex("date");
            type_index = cursor.getColumnIndex("type");
            cursor.getColumnIndex("domain");
            displayName_index = cursor.getColumnIndex("displayName");
            nickname_index=cursor.getColumnIndex("nickName");
            calllog=new CallLog();
            calllog.setUsername(cursor.getString(username_index));
            calllog.setNumber(cursor.getString(number_index));
            calllog.setDate(cursor.getString(date_index));
            calllog.setType(cursor.getInt(type_index));
            calllog.setAuto_id(cursor.getInt(auto_id_index));
            calllog.setDisplayName(cursor.getString(displayName_index));
            calllog.setNickName(cursor.getString(nickname_index));
            callLogList.add(calllog);
            cursor.moveToNext();

        }
        cursor.close();
        return callLogList;
    }

    /**
     根据id修改通话记录中的昵称
     */
    public static int updateCallLog(Context context,String username, int id, String nickname) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        ContentValues values = new ContentValues();
        values.put("nickName", nickname);
        int rows = myOpenHelper.update("recentCall", values,
                "id= ?",new String[]{String.valueOf(id)});
        Log.e("tracer","updateCallLog-is:"+rows);
        values.clear();
        return rows;

    }
    /**
     根据device_id修改通话记录中的昵称
     */
    public static int updateCallLogByDeviceId(Context context,String username, String nickname, String deviceID) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        ContentValues values = new ContentValues();
        values.put("nickName", nickname);
        int rows = myOpenHelper.update("recentCall", values,
                "device_id= ?",new String[]{String.valueOf(deviceID)});
        values.clear();
        return rows;

    }



    /**
     * Keeps the table at about 500 rows. When 500 or more rows exist, the row with the smallest id
     * is deleted before the new row is inserted, so 500 rows become 500 again. The count, the
     * delete and the insert all run in one transaction and commit together.
     */
    public static void insertCallLog(Context context,String username, CallLog callLog) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        SQLiteDatabase sqliteDataBase=myOpenHelper.getWritableDatabase();
        sqliteDataBase.beginTransaction(); //开始事务
        //在进行查询之前先判断数据库中记录条数
        Cursor cursor_count = myOpenHelper.query("recentCall",
                new String[]{"COUNT(id) as Count"},
                null, null, null, null, null);

        int count_index;
        if (cursor_count.moveToFirst()) {
            count_index = cursor_count.getColumnIndex("Count");
            int count = cursor_count.getInt(count_index);
            // "count > 499" means the table already holds 500 or more rows.
            if (count > 499) {
                //获取表里id最小的值
                Cursor cursor = myOpenHelper.rawQuery("select min(id) as id from recentCall", null);
                int idIndex;
                int min_id;
                if (cursor.moveToFirst()) {
                    idIndex = cursor.getColumnIndex("id");
                    min_id = cursor.getInt(count_index);
                    myOpenHelper.delete("recentCall", "id= ?", new String[]{String.valueOf(min_id)});

                }
                cursor.close();

                ContentValues values = new ContentValues();
                values.put("username", callLog.getUsername());
                values.put("device_id", callLog.getNumber());
                values.put("date", callLog.getDate());
                values.put("type", callLog.getType());
                values.put("displayName", callLog.getDisplayName());
                Log.e("tracer","callLog.getDisplayName():"+callLog.getDisplayName());
                values.put("nickName", callLog.getNickName());
                myOpenHelper.insert("recentCall", null, values);


            } else {

                ContentValues values = new ContentValues();
                values.put("username", callLog.getUsername());
                values.put("device_id", callLog.getNumber());
                values.put("date", callLog.getDate());
                values.put("type", callLog.getType());
                values.put("displayName", callLog.getDisplayName());
                Log.e("tracer","callLog.getDisplayName():"+callLog.getDisplayName());
                values.put("nickName", callLog.getNickName());
                long insertre = myOpenHelper.insert("recentCall", null, values);
                Log.e("tracer","insertre:"+insertre);
            }
        }
        cursor_count.close();
        sqliteDataBase.setTransactionSuccessful();
        sqliteDataBase.endTransaction();
        // Sent only after endTransaction, so receivers that re-read the table see the committed
        // row.
        context.sendBroadcast(new Intent("com.lansato.sip.action.updata.callLog"));

    }

    /*删除一条通话记录*/
    public static void deleteOne(Context context,String username, int id) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        myOpenHelper.delete("recentCall", "id= ?", new String[]{String.valueOf(id)});
    }

    //批量删除数据
    public static void deleteMore(Context context,String username, int[] ids) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        SQLiteDatabase sqliteDataBase=myOpenHelper.getWritableDatabase();
        sqliteDataBase.beginTransaction(); //开始事务
        for (int i = 0; i < ids.length; i++) {
            int id = ids[i];
            //where条件页可以应用与insert,update,delete
            myOpenHelper.delete("recentCall", "id = ?", new String[]{String.valueOf(id)});
        }
        sqliteDataBase.setTransactionSuccessful();
        sqliteDataBase.endTransaction();
    }

}
