package com.lansato.sip.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * Static helpers for the "recentOperate" table in the per-user database.
 */
public class RecentOperateHelper {

    // 查询recentoperate
    public static ArrayList<OperateLog> queryOperateLogList(Context context,String username) {
        ArrayList<OperateLog> callLogList = null;
        try {

            DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
            Cursor cursor = myOpenHelper.query("recentOperate",
                    new String[]{"id", "username", "device_id", "date", "type", "display_name"},
                    null, null, null, null, "date DESC limit 0,5");
            Log.e("tracer6","进入查询数据库xxxxxx");
            callLogList = new ArrayList<OperateLog>();

            int username_index;
            int number_index;
            int date_index;
            int type_index;
            int displayName_index;
            int auto_id_index;
            OperateLog calllog;
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
            Log.e("tracer6","进入查询数据库");
                auto_id_index = cursor.getColumnIndex("id");
                username_index = cursor.getColumnIndex("username");
                number_index = cursor.getColumnIndex("device_id");
                date_index = cursor.getColumnIndex("date");
                type_index = cursor.getColumnIndex("type");
                displayName_index = cursor.getColumnIndex("display_name");
                calllog=new OperateLog();
                calllog.setUsername(cursor.getString(username_index));
                Log.e("tracer6","查询displayName:"+cursor.getString(displayName_index));
                calllog.setNumber(cursor.getString(number_index));
                calllog.setDate(cursor.getString(date_index));
                calllog.setType(cursor.getInt(type_index));
                calllog.setAuto_id(cursor.getInt(auto_id_index));
                calllog.setDisplayName(cursor.getString(displayName_index));
                callLogList.add(calllog);
                cursor.moveToNext();

            }
            cursor.close();
        } catch (Exception e) {
            Log.e("tracer6","Exception:"+e);
            callLogList = null;
            return callLogList;
        }
      return callLogList;
    }



    /**
     * Inserts only when the device_id is not among the five newest rows. Otherwise nothing is
     * written, but the transaction is still marked successful. This helper never trims the table.
     */
    public static void insertOperateLog(Context context,String username, OperateLog callLog) {
        DatabaseHelper myOpenHelper = DatabaseHelper.getInstance(context,username);
        SQLiteDatabase sqliteDataBase = myOpenHelper.getWritableDatabase();
        sqliteDataBase.beginTransaction(); //开始事务
        try {
        //在插入之前先判断最近五条记录中是否已有相同的设备
        Cursor cursor_LastOne=myOpenHelper.query("recentOperate",
                new String[]{"device_id"},null,null,null,null,
                "date DESC limit 0,5");
        boolean isExistLog = false;
        int dev_id_index;
        cursor_LastOne.moveToFirst();
        while (!cursor_LastOne.isAfterLast()) {
            dev_id_index = cursor_LastOne.getColumnIndex("device_id");
            String number = cursor_LastOne.getString(dev_id_index);
            if (number.equals(callLog.getNumber())) {
            Log.e("tracer6","插入和最后一条一样");
                isExistLog = true;
            }
            cursor_LastOne.moveToNext();
        }
        cursor_LastOne.close();
        if (!isExistLog) {
        Log.e("tracer6","进入插入数据库--2");
            ContentValues values = new ContentValues();
            values.put("username", callLog.getUsername());
            values.put("device_id", callLog.getNumber());
            values.put("date", callLog.getDate());
            values.put("type", callLog.getType());
            values.put("display_name", callLog.getDisplayName());
            long re = myOpenHelper.insert("recentOperate", null, values);
        Log.e("tracer6","insertre--2:"+re);

            values.clear();
        }
        sqliteDataBase.setTransactionSuccessful();
        } finally {
        sqliteDataBase.endTransaction();
        }
    }

}
