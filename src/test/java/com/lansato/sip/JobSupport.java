package com.lansato.sip;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.ui.activity.LoginActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import cloudserver.CloudServer;
import okhttp3.OkHttpClient;

/** Shared by the job tests: the stand-in server, the far side of the SIP link, and the main looper. */
public final class JobSupport {
	private JobSupport() {
	}

	/**
	 * Robolectric's ShadowTabHost keeps the tab indicators out of the TabWidget, where FragmentTabs draws its
	 * unread dots: every test runs TabHost's own code instead (robolectric.properties names these two).
	 */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	public static void startServer() throws Exception {
		CloudServer.start();
	}

	/** Sends one engine event to UDPService in the README's layout. */
	public static void sendEvent(int id, Object... fields) throws Exception {
		byte[] b = CmdHelper.frame(id, fields);
		DatagramSocket s = new DatagramSocket();
		try {
			s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), UDPService.EVENT_PORT));
		} finally {
			s.close();
		}
	}

	/** Runs the main looper until the condition holds, failing after ten seconds. */
	public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Runs the steps while every request the app sends fails as a lost connection: at once, or, when held, only
	 * after the steps; then runs the main looper until the app has handled them.
	 */
	public static void loseRequests(boolean held, Callable<?> steps) throws Exception {
		final CountDownLatch lost = new CountDownLatch(held ? 1 : 0);
		OkHttpSingleton http = OkHttpSingleton.getOkHttpSingleton();
		final OkHttpClient client = http.getClient();
		ReflectionHelpers.setField(http, "client", client.newBuilder().addInterceptor(chain -> {
			try {
				lost.await();
			} catch (InterruptedException e) {
			}
			throw new IOException("connection lost");
		}).build());
		try {
			steps.call();
			lost.countDown();
			waitUntil("the requests lost", () -> client.dispatcher().runningCallsCount() == 0);
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			lost.countDown();
			ReflectionHelpers.setField(http, "client", client);
		}
	}

	/** Logs in through the launcher as a user would; returns the intent that opens the main screen. */
	public static Intent logIn(String user, String password) throws Exception {
		startServer();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		waitUntil("the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(login).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
