/*
 * Checks that NetworkBroadcastReceiver.isOnline follows the ConnectivityManager's active network,
 * using Robolectric's shadow to change what the manager reports within one test.
 */
package com.lansato.sip.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkBroadcastReceiverTest {
	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected, available Wi-Fi NetworkInfo with subtype 0 must make isOnline true.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkBroadcastReceiver.isOnline(context));
		// With no active network the manager reports null, and isOnline must answer false rather
		// than throw.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkBroadcastReceiver.isOnline(context));
	}
}
