/*
 * Decides how an incoming SIP call is presented, based on the device's own cellular call state.
 * The constructor keeps the context and the parsed call info and looks up the TelephonyManager.
 * exec() reads the cellular call state once: while a cellular call is off-hook or ringing it calls
 * hint(), and otherwise it opens CallingActivity with the call info. hint() plays a single beep,
 * posts a missed-call notification and writes a call-log row under the logged-in account.
 */
package com.lansato.sip.network;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.struct.Struct_incoming_call_info;
import com.lansato.sip.ui.activity.CallingActivity;
import com.lansato.sip.util.CallFormat;

public class ExecCallin {
	private Context context;
	/**
	 * Parsed call details. hint() reads their display-name info, and exec() forwards the whole
	 * struct to the call screen as the "object1" extra.
	 */
	private Struct_incoming_call_info struct;
	private TelephonyManager telephonyManager;

	public ExecCallin(Context context, Struct_incoming_call_info struct) {
		this.context = context;
		this.struct = struct;
		this.telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void exec()
	{
		int nCallState = telephonyManager.getCallState();
		switch (nCallState) {
		case TelephonyManager.CALL_STATE_OFFHOOK:
			hint();
			break;
		case TelephonyManager.CALL_STATE_RINGING: 
			hint();
			break;
		case TelephonyManager.CALL_STATE_IDLE: // 电话闲置
		default:
		{
			Intent intent = new Intent(this.context, CallingActivity.class);
			// Starting an activity from a context that is not an Activity requires a new task, so
			// the flag is set here.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("object1", this.struct);
			context.startActivity(intent);
			break;
		}
		}
		
	}

	// A phone call is already active: beep once and record the incoming call as missed
	private void hint() 
	{
		try {
			MediaPlayer mRingerPlayer = MediaPlayer.create(context,R.raw.beep_once);
			// The beep plays on the alarm stream rather than the ringer or voice stream.
			mRingerPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mRingerPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Frees the player once the single beep has finished, since no other reference
					// to it is kept.
					mp.release();
				}
			});
			mRingerPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		CallingActivity.showMissCallNotification(context,CallFormat._23TroomNumber(context, struct.getDisplay_name_info().getDisplayName()));
		CallLog missCall = new CallLog();
		missCall.setUsername(struct.getDisplay_name_info().getUsername());
		missCall.setNumber(struct.getDisplay_name_info().getDisplayName());
		Log.e("devuser", "Number.struct.getDisplay_name_info().getDisplayName():"+struct.getDisplay_name_info().getDisplayName());
		// Type 3 is the code this path stores for the call row.
		missCall.setType(3);
		// The date is stored as epoch milliseconds converted to a string.
		missCall.setDate(String.valueOf(System.currentTimeMillis()));
		String account = CloudConfig.getCloudConfig().getString(
				context, "key_username");
		// With no stored account name the row is not saved, but the notification above has already
		// been posted.
		if (account != null) {
			RecentCallHelper.insertCallLog(context, account, missCall);
		}
	}
}
