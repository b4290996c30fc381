/*
 * Parses one alarm XML document on its own thread, stores the alarm in the current account's alarm
 * table, tells listeners by broadcast and raises a status-bar notification. With no account in
 * CloudConfig, an unparsed document or an alarm type of 0, nothing is stored or shown. A record
 * with the same type, URI and start time is deleted before the new one is inserted. Parse and read
 * errors are only printed, so a bad document ends the thread silently.
 */
package com.lansato.sip.xml.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.item.AlarmLog;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.AlarmHelper;
import com.lansato.sip.ui.activity.AlarmActivity;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ProcessorAlarm extends Thread {
    private Context context;
    private String xmlString;

    public ProcessorAlarm(Context context, String xmlString) {
        this.context = context;
        this.xmlString = xmlString;
    }

    @Override
    public void run() {
        try {
            StringReader stringReader = new StringReader(xmlString);
            InputSource inputSource = new InputSource(stringReader);
            AlarmDomServer alarmDomServer = new AlarmDomServer();
            AlarmXML alarmXML = alarmDomServer.parseXML(inputSource);

            // A type of 0 is treated as no alarm and dropped without touching the database.
            if (alarmXML != null && alarmXML.getAlarmtype() != 0) {
                String account = CloudConfig.getCloudConfig().getString(context, "key_username");
                if (account != null) {
                    //对数据库进行操作
                    AlarmLog oldAlarmLog = AlarmHelper.queryOne(context, account, alarmXML.getAlarmtype(),
                            alarmXML.getAlarmuri(), alarmXML.getStarttime());
                    // A hit means this alarm was already logged, so the old row is removed and the
                    // new one is inserted in its place.
                    if(oldAlarmLog != null) {
                        AlarmHelper.delete(context, account, oldAlarmLog);
                        //插入新记录
                        AlarmHelper.insert(context, account, alarmXML);

                        Intent i = new Intent("com.lansato.sip.action.alarm.receive");
                        // Receivers tell the two cases apart by extra: msg2 carries the replaced
                        // old record, while msg1 with value 1 marks a new alarm.
                        i.putExtra("msg2", oldAlarmLog);
                        context.sendBroadcast(i);
                    }
                    else{
                        AlarmHelper.insert(context, account, alarmXML);

                        Intent i = new Intent("com.lansato.sip.action.alarm.receive");
                        i.putExtra("msg1", 1);
                        context.sendBroadcast(i);
                    }
                    //显示通知栏
                    showAlarmNotification();
                }
            }

        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showAlarmNotification() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, AlarmActivity.class);  //点击通知栏后 关联的activity

        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent for every alarm.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 3457, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The missed-alarm count lives on the application object and is bumped before use, so if
        // it was 2, the stored value and the number in the text both become 3.
        int n = ((MyApplication) context.getApplicationContext()).getMissAlarmNumber();
        ((MyApplication) context.getApplicationContext()).setMissAlarmNumber(++n);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.alarm_48).setContentTitle(context.getString(R.string.alarm_msg))
                .setContentText(context.getString(R.string.alarm_msg) + " " + n).setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent);
        Notification notification = builder.build();
        // Plain assignment replaces whatever flags the builder set with just FLAG_SHOW_LIGHTS.
        notification.flags = Notification.FLAG_SHOW_LIGHTS;
        // A single fixed id means each alarm replaces the previous notification; only the count in
        // the text shows how many arrived.
        notificationManager.cancel(13399);
        notificationManager.notify(13399, notification);
    }
}
