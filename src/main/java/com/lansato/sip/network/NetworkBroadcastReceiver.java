/*
 * Logs whether the device is online each time a broadcast arrives. isOnline() returns true only
 * when an active network exists and reports itself as connected. When online, the receiver also
 * reads the "key_logined" flag from CloudConfig.
 */
package com.lansato.sip.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lansato.sip.config.CloudConfig;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkBroadcastReceiver.isOnline(context)) {
			Log.e(this.getClass().getName(), "\u00d3\u00d0\u00cd\u00f8\u00c2\u00e7--------------------------");
			if (CloudConfig.getCloudConfig().getBoolean(context,
					"key_logined")) {
			}
		} else {
			Log.e(this.getClass().getName(), "\u00ce\u00de\u00cd\u00f8\u00c2\u00e7--------------------------");
		}
	}

	/**
	 * Static, so other code can check connectivity without a receiver instance. A null active
	 * network counts as offline.
	 */
	public static boolean isOnline(Context mContext) {
		ConnectivityManager conMan = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
}
