/*
 * Holds app-wide state that screens read: the SIP registration state and the missed call, alarm
 * and push counts. At start-up it listens for the register-state broadcast and starts XmlService.
 * The receiver keeps registerState in step with the engine's answers. The setters let any other
 * code overwrite that state or the counters at any time.
 */
package com.lansato.sip;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lansato.sip.struct.Struct_reg_state;
import com.lansato.sip.xml.push.XmlService;

public class MyApplication extends Application {

	public static final String DEV = "android";

	// 0 offline, 1 registered, 2 registering: what the screens show
	private volatile int registerState;
	private int missCallNumber;
	private int missAlarmNumber;
	private int missPushNumber;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int res = ((Struct_reg_state) intent.getSerializableExtra("data")).getRes();
				// Maps the engine's result code: 1 becomes registered (1), 3 becomes registering
				// (2), and any other value, such as 0 or 2, becomes offline (0).
				registerState = res == 1 ? 1 : res == 3 ? 2 : 0;
			}
		}, new IntentFilter("com.lansato.sip.action.register.state"));
		startService(new Intent(this, XmlService.class));
	}

	public int getRegisterState() {
		return registerState;
	}

	public void setRegisterState(int registerState) {
		this.registerState = registerState;
	}

	public int getMissCallNumber() {
		return missCallNumber;
	}

	public void setMissCallNumber(int missCallNumber) {
		this.missCallNumber = missCallNumber;
	}

	public int getMissAlarmNumber() {
		return missAlarmNumber;
	}

	public void setMissAlarmNumber(int missAlarmNumber) {
		this.missAlarmNumber = missAlarmNumber;
	}

	public int getMissPushNumber() {
		return missPushNumber;
	}

	public void setMissPushNumber(int missPushNumber) {
		this.missPushNumber = missPushNumber;
	}
}
