/*
 * Drives the account flows end to end under Robolectric: the login screen, a stored login that
 * reopens the main screen and registers with SIP, device binding for a new account, re-login after
 * a lost register, choosing among communities, logging out, the update offer, the about screen and
 * the unread dot. Tests share the application and the CloudConfig singleton. Stored-login keys are
 * seeded through seedLoggedIn. Each test polls with waitUntil until the app reaches the expected
 * state. tearDown destroys UDPService where a test created it, and it always stops AutoLogin.
 */
package com.lansato.sip.jobs;

import static com.lansato.sip.JobSupport.logIn;
import static com.lansato.sip.JobSupport.sendEvent;
import static com.lansato.sip.JobSupport.startServer;
import static com.lansato.sip.JobSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.network.MsgID;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.AboutAcvity;
import com.lansato.sip.ui.activity.BindDeviceActivity;
import com.lansato.sip.ui.activity.LoginActivity;
import com.lansato.sip.ui.activity.UnlockLogActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2, 3, 9, 11 and 33 of JOBS.md, and issue 9 items 6 and 7. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final CloudConfig config = CloudConfig.getCloudConfig();
	/**
	 * Set only by tests that create UDPService, so that tearDown can destroy it; it stays null
	 * otherwise.
	 */
	private ServiceController<UDPService> udp;

	/** The host plays the raw tones the unlock tab loads. */
	@Before
	public void setUp() {
		// Gives every data source a default MediaInfo, so the shadow player accepts any tone set
		// on it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@After
	public void tearDown() {
		if (udp != null) udp.destroy();
		// Stops the re-login so that it cannot run into the next test.
		AutoLogin.getAutoLogin(app).stop();
	}

	/**
	 * Opens the main screen of a stored login, whose unlock tab, finding SIP offline, starts UDPService and logs in
	 * again. The host creates that service at once; here it is made first, so no engine event slips in ahead of it.
	 */
	private ActivityController<FragmentTabs> openMain(Intent intent) {
		// Kept in udp so that tearDown destroys it.
		udp = Robolectric.buildService(UDPService.class).create();
		ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class, intent).setup();
		boolean started = false;
		Intent service;
		// Drains every service started so far, and |= records whether any of them was UDPService;
		// draining also leaves the queue empty for later checks.
		while ((service = shadowOf((Application) app).getNextStartedService()) != null) {
			started |= service.getComponent().getClassName().equals(UDPService.class.getName());
		}
		assertTrue("the main screen starts UDPService", started);
		return tabs;
	}

	private void registered(final int state) throws Exception {
		waitUntil("the register state " + state, new Callable<Boolean>() {
			public Boolean call() {
				// In these tests state 1 is reached after a register and 0 after a logout.
				return app.getRegisterState() == state;
			}
		});
	}

	/** The showing dialog whose title or message is the given text, or null. */
	private static AlertDialog dialog(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// String.valueOf turns a null title or message into "null", so a dialog without one is
			// compared without a NullPointerException; the first match in shown order is returned.
			if (d instanceof AlertDialog && d.isShowing()
					&& (text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))
							|| text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	private static AlertDialog awaitDialog(final String text) throws Exception {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				return dialog(text) != null;
			}
		});
		// Looks the dialog up again, because waitUntil only reports that it appeared.
		return dialog(text);
	}

	private void seedLoggedIn(String user, String community) {
		// Writes the keys a finished login leaves behind, always with the password 123456.
		config.putBoolean(app, "key_logined", true);
		config.putString(app, "key_username", user);
		config.putString(app, "key_password", "123456");
		config.putString(app, "key_communityid", community);
	}

	@Test
	public void launchShowsStoredUserName() {
		config.putString(app, "key_username", "13800000001");
		// The login screen fills its user-name field from the stored key_username.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void logInRegistersSubscribesAndOpensMainScreen() throws Exception {
		ShadowLog.clear();
		// UDPService up as after an earlier session; on a first launch the login's register goes unanswered and
		// the unlock tab's restart of UDPService and AutoLogin registers instead (the stayLoggedIn tests).
		udp = Robolectric.buildService(UDPService.class).create();
		Intent main = logIn("13800000001", "123456");
		// logIn returns the intent the login started, which must name the main screen; that same
		// intent then builds it.
		assertEquals(FragmentTabs.class.getName(), main.getComponent().getClassName());
		assertEquals(app.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		Robolectric.buildActivity(FragmentTabs.class, main).setup();
		registered(1);
		assertTrue(config.getBoolean(app, "key_logined"));
		waitUntil("the W_MSG subscription", new Callable<Boolean>() {
			public Boolean call() {
				// Reads the lines logged under the PushMsgManager tag; the ShadowLog.clear at the
				// start keeps earlier tests' lines out.
				return ShadowLog.getLogsForTag("com.lansato.sip.PushMsgManager").toString().contains("eventname:W_MSG");
			}
		});
	}

	/** Issue 20 find 45: a register answer that comes after the host would close a finished login screen subscribes W_MSG. */
	@Test
	public void logInSubscribesWhenSipAnswersLate() throws Exception {
		ShadowLog.clear();
		startServer();
		final ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.username)).setText("13800000001");
		((EditText) login.get().findViewById(R.id.password)).setText("123456");
		login.get().findViewById(R.id.login).performClick();
		// peekNextStartedActivity looks without consuming, so the started intent stays queued.
		waitUntil("the main screen", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
		// Takes the login screen through the rest of its lifecycle only if it finished itself, as
		// the host would once it closed.
		if (login.get().isFinishing()) login.pause().stop().destroy();
		udp = Robolectric.buildService(UDPService.class).create(); // the register went unanswered without it
		// The register event names the stored SIP server and port in the form sip:server:port.
		sendEvent(MsgID.MSGID_REGISTER_STATE, "sip:" + config.getString(app, "key_smarthome_server") + ":"
				+ config.getInt(app, "key_smarthome_port"), 1);
		waitUntil("the W_MSG subscription", () -> ShadowLog.getLogsForTag("com.lansato.sip.PushMsgManager").toString()
				.contains("eventname:W_MSG"));
	}

	@Test
	public void logInMistakesShowTheirToasts() throws Exception {
		startServer();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each row holds a user name, a password and the name of the string resource whose toast
		// the attempt must show.
		String[][] cases = { { "13800000001", "", "please_input_account" },
				{ "13800000001", "654321", "password_incorrect" },
				{ "13899999999", "123456", "account_does_not_exist" } };
		for (String[] c : cases) {
			// Resolves the resource name to its text, so each case can be written by name.
			final String expected = app.getString(app.getResources().getIdentifier(c[2], "string", app.getPackageName()));
			// Cleared so that a toast left from the previous case cannot satisfy this wait.
			ShadowToast.reset();
			((EditText) login.findViewById(R.id.username)).setText(c[0]);
			((EditText) login.findViewById(R.id.password)).setText(c[1]);
			login.findViewById(R.id.login).performClick();
			waitUntil(c[2], new Callable<Boolean>() {
				public Boolean call() {
					return expected.equals(ShadowToast.getTextOfLatestToast());
				}
			});
		}
		// None of the attempts opened a screen or stored a login.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(config.getBoolean(app, "key_logined"));
	}

	@Test
	public void aNewAccountWithoutDeviceIsAskedToBindAndGoesOnlineOnceBound() throws Exception {
		seedLoggedIn("13800000001", "07550002");
		// A stored user and community but no login, so the logIn below runs as a new account over
		// an earlier one.
		config.putBoolean(app, "key_logined", false);
		ActivityController<FragmentTabs> tabs = openMain(logIn("user@mail.example", "123456"));
		AlertDialog ask = awaitDialog(app.getString(R.string.no_extension_bound_need_login));
		// The dialog's context wraps the activity that showed it, and its base context is the
		// login screen.
		Activity login = (Activity) ((ContextWrapper) ask.getContext()).getBaseContext();
		assertFalse("the login screen stays while its dialog asks", login.isFinishing());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(login.isFinishing());
		final BindDeviceActivity bind = Robolectric
				.buildActivity(BindDeviceActivity.class, shadowOf(tabs.get()).getNextStartedActivity()).setup().get();
		UnlockJobsTest.fillBind(bind, "Room 101", "1003", "1234");
		waitUntil("the bind", new Callable<Boolean>() {
			public Boolean call() {
				return bind.isFinishing();
			}
		});
		Thread.sleep(5000); // the re-login runs every ten seconds
		registered(1);
		// The stored user name is now the new account's.
		assertEquals("user@mail.example", config.getString(app, "key_username"));
	}

	@Test
	public void stayLoggedInRegistersAgainAfterAnUnansweredRegister() throws Exception {
		startServer();
		seedLoggedIn("13800000001", "07550002");
		final int[] registers = { 0 };
		// Swaps CmdHelper's socket through reflection for one that reads the first four bytes of
		// each packet, big-endian, as the message id and drops the first register: the first
		// register finds the counter at 0 and is not sent, and the second finds 1 and is.
		ReflectionHelpers.setField(CmdHelper.getInstance(), "socket", new DatagramSocket() {
			@Override
			public void send(DatagramPacket p) throws IOException {
				boolean register = ByteBuffer.wrap(p.getData(), p.getOffset(), 4).getInt() == CmdHelper.ID_REGISTER;
				if (!register || registers[0]++ > 0) super.send(p); // the first register is lost
			}
		});
		openMain(new Intent(app, FragmentTabs.class));
		Thread.sleep(5000); // the re-login runs every ten seconds
		registered(1);
		// Exactly two registers were tried: the lost one and the one that got through.
		assertEquals(2, registers[0]);
	}

	@Test
	public void stayLoggedInWithSeveralCommunitiesRegistersTheChosenOne() throws Exception {
		startServer();
		// A stale community id; the test then expects the community choice dialog.
		seedLoggedIn("13800000002", "no longer bound");
		openMain(new Intent(app, FragmentTabs.class));
		final AutoLogin login = AutoLogin.getAutoLogin(app);
		AlertDialog choice = awaitDialog(app.getString(R.string.select_cell_login));
		// Item 1 of the choice is the second community, and its id is the one stored once it is
		// picked.
		assertEquals("Lake View", shadowOf(choice).getItems()[1].toString());
		shadowOf(choice).clickOnItem(1);
		registered(1);
		assertEquals("07550003", config.getString(app, "key_communityid"));
		// issue 18 find 40: a choice after the register stopped the re-login stops it once more, quietly
		waitUntil("the re-login stopped", new Callable<Boolean>() {
			public Boolean call() {
				// The re-login counts as stopped once its timer field is null.
				return ReflectionHelpers.getField(login, "timer") == null;
			}
		});
		// A choice that comes after that; the test passes if the call returns without throwing.
		login.chooseCommunityID("07550003");
	}

	@Test
	public void logOutFromCenterTabAndByAction() throws Exception {
		startServer();
		seedLoggedIn("13800000001", "07550002");
		final ActivityController<FragmentTabs> tabs = openMain(new Intent(app, FragmentTabs.class));
		registered(1);
		((FragmentTabHost) tabs.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Index 3 is the center tab, and its quit row is found only once the tab's view exists,
		// hence the wait.
		waitUntil("the center tab", new Callable<Boolean>() {
			public Boolean call() {
				return tabs.get().findViewById(R.id.user_quite) != null;
			}
		});
		tabs.get().findViewById(R.id.user_quite).performClick();
		AlertDialog confirm = awaitDialog(app.getString(R.string.loginout));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the logout clears key_logined, opens the login screen and finishes the main
		// screen.
		assertFalse(config.getBoolean(app, "key_logined"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(tabs.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(tabs.get().isFinishing());
		// The SIP registration drops to 0 as well.
		registered(0);
		// the re-login that state 0 starts on the unlock tab stops itself, no one being logged in
		waitUntil("the re-login stopped", () -> ReflectionHelpers.getStaticField(AutoLogin.class, "autoLogin") == null);

		// Second path: an open main screen is told to log out by an intent whose action is
		// FLAG_LOGINOUT, delivered through newIntent.
		config.putBoolean(app, "key_logined", true);
		ActivityController<FragmentTabs> other = Robolectric.buildActivity(FragmentTabs.class).setup();
		other.newIntent(new Intent(FragmentTabs.FLAG_LOGINOUT));
		assertFalse(config.getBoolean(app, "key_logined"));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(other.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void updateOfferedAtLaunchWithoutToast() throws Exception {
		startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The offer's text is the string formatted with the new version, 1.1.
		AlertDialog offer = awaitDialog(app.getString(R.string.found_new_version, "1.1"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.example:8080/download/lansato-sip-1.1.apk", download.getDataString());
		// Null: the check at launch showed no toast, only the dialog.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionAndChecksForUpdate() throws Exception {
		startServer();
		FragmentTabs tabs = centerTab();
		tabs.findViewById(R.id.user_about).performClick();
		Intent about = shadowOf(tabs).getNextStartedActivity();
		AboutAcvity screen = Robolectric.buildActivity(AboutAcvity.class, about).setup().get();
		// The about screen shows the running version, 1.0, in its version string.
		assertEquals(app.getString(R.string.about_version, "1.0"),
				((TextView) screen.findViewById(R.id.version)).getText().toString());
		screen.findViewById(R.id.check_update).performClick();
		awaitDialog(app.getString(R.string.found_new_version, "1.1"));
	}

	@Test
	public void centerTabUnlockRowOpensUnlockLog() throws Exception {
		FragmentTabs tabs = centerTab();
		tabs.findViewById(R.id.user_unlock).performClick();
		assertEquals(UnlockLogActivity.class.getName(),
				shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
	}

	private FragmentTabs centerTab() {
		// INDEX 3 opens the main screen straight on the center tab.
		return Robolectric.buildActivity(FragmentTabs.class, new Intent().putExtra(FragmentTabs.INDEX, 3)).setup().get();
	}

	@Test
	public void unreadDotShowsOnTheMessageTab() throws Exception {
		config.putString(app, "key_username", "dot-user");
		final FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
		// One message is stored for the current user, then the new-message broadcast is sent.
		IMHelper.add2SQL(app, "dot-user", "1001", "peer.example", "hello", false, 0, 0);
		app.sendBroadcast(new Intent("com.lansato.sip.action.newMsg"));
		waitUntil("the unread dot", new Callable<Boolean>() {
			public Boolean call() {
				return dot(tabs, 2) == View.VISIBLE;
			}
		});
		// Only the message tab, index 2, shows the dot; tab 1 stays invisible.
		assertEquals(View.INVISIBLE, dot(tabs, 1));
	}

	private static int dot(FragmentTabs tabs, int tab) {
		// The dot is the red_point view inside the indicator at that index of the tab widget.
		return ((FragmentTabHost) tabs.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(tab).findViewById(R.id.red_point).getVisibility();
	}
}
