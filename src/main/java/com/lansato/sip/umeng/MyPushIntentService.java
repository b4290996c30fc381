/*
 * Handles an incoming push message by parsing its JSON body, logging its custom payload, title and
 * text, recording a click statistic, and then posting a fixed alarm notification that opens the
 * alarm screen. Any exception is logged and swallowed, so a malformed body produces no
 * notification. onMessage stores its context in a field that sendNotification reads, so
 * sendNotification must run only after onMessage has set it.
 */
package com.lansato.sip.umeng;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.umeng.message.UTrack;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.lansato.sip.R;
import com.lansato.sip.ui.activity.AlarmActivity;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyPushIntentService extends UmengBaseIntentService {
	private static final String TAG = MyPushIntentService.class.getName();
	private Context context;

	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);     // 必须调用父类方法
		
		// Must be stored before sendNotification, which uses this field for the notification
		// manager and the PendingIntent.
		this.context=context;
		Log.e("", "收到友盟推送信息");
		try {
			
			// The "body" extra holds the whole message as a JSON string; a non-JSON body throws on
			// the next line and skips the notification.
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			com.umeng.common.message.Log.d(TAG, "message="+message);      // 系统收到的消息
			com.umeng.common.message.Log.d(TAG, "custom="+msg.custom);    // 自定义消息的内容
			com.umeng.common.message.Log.d(TAG, "title="+msg.title);      // 通知标题
			com.umeng.common.message.Log.d(TAG, "text="+msg.text);        // 通知内容
			boolean isClickOrDismissed=true;
			if(isClickOrDismissed) {
				//自定义消息的点击统计
				UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
		    } else {
				//自定义消息的忽略统计
		    	UTrack.getInstance(getApplicationContext()).trackMsgDismissed(msg);
			}
			// The notification content is fixed and does not use the message title or text.
			sendNotification();
			JSONObject jo = new JSONObject(msg.custom);
		} catch (Exception e) {
			com.umeng.common.message.Log.e(TAG, e.getMessage());
		}
		
	}

	private void sendNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification.Builder builder = new Notification.Builder(
				getApplicationContext());
		Intent notificationIntent = new Intent(context, AlarmActivity.class);//点击通知栏的打开的界面
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent with this request code and updates
		// its extras instead of creating another one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 3457,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The vibrate pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300 ms.
		builder.setSmallIcon(R.drawable.alarm_48).setTicker("报警信息")
				.setWhen(System.currentTimeMillis()).setDefaults(
						Notification.DEFAULT_SOUND)
				.setVibrate(new long[] { 0, 100, 200, 300 })
				.setContentText("收到报警信息").setContentIntent(contentIntent);
		// 配置完成后再构建通知，使图标和内容生效
		Notification notification = builder.build();
		// The LED fields are set on the built notification and take effect only because
		// FLAG_SHOW_LIGHTS is added; the light is on 300 ms and off 1000 ms.
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// Cancelling and then notifying under the same id keeps a single alarm entry in the
		// notification shade.
		notificationManager.cancel(13399);
		notificationManager.notify(13399, notification);
	}	
}
