/*
 * Stand-in for the Umeng push SDK's click and dismiss statistics: it counts them locally.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UTrack {
	private static UTrack instance;
	private int clicks;
	private int dismissals;

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		clicks++;
	}

	public synchronized void trackMsgDismissed(UMessage msg) {
		dismissals++;
	}
}
