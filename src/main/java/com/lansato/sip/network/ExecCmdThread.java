/*
 * A single worker thread drains a first-in, first-out queue of Protocol messages and turns each
 * one into Android side effects. Producers call add(), which appends under this thread object's
 * monitor and notifies it. run() waits on that same monitor while the queue is empty, takes the
 * head under the lock, and then dispatches on the message ID through compare(). Handlers parse the
 * payload into a struct or string, then broadcast an intent, hand an incoming call to ExecCallin,
 * store an instant message and notify about it, post a friend-request notification, or pass the
 * work to ProcessorAlarm or PushMsgManager. A message whose payload fails to parse is skipped, and
 * the loop moves on.
 */
package com.lansato.sip.network;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lansato.sip.PushMsgManager;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.struct.Struct_incoming_call_info;
import com.lansato.sip.struct.Struct_reg_state;
import com.lansato.sip.struct.Struct_wrt_friend_info;
import com.lansato.sip.struct.Struct_wrt_instant_message;
import com.lansato.sip.struct.Struct_wrt_sub_pub_notify_status;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.IMDetaiActivity;
import com.lansato.sip.ui.activity.QuestFriend;
import com.lansato.sip.util.NumberByteUtil;
import com.lansato.sip.util.UserInfo;
import com.lansato.sip.util.Util;
import com.lansato.sip.xml.alarm.ProcessorAlarm;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.wrtsip;

public class ExecCmdThread extends Thread implements ExecCmdInterface {

	private final static String TAG = "TestDisplayBug";
	/**
	 * Pending messages in arrival order. Compound operations are guarded by this thread object's
	 * monitor. Because the list is also synchronized, run() can call isEmpty() before taking that
	 * lock.
	 */
	private List<Protocol> protocolList = Collections.synchronizedList(new LinkedList<Protocol>());
	private Context context;

	public ExecCmdThread(Context cxt) {
		this.context = cxt;
	}

	@Override
	public void add(Protocol p) {
		// Locks the same monitor that run() waits on, so the notify wakes a waiting run() right
		// after the append.
		synchronized (ExecCmdThread.this) {
			this.protocolList.add(p);
			ExecCmdThread.this.notify();
		}
	}

	/**
	 * Wakes run() without adding anything. run() re-checks isEmpty() in its wait loop, so a wake
	 * with an empty queue just goes back to waiting.
	 */
	public void MyNotify() {
		synchronized (ExecCmdThread.this) {
			ExecCmdThread.this.notify();
		}
	}

