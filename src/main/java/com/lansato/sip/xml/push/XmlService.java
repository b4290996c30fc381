/*
 * Runs the push-message poll in the background and shows a notification when new messages are
 * stored. Each start command reschedules an updateMessageTask on a Timer. The receiver registered
 * in onCreate listens for the pushMsg broadcast that the task's database insert sends, then posts
 * one shared notification.
 */
package com.lansato.sip.xml.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.ui.activity.PushActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.linphone.mediastream.Log;

public class XmlService extends Service {

	private Timer timer;
	private MyBroadcastReceive myBroadcastReceive;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		myBroadcastReceive = new MyBroadcastReceive();
		registerReceiver(myBroadcastReceive, new IntentFilter("com.lansato.sip.action.pushMsg"));
		Log.e("", "推送服务onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Poll period in milliseconds, defaulting to 10 * 1000 = 10 seconds when the preference is
		// absent.
		long time = PreferenceManager.getDefaultSharedPreferences(this).getLong("update_message_time", 10 * 1000);
		synchronized (this) {
			// Cancelling the old timer keeps repeated startService calls from stacking several
			// polling loops.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask task = new updateMessageTask(this);
			// A delay of 0 runs the first poll at once, then repeats every time milliseconds.
			timer.schedule(task, 0, time);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		Log.e("", "推送服务onDestroy");
		timer.cancel();
		unregisterReceiver(myBroadcastReceive);
		super.onDestroy();
	}

	private void showPushNotification(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, PushActivity.class); // 点击通知栏后
																					// 关联的activity

		PendingIntent contentIntent = PendingIntent.getActivity(this, 2, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Increment, then store; with 4 missed pushes already counted, the text reads the push
		// string plus 5.
		int n = ((MyApplication) getApplication()).getMissPushNumber();
		((MyApplication) getApplication()).setMissPushNumber(++n);

		Notification.Builder builder = new Notification.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.push_48).setContentTitle(getString(R.string.push_msg))
				.setContentText(getString(R.string.push_msg) + " " + n).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_ALL).setContentIntent(contentIntent);
		Notification notification = builder.build();
		notification.flags = Notification.FLAG_SHOW_LIGHTS;

        // Fixed id 17717 means each new push replaces the previous notification rather than adding
        // another.
        notificationManager.cancel(17717);
		notificationManager.notify(17717, notification);
	}
	
	private class MyBroadcastReceive extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits deliveries to this action; the check guards the call to
			// showPushNotification.
			if (intent.getAction().equals("com.lansato.sip.action.pushMsg")) {
				// 显示通知栏
				showPushNotification();
			}
		}
	}
}
