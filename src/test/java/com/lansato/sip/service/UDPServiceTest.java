/*
 * Drives a registration round trip. InitSIP.register sends the request, the created UDPService
 * handles the replies, and each state change reaches both a Struct_reg_state broadcast and
 * MyApplication's register state. The test then clears the proxy server through CmdHelper and
 * expects the state to return to 0. The service is created before register is called and destroyed
 * in finally, so it does not outlive the test.
 */
package com.lansato.sip.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lansato.sip.InitSIP;
import com.lansato.sip.MyApplication;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.struct.Struct_reg_state;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Register goes through CmdHelper to the engine stand-in and comes back through UDPService and ExecCmdThread. */
@RunWith(RobolectricTestRunner.class)
public class UDPServiceTest {

	/**
	 * Collects "domain result" strings from each register-state broadcast, in arrival order.
	 */
	private final List<String> states = new ArrayList<String>();

	/**
	 * Polls every 20 ms for up to 5 s, idling the main looper each turn so posted broadcasts and
	 * state updates run. If the deadline passes, the final assert reports the last state seen.
	 */
	private void waitFor(MyApplication app, int state) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		do {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		} while (app.getRegisterState() != state && System.currentTimeMillis() < end);
		assertEquals(state, app.getRegisterState());
	}

	@Test
	public void registerRoundTripThenClearProxy() throws InterruptedException {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Struct_reg_state s = (Struct_reg_state) intent.getSerializableExtra("data");
				states.add(s.getDomain() + " " + s.getRes());
			}
		}, new IntentFilter("com.lansato.sip.action.register.state"));
		ServiceController<UDPService> service = Robolectric.buildService(UDPService.class).create();
		try {
			// Registers user 1001 against localhost port 5060, which is why each broadcast's
			// domain reads sip:localhost:5060.
			InitSIP.register("1001", "secret", "", "localhost", 5060, null, 0);
			waitFor(app, 1);
			// Exactly two broadcasts are expected, result 3 first and then result 1, with the
			// register state ending at 1.
			assertEquals("[sip:localhost:5060 3, sip:localhost:5060 1]", states.toString());

			// Clearing the proxy server must take the register state back to 0.
			CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
			waitFor(app, 0);
		} finally {
			service.destroy();
		}
	}
}