	@Override
	public void run() {
		super.run();
		// The loop ends on an interrupt flag, on an InterruptedException while waiting, or on
		// either break below.
		while (!Thread.currentThread().isInterrupted()) {
			if (protocolList.isEmpty()) {
				// The inner while guards against spurious wakeups. The outer isEmpty() check skips
				// taking the lock when work is already queued.
				synchronized (ExecCmdThread.this) {
					try {
						while (protocolList.isEmpty()) wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt during the wait ends the thread at once, and any messages
						// still queued are never handled.
						return;
					}
				}
			}
			Protocol p = null;
			synchronized (ExecCmdThread.this) {
				// Re-checked under the lock; an empty queue at this point ends run() instead of
				// waiting again.
				if (protocolList.size() == 0) {
					break;
				}
				// The head is removed inside the lock, so the handlers below run unlocked and
				// add() is not held up by slow processing.
				p = protocolList.get(0);
				protocolList.remove(0);
			}
			// A null queued through add() also stops the thread.
			if (p == null) {
				break;
			}

			// Only the first branch whose ID matches runs. For an incoming call, ExecCallin either
			// opens the call screen or records a missed call, depending on the cellular state.
			if (p.compare(MsgID.MSGID_INCOMING_CALL)) {
				Log.e(TAG, "收到一路呼叫");
				Struct_incoming_call_info struct = Struct_incoming_call_info.parse(p.getDatas());
				if (null != struct) {
					Log.e(TAG, "收到一路呼叫："+struct.getDisplay_name_info().getDisplayName());
					Log.e(TAG, "收到一路呼叫："+struct.getDisplay_name_info().getUsername());
					ExecCallin ec = new ExecCallin(context, struct);
					ec.exec();
				} else {
					continue;
				}
			}

			else if (p.compare(MsgID.MSGID_OUTGOING_CALL_INIT)) {
				Log.e(TAG, "主动呼叫已经开始");
                // Sent as an ordered broadcast, with the payload bytes converted to an int by
                // bs2int and carried as extra "msg1".
                context.sendOrderedBroadcast(new Intent("com.lansato.sip.action.callBegined").putExtra(
    					"msg1", NumberByteUtil.bs2int(p.getDatas())), null);
			}

			else if (p.compare(MsgID.MSGID_CALL_END)) {
				// Call end only sends a broadcast; the decoded int is logged but not forwarded.
				Log.e(TAG, "呼叫结束" + NumberByteUtil.bs2int(p.getDatas()));
				context.sendBroadcast(new Intent("com.lansato.sip.action.callEnd"));
			}

			else if (p.compare(MsgID.MSGID_CALL_RESUMING)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_MEDIA_RUNNING)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_PAUSE)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_PAUSE_BY_REMOTE)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_OUTGOING_RING)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_OUTGOING_EARLY_MEDIA)) {
			}
			else if (p.compare(MsgID.MSGID_CALL_ERROR)) {
			}

			else if (p.compare(MsgID.MSGID_OUTGOING_CALL_RINGING)) {
				// Ringing and progress reports are only logged; no broadcast is sent for them.
				Log.e(TAG, "主动呼叫，远端正在响铃中" + NumberByteUtil.bs2int(p.getDatas()));
			}

			else if (p.compare(MsgID.MSGID_OUTGOING_CALL_PROGRESS)) {
				Log.e(TAG, "主动呼叫正在进行中" + NumberByteUtil.bs2int(p.getDatas()));
			}

			else if (p.compare(MsgID.MSGID_OUTGOING_CALL_ANSWERED)) {
				Log.e(TAG, "对方已摘机"+NumberByteUtil.bs2int(p.getDatas()));
				// An answered outgoing call produces a broadcast with no extras.
				context.sendBroadcast(new Intent("com.lansato.sip.action.call.answered"));
			}
			else if (p.compare(MsgID.MSGID_DISPLAY_STATUS)) {
				// The status text is decoded with the default charset and trimmed; trim also
				// strips trailing NUL padding before the text is broadcast as "msg1".
				String msg = new String(p.getDatas()).trim();
				Log.e(TAG, "呼叫状态:" + msg);
				context.sendBroadcast(new Intent("com.lansato.sip.action.status").putExtra("msg1", msg));
			}
			else if (p.compare(MsgID.MSGID_CALL_INFO_RECEIVED)) {
				// Info received during a call is only logged.
				Log.e("UdpHelp---",NumberByteUtil.bytes2String(p.getDatas()));
			}
			else if (p.compare(MsgID.MSGID_MESSAGE_RECEIVED)) {
				Log.e(TAG, "一个即时消息");
				Struct_wrt_instant_message msg = Struct_wrt_instant_message.parse(p.getDatas());
				
				if (null != msg) {
					// Status 2 and status 3 carry a JSON command reply in the message text. Status
					// 2 maps to the success broadcasts and status 3 to the failed ones, for
					// "unlock" and "liftctrl" only; other commands are ignored. For example,
					// status 3 with {"cmd":"liftctrl","param":...} sends liftctrl.failed with the
					// "param" value as a string extra. A JSON error is only logged, and the
					// message still goes through the normal handling below.
					if(msg.getMsgstatus() == 2){
						try {
							JSONObject obj = new JSONObject(msg.getMsg());
							String cmd = obj.getString("cmd");
							if("unlock".equals(cmd)){
								// setPackage limits these replies to this app's own receivers.
								context.sendBroadcast(new Intent("com.lansato.sip.action.unlock.success")
										.setPackage(context.getPackageName()));
							}else if("liftctrl".equals(cmd)){
								Intent intent = new Intent("com.lansato.sip.action.liftctrl.success");
								intent.setPackage(context.getPackageName());
								String paramJson = obj.getString("param");
								intent.putExtra("param", paramJson);
								context.sendBroadcast(intent);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else if(msg.getMsgstatus() == 3){
						try {
							JSONObject obj = new JSONObject(msg.getMsg());
							String cmd = obj.getString("cmd");
							if("unlock".equals(cmd)){
								context.sendBroadcast(new Intent("com.lansato.sip.action.unlock.failed")
										.setPackage(context.getPackageName()));
							}else if("liftctrl".equals(cmd)){
								Intent intent = new Intent("com.lansato.sip.action.liftctrl.failed");
								intent.setPackage(context.getPackageName());
								String paramJson = obj.getString("param");
								intent.putExtra("param", paramJson);
								context.sendBroadcast(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 如果没有打开聊天界面才发通知
					if (IMDetaiActivity.getWindowID() == msg.getChatroomptr()) {
						// When the open chat window's ID equals this message's chat room pointer,
						// the window is told directly, and nothing is stored or notified here.
						Intent it = new Intent("com.lansato.sip.action.newMsg.exists.window").putExtra("msg1", msg);
						it.setPackage(context.getPackageName());
						context.sendBroadcast(it);
					} else {
						// Otherwise the message is saved in the IM database and a notification is
						// posted, but only when the chat room pointer resolves to a user and an
						// account name is stored.
						UserInfo info = Util.getName_Domain(msg.getChatroomptr());
						if (null != info) {
							String account = CloudConfig.getCloudConfig().getString(context, "key_username");
							if (null != account) {
								IMHelper.add2SQL(context, account, info.username, info.domain,
										msg.getMsg(), false, 0, 0);
								showImNotification(msg);
							}
						}
					}
					// This broadcast is sent for every message that parsed, whichever branch ran
					// above.
					Intent it = new Intent("com.lansato.sip.action.newMsg").putExtra("msg1", msg);
					it.setPackage(context.getPackageName());
					context.sendBroadcast(it);
				} else {
					continue;
				}
			}

			else if (p.compare(MsgID.MSGID_OPEN_VIDEO_WINDOW)) {
				// Opening the video window is only announced by broadcast.
				context.sendBroadcast(new Intent("com.lansato.sip.action.surface_open"));
			}
			else if (p.compare(MsgID.MSGID_CLOSE_VIDEO_WINDOW)) {
				context.sendBroadcast(new Intent("com.lansato.sip.action.surface_colse"));
				Log.e(TAG, "视频窗口设NULL");
				// After the close broadcast, the native video and preview window references are
				// set to null.
				wrtsip.wrtsipvideowindowid(null);
				wrtsip.wrtsippreviewwindowid(null);
			}

			else if (p.compare(MsgID.MSGID_REGISTER_STATE)) {// 注册状态
				// Result codes 0 to 3 are only logged. The struct is broadcast as extra "data" for
				// any result, including unknown codes.
				Struct_reg_state re_state = Struct_reg_state.parse(p.getDatas());
				if (null == re_state) continue;
				Log.e(TAG, "注册状态域名" + ":" + re_state.getDomain());
				switch (re_state.getRes()) {
				case 0:
					Log.e(TAG, "注册状态:" + "注册失败");
					break;
				case 1:
					Log.e(TAG, "注册状态:" + "注册成功");
					break;
				case 2:
					Log.e(TAG, "注册状态:" + "取消注册");
					break;
				case 3:
					Log.e(TAG, "注册状态:" + "正在注册");
					break;
				default:
					break;
				}
				Intent it = new Intent();
				it.setAction("com.lansato.sip.action.register.state");
				it.putExtra("data", re_state);
				context.sendBroadcast(it);
			}
			else if (p.compare(MsgID.MSGID_CALL_STATUS)) {
				String msg = null;
				try {
					// Call status text is decoded as GB2312, unlike the display-status text above.
					// If that charset is unavailable, nothing is broadcast.
					msg = (new String(p.getDatas(), "gb2312"));
					Intent intent = new Intent("com.lansato.sip.action.get.call.base.status");
					intent.putExtra("msg1", msg);
					context.sendBroadcast(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else if (p.compare(MsgID.MSGID_TRANSLATE_STATUS)) {
				// The transfer status is decoded but not forwarded
				NumberByteUtil.bs2int(p.getDatas());
			}

			else if (p.compare(MsgID.MSGID_FRIEND_STATE_CHANAGE)) {
				// Every friend-state change that parses raises the friend-request notification,
				// which carries the struct to QuestFriend.
				Struct_wrt_friend_info struct = Struct_wrt_friend_info.parse(p.getDatas());
				if (null != struct) {
					showRequestFirendNotification(struct);
				}
			}
			else if (p.compare(MsgID.MSGID_ALARM_RECEIVED)) {
				try {
					// The alarm payload is decoded as UTF-8 and trimmed, then handed to
					// ProcessorAlarm and started; this loop does not use it afterwards.
					String xmlData = new String(p.getDatas(),"utf-8").trim();
					ProcessorAlarm processorAlarm = new ProcessorAlarm(context, xmlData);
					processorAlarm.start();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			else if (p.compare(MsgID.MSGID_DELAYMS_RECEIVED)) {
			}
			
			else if (p.compare(MsgID.MSGID_SUB_PUB_NOTIFY_STATUS)) {
				Log.e(TAG, "返回订阅,发布，通知的状态");
				// Subscribe, publish and notify status results are queued as tasks on the
				// PushMsgManager obtained from the context.
				Struct_wrt_sub_pub_notify_status struct = Struct_wrt_sub_pub_notify_status.parse(p.getDatas());
				if (null == struct) continue;
				PushMsgManager pushManager = PushMsgManager.getMsgManager(context);
				pushManager.addTask(struct);
			}
		}
		
	}
	
	/**
	 * Posts the IM notification, using the chat room pointer as the notification ID. Cancelling
	 * and then notifying with the same ID replaces any earlier notice for that room, so each room
	 * shows at most one. The random request code gives each PendingIntent its own identity, so a
	 * tap opens IMDetaiActivity with this message and not with one from an earlier notice.
	 */
	private void showImNotification(Struct_wrt_instant_message struct) {
		int chatroomptr = struct.getChatroomptr();
		String name = null;
		UserInfo user = Util.getName_Domain(chatroomptr);
		String account = CloudConfig.getCloudConfig().getString(context, "key_username");
		// The caller posts this only after getName_Domain returned a user for this pointer, and
		// that user's name becomes the ticker and content prefix.
		name = user.username;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(context, IMDetaiActivity.class);
		notifyIntent.putExtra("msg1", struct);
		PendingIntent tips = PendingIntent.getActivity(context, new Random().nextInt(), notifyIntent,
				Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.im_48).setTicker(name)
				.setContentText(name+":"+struct.getMsg()).setWhen(System.currentTimeMillis())
				.setContentIntent(tips);
		Notification notification = notificationBuilder.build();
		// Uses the default lights and sound; auto-cancel removes the notice once it is tapped.
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;;
		notificationManager.cancel(chatroomptr);
		notificationManager.notify(chatroomptr, notification);
	}
	
	/**
	 * Rejection notice that opens FragmentTabs as the launcher activity. Fixed request code 4 with
	 * FLAG_UPDATE_CURRENT makes every such notice share one PendingIntent, while the random
	 * notification ID keeps each notice separate.
	 */
	private void showRejectFirendNotification(String user) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setClass(context.getApplicationContext(), FragmentTabs.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent tips = PendingIntent.getActivity(context, 4, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.notification_system_hint)
				.setTicker(context.getResources().getString(R.string.add_reject))
				.setContentTitle(context.getResources().getString(R.string.add_reject))
				.setContentText(user + (context.getString(R.string.add_reject))).setWhen(System.currentTimeMillis())
				.setContentIntent(tips);
		Notification notification = notificationBuilder.build();
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;;
		notificationManager.notify(new Random().nextInt(), notification);
	}

	/**
	 * Same layout as the rejection notice, using the consent strings and fixed request code 5.
	 */
	private void showSuccessFirendNotification(String user) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setClass(context.getApplicationContext(), FragmentTabs.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		PendingIntent tips = PendingIntent.getActivity(context, 5, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.notification_system_hint)
				.setTicker(context.getResources().getString(R.string.add_consent))
				.setContentTitle(context.getResources().getString(R.string.add_consent))
				.setContentText(user + (context.getString(R.string.add_consent))).setWhen(System.currentTimeMillis())
				.setContentIntent(tips);
		Notification notification = notificationBuilder.build();
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;;
		notificationManager.notify(new Random().nextInt(), notification);
	}

	/**
	 * Failed-consent notice that also uses request code 5, so it shares its PendingIntent slot
	 * with the consent notice.
	 */
	private void showFailFirendNotification(String user) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		PendingIntent tips = PendingIntent.getActivity(context, 5, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setClass(context.getApplicationContext(), FragmentTabs.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.notification_system_hint)
				.setTicker(context.getResources().getString(R.string.add_consent_fail))
				.setContentText(context.getResources().getString(R.string.add_consent_fail))
				.setContentText(user + (context.getString(R.string.add_consent_fail)))
				.setWhen(System.currentTimeMillis()).setContentIntent(tips);
		Notification notification = notificationBuilder.build();
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;;
		notificationManager.notify(new Random().nextInt(), notification);
	}

	/**
	 * Friend-request notice that opens QuestFriend with the parsed struct. The random request code
	 * and random notification ID let several pending requests show at once, each with its own
	 * data.
	 */
	private void showRequestFirendNotification(Struct_wrt_friend_info struct) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notifyIntent = new Intent(context, QuestFriend.class);
		notifyIntent.putExtra("firend_data", struct);
		PendingIntent tips = PendingIntent.getActivity(context, new Random().nextInt(), notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		notificationBuilder.setSmallIcon(R.drawable.notification_system_hint)
				.setTicker(context.getResources().getString(R.string.quest_friend))
				.setContentTitle(context.getResources().getString(R.string.quest_friend))
				.setContentText(struct.getUsername() + (context.getString(R.string.add_firend_message)))
				.setWhen(System.currentTimeMillis()).setContentIntent(tips);
		Notification notification = notificationBuilder.build();
		notification.defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;;
		notificationManager.notify(new Random().nextInt(), notification);
	}

}
