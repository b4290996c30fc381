/*
 * Tests the unlock tab of FragmentTabs, the bound-device screens, the unlock log and the
 * friend-request flow under Robolectric. setUp cancels any AutoLogin singleton and its timer left
 * by a previous test, records every ShadowMediaPlayer created so played can check sounds, and
 * creates UDPService, which tearDown destroys. Most tests log in through open, which waits for
 * registration state 1 and builds FragmentTabs on a given tab. rows waits for the door list, and
 * row and popup pick a part or a popup item of a door. Engine events are injected with
 * JobSupport.sendEvent, and friend commands are captured by replacing CmdHelper's socket.
 */
package com.lansato.sip.jobs;

import static com.lansato.sip.JobSupport.logIn;
import static com.lansato.sip.JobSupport.sendEvent;
import static com.lansato.sip.JobSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.JobSupport;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.MyCustomAdapter;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.json.UnlockLogGetJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.network.MsgID;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.struct.Struct_wrt_instant_message;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.BindDeviceActivity;
import com.lansato.sip.ui.activity.BindDeviceListActivity;
import com.lansato.sip.ui.activity.CallingActivity;
import com.lansato.sip.ui.activity.LoginActivity;
import com.lansato.sip.ui.activity.QuestFriend;
import com.lansato.sip.ui.activity.UnlockLogActivity;
import com.lansato.sip.ui.activity.WeixinShareActivity;
import com.lansato.sip.view.TitleBarView;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.wrtsip;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-14 (unlock tab), 32 (bound devices), 34 (unlock log) and 35 (friend request). */
@RunWith(RobolectricTestRunner.class)
public class UnlockJobsTest {
	/** Sunny Garden, building 1 unit 1 door (a unit door: monitor, lift up, lift down, share). */
	private static final String DOOR = "07550002010010100000001";
	/**
	 * The application is cast to MyApplication so open can poll getRegisterState.
	 */
	private MyApplication app;
	/**
	 * Created in setUp and destroyed in tearDown, so each test has its own UDPService.
	 */
	private ServiceController<UDPService> service;
	/**
	 * The create listener fills this list, and played searches it for started players.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void setUp() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// as in a fresh process: no re-login timer left by another test
		Object old = field(AutoLogin.class, "autoLogin").get(null);
		// This runs only when a singleton exists. Its timer is cancelled first so no scheduled
		// re-login fires during this test, and then the static reference is cleared.
		if (old != null) {
			Timer timer = (Timer) field(AutoLogin.class, "timer").get(old);
			if (timer != null) timer.cancel();
			field(AutoLogin.class, "autoLogin").set(null, null);
		}
		// Every data source gets a default MediaInfo, which ShadowMediaPlayer needs before it can
		// prepare and play a source.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// The service is only created, not started.
		service = Robolectric.buildService(UDPService.class).create();
	}

	@After
	public void tearDown() {
		service.destroy();
	}

	@Test
	public void doorListShowsTheCommunityDoorsAndLogsInAgainWhenOffline() throws Exception {
		// Tab 0 shows the door list. names takes column 1 of each adapter row.
		FragmentTabs tabs = open("13800000001", 0);
		assertEquals("[Sunny Garden, Building 1 Unit 1 door, Main gate, Room 201 small door, Guard room]",
				names(rows(tabs)));
		TextView state = (TextView) tabs.findViewById(R.id.title_left_txt);
		assertEquals(app.getString(R.string.online), state.getText().toString());

		// A register-state event with value 0 follows the online state. The test expects
		// UDPService to be started again and the title to return to online.
		sendEvent(MsgID.MSGID_REGISTER_STATE, "sip:talk.sunny.example:5060", 0);
		// getNextStartedService pops one started service per poll until UDPService is found.
		waitUntil("UDPService started", () -> {
			Intent i = shadowOf(app).getNextStartedService();
			return i != null && UDPService.class.getName().equals(i.getComponent().getClassName());
		});
		waitUntil("online again", () -> app.getString(R.string.online).equals(state.getText().toString()));
	}

	@Test
	public void doorListLostAfterTheMainScreenClosedIsQuiet() throws Exception {
		// The main screen is destroyed right after setup, before its door-list request can be
		// answered.
		JobSupport.loseRequests(true, () -> Robolectric.buildActivity(FragmentTabs.class).setup().destroy());
	}

	@Test
	public void doorListArrivingAsTheMainScreenClosesIsDropped() throws Exception {
		ActivityController<FragmentTabs> tabs = Robolectric.buildActivity(FragmentTabs.class, logIn("13800000001", "123456")).setup();
		// The shared OkHttp client reaching zero running calls means the door-list call has
		// finished.
		waitUntil("the door list", () -> OkHttpSingleton.getOkHttpSingleton().getClient().dispatcher().runningCallsCount() == 0);
		shadowOf(Looper.getMainLooper()).idle(); // the door list arrives, the recently used doors are read...
		tabs.destroy(); // ...as the screen closes
		// The test has no assertion and passes if the late main-thread work after destroy runs
		// without throwing.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rowLeftPartUnlocksAndTheDoorJoinsRecentlyUsed() throws Exception {
		List<Struct_wrt_instant_message> sent = new ArrayList<Struct_wrt_instant_message>();
		// The receiver collects the msg1 extra of every newMsg broadcast, which includes the
		// engine's echo of the unlock command.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				sent.add((Struct_wrt_instant_message) intent.getSerializableExtra("msg1"));
			}
		}, new IntentFilter("com.lansato.sip.action.newMsg"));
		FragmentTabs tabs = open("13800000001", 0);
		rows(tabs);
		// The left part of DOOR's row triggers the unlock directly.
		row(tabs, DOOR, R.id.rel_left).performClick();
		// toast only checks the latest toast, so the wait needs both the success toast and at
		// least one broadcast.
		waitUntil("the unlock toast and the engine's echo", () -> toast(R.string.unlock_success) && !sent.isEmpty());
		assertTrue(played(R.raw.unlock_success_zh));
		assertEquals("{\"cmd\":\"unlock\"}", sent.get(0).getMsg());
		// The chatroom URI is built from DOOR and the server address given at registration.
		assertEquals("sip:" + DOOR + "@talk.sunny.example:5060", wrtsip.wrtsipchatroomuri(sent.get(0).getChatroomptr()));

		// A second FragmentTabs built without an intent is expected to read the recently used
		// doors saved by the unlock.
		FragmentTabs again = Robolectric.buildActivity(FragmentTabs.class).setup().get();
		assertTrue(names(rows(again)).startsWith("[Recently used, Building 1 Unit 1 door, Sunny Garden, "));
	}

	@Test
	public void failedUnlockAndLiftShowTheirToasts() throws Exception {
		FragmentTabs tabs = open("13800000001", 0);
		rows(tabs);
		// The chatroom is created for DOOR so that the injected event names it.
		int room = (int) wrtsip.wrtsipcreatechatroom("sip:" + DOOR + "@talk.sunny.example:5060");
		// A received unlock message on that room with status value 3 is expected to show the
		// unlock failure toast, and a liftctrl message the lift failure toast.
		sendEvent(MsgID.MSGID_MESSAGE_RECEIVED, room, 3, "{\"cmd\":\"unlock\"}");
		waitUntil("the unlock failure toast", () -> toast(R.string.unlock_failed));
		sendEvent(MsgID.MSGID_MESSAGE_RECEIVED, room, 3, "{\"cmd\":\"liftctrl\",\"param\":\"up\"}");
		waitUntil("the lift failure toast", () -> toast(R.string.call_ladder_fail));
	}

	@Test
	public void doorPopupCallsTheLiftMonitorsAndSharesAVisitorPass() throws Exception {
		FragmentTabs tabs = open("13800000001", 0);
		rows(tabs);
		// In the popup list, item 1 calls the lift, item 0 opens the monitor call and item 3 opens
		// the share screen.
		popup(tabs, 1);
		waitUntil("the lift toast", () -> toast(R.string.call_ladder_success));
		assertTrue(played(R.raw.elevatorsuccess_zh));

		popup(tabs, 0);
		// peek leaves the intent queued so the next line can take it.
		waitUntil("the calling screen", () -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent call = shadowOf(tabs).getNextStartedActivity();
		assertEquals(CallingActivity.class.getName(), call.getComponent().getClassName());
		assertEquals(1, call.getIntExtra("type", 0));
		assertEquals(DOOR, call.getStringExtra("deviceCode"));

		popup(tabs, 3);
		// The share screen is built from the intent the popup started.
		WeixinShareActivity share = Robolectric
				.buildActivity(WeixinShareActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		((EditText) share.findViewById(R.id.edt_count)).setText("5");
		// Only WeChat requests added after this size count, and the test reads the first of them.
		int before = WXAPIFactory.SENT.size();
		share.findViewById(R.id.btn_share).performClick();
		waitUntil("the WeChat request", () -> WXAPIFactory.SENT.size() > before);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.SENT.get(before);
		assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.contains("&sign="));
		assertTrue(share.isFinishing());
	}

	@Test
	public void afterTabSwitchesOneUnlockToastsOnceAndOneMonitorOpensOneCallingScreen() throws Exception {
		FragmentTabs tabs = open("13800000001", 0);
		rows(tabs);
		// Each tab switch and title click is followed by idle so its fragment work runs before the
		// next step.
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		host.getTabWidget().getChildTabViewAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((TitleBarView) tabs.findViewById(R.id.title_bar)).getTitleMiddle().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		host.getTabWidget().getChildTabViewAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// rows waits again for the door list shown after switching back.
		rows(tabs);
		// Exactly one toast more after the click shows that the tab switches left no duplicate
		// listener.
		int toasts = ShadowToast.shownToastCount();
		row(tabs, DOOR, R.id.rel_left).performClick();
		waitUntil("the unlock toast", () -> toast(R.string.unlock_success));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());

		while (shadowOf(app).getNextStartedActivity() != null) ;
		popup(tabs, 0);
		waitUntil("the calling screen", () -> shadowOf(app).peekNextStartedActivity() != null);
		int screens = 0;
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (CallingActivity.class.getName().equals(i.getComponent().getClassName())) screens++;
		}
		assertEquals(1, screens);
	}

	@Test
	public void visitorPassRefusesABadCount() throws Exception {
		Intent intent = new Intent(app, WeixinShareActivity.class).putExtra("deviceCode", DOOR).putExtra("name", "Door");
		WeixinShareActivity share = Robolectric.buildActivity(WeixinShareActivity.class, intent).setup().get();
		EditText count = (EditText) share.findViewById(R.id.edt_count);
		// Each input is paired by index with its expected refusal. toast is checked without
		// waiting, so these refusals must appear synchronously on click.
		String[] counts = { "", "0", "1000" };
		int[] toasts = { R.string.input_number_out_please_re_enter, R.string.number_open_doors_not_less_0,
				R.string.number_open_doors_not_exceed_999 };
		for (int i = 0; i < counts.length; i++) {
			count.setText(counts[i]);
			share.findViewById(R.id.btn_share).performClick();
			assertTrue(counts[i], toast(toasts[i]));
		}
	}

	@Test
	public void boundDevicesListBindAndUnbindAfterThePasswordCheck() throws Exception {
		// The second account opens on tab 3, which holds the user menu.
		FragmentTabs tabs = open("13800000002", 3);
		tabs.findViewById(R.id.user_bind).performClick();
		BindDeviceListActivity list = Robolectric
				.buildActivity(BindDeviceListActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		waitUntil("the bound devices", () -> names(lv).equals("[Sunny Garden-Room 202, Lake View-Room 301]"));

		list.findViewById(R.id.title_btn_right).performClick();
		// The add button starts BindDeviceActivity for a result, and its intent builds that
		// screen.
		Intent bindIntent = shadowOf(list).getNextStartedActivityForResult().intent;
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, bindIntent).setup().get();
		fillBind(bind, "Room 101", "1003", "1234");
		waitUntil("bound", () -> bind.isFinishing() && toast(R.string.bind_success));
		// The bind screen's result code is handed back to the list, which is then expected to list
		// the new device.
		shadowOf(list).receiveResult(bindIntent, shadowOf(bind).getResultCode(), null);
		waitUntil("the new device listed", () -> names(lv).endsWith(", Sunny Garden-Room 101]"));

		// Position 3 counts header views, like names does.
		lv.performItemClick(null, 3, 3);
		// Three dialogs are confirmed in turn: the first and last without text, and the second
		// with the login password.
		confirm(null);
		confirm("123456");
		confirm(null);
		waitUntil("unbound", () -> toast(R.string.unbund_success));
		assertEquals("[Sunny Garden-Room 202, Lake View-Room 301]", names(lv));
		// the device was in the community logged in: log in again
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindRefusesMissingFieldsAndWrongPasswordsUnbindRefusesAWrongLoginPassword() throws Exception {
		// The extras param1 and param2 carry the account and its password.
		Intent intent = new Intent(app, BindDeviceActivity.class).putExtra("param1", "13800000001").putExtra("param2", "123456");
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, intent).setup().get();
		// An empty code gives the full-content toast at once, so this check is not a wait.
		fillBind(bind, "Room 101", "", "1234");
		assertTrue(toast(R.string.please_enter_full_content));
		// All fields are filled but the device password is wrong, so the refusal is awaited.
		fillBind(bind, "Room 101", "1003", "0000");
		waitUntil("the refusal", () -> toast(R.string.bind_is_not_allowed));

		// logIn is called only for its effect here, and its intent is not used.
		logIn("13800000001", "123456");
		BindDeviceListActivity list = Robolectric.buildActivity(BindDeviceListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		waitUntil("the bound device", () -> names(lv).equals("[Sunny Garden-Room 201]"));
		lv.performItemClick(null, 1, 1);
		confirm(null);
		// The wrong login password is refused with password_incorrect as soon as the dialog is
		// confirmed.
		confirm("654321");
		assertTrue(toast(R.string.password_incorrect));
	}

	@Test
	public void unlockLogListsTheRecordsOfTheUsersCommunities() throws Exception {
		FragmentTabs tabs = open("13800000001", 3);
		tabs.findViewById(R.id.user_unlock).performClick();
		UnlockLogActivity log = Robolectric
				.buildActivity(UnlockLogActivity.class, shadowOf(tabs).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) log.findViewById(R.id.lv_unlock_log);
		// The adapter is set only after the records arrive, so a non-null adapter means the list
		// is loaded.
		waitUntil("the unlock records", () -> lv.getAdapter() != null);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("Main gate", ((UnlockLogGetJson.DataEntity) lv.getAdapter().getItem(1)).getDeviceName());
	}

	@Test
	public void unlockLogWithoutAValidAccountSaysSo() throws Exception {
		// The server is started again, and no login is stored before the log screen opens. The
		// test expects the account error toast.
		JobSupport.startServer();
		Robolectric.buildActivity(UnlockLogActivity.class).setup();
		waitUntil("the refusal", () -> toast(R.string.account_password_error_not_unlock_log));
	}

	@Test
	public void friendRequestAcceptedOrRejected() throws Exception {
		// Recording starts before the event, so both answers are captured.
		List<String> commands = recordCommands();
		ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		sendEvent(MsgID.MSGID_FRIEND_STATE_CHANAGE, "Neighbour", "1002", "talk.sunny.example", 0);
		waitUntil("the friend request", () -> notes.size() == 1);
		// The notification's saved intent is reused to open a fresh QuestFriend for each button.
		Intent intent = shadowOf(notes.getAllNotifications().get(0).contentIntent).getSavedIntent();
		int[] buttons = { R.id.yes_button, R.id.no_button };
		for (int button : buttons) {
			QuestFriend quest = Robolectric.buildActivity(QuestFriend.class, intent).setup().get();
			assertEquals("1002", ((TextView) quest.findViewById(R.id.number)).getText().toString());
			quest.findViewById(button).performClick();
			assertTrue(quest.isFinishing());
		}
		waitUntil("both answers", () -> commands.size() >= 2);
		// One command per button is expected, in button order, with the caller's name, number and
		// domain.
		assertEquals("[119 Neighbour 1002 talk.sunny.example 1, 120 Neighbour 1002 talk.sunny.example 11]",
				commands.toString());
	}

	// --- helpers ---

	private FragmentTabs open(String user, int tab) throws Exception {
		// Every account is logged in with password 123456. Waiting for state 1 makes FragmentTabs
		// start already registered.
		Intent intent = logIn(user, "123456");
		waitUntil("registered", () -> app.getRegisterState() == 1);
		return Robolectric.buildActivity(FragmentTabs.class, intent.putExtra(FragmentTabs.INDEX, tab)).setup().get();
	}

	private static ArrayList<ArrayList<String>> rows(FragmentTabs tabs) throws Exception {
		// Each adapter row is a string list, with the door code in column 0 and the name in column
		// 1.
		MyCustomAdapter adapter = (MyCustomAdapter) ((ListView) tabs.findViewById(R.id.lv_fragment_unlock)).getAdapter();
		waitUntil("the door list", () -> adapter.getCount() > 0);
		return adapter.getData();
	}

	private static String names(List<ArrayList<String>> rows) {
		List<String> names = new ArrayList<String>();
		for (ArrayList<String> row : rows) names.add(row.get(1));
		return names.toString();
	}

	private static String names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// Starting after the header views means only data rows are named.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
			// getView inflates a row each time, so the names come from freshly bound views.
			names.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.name)).getText().toString());
		}
		return names.toString();
	}

	private static View row(FragmentTabs tabs, String code, int part) {
		ListView lv = (ListView) tabs.findViewById(R.id.lv_fragment_unlock);
		MyCustomAdapter adapter = (MyCustomAdapter) lv.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are matched on column 0. An unlisted code fails the test with an
			// AssertionError.
			if (adapter.getData().get(i).get(0).equals(code)) return adapter.getView(i, null, lv).findViewById(part);
		}
		throw new AssertionError(code + " is not listed");
	}

	private void popup(FragmentTabs tabs, int item) {
		row(tabs, DOOR, R.id.rel_right_click).performClick();
		// The operations list lives in the most recently shown popup window.
		ListView ops = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_operation);
		ops.performItemClick(null, item, item);
	}

	static void fillBind(BindDeviceActivity bind, String name, String code, String password) {
		((TextView) bind.findViewById(R.id.name)).setText(name);
		((TextView) bind.findViewById(R.id.code)).setText(code);
		((TextView) bind.findViewById(R.id.password)).setText(password);
		bind.findViewById(R.id.ok).performClick();
	}

	/** Confirms the dialog shown last, first typing the password when one is given. */
	private static void confirm(String password) {
		// Each call acts on the latest dialog only, and idle runs whatever the button posted
		// before the next step.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (password != null) ((EditText) dialog.findViewById(R.id.edt_password)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean toast(int text) {
		// Only the latest toast is compared, and there is no waiting here, so callers wrap this in
		// waitUntil when the toast comes later.
		return app.getString(text).equals(ShadowToast.getTextOfLatestToast());
	}

	private boolean played(int raw) {
		for (ShadowMediaPlayer p : players) {
			// A player counts only if it was created from this raw resource and is in the STARTED
			// state.
			if (p.getSourceResId() == raw && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
		}
		return false;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// setAccessible lets the tests read and write private and static fields.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Keeps the friend commands CmdHelper sends to the engine, and still sends them. */
	private static List<String> recordCommands() throws Exception {
		List<String> commands = new ArrayList<String>();
		// The singleton's private socket is replaced with a DatagramSocket subclass bound to any
		// free port.
		field(CmdHelper.class, "socket").set(CmdHelper.getInstance(), new DatagramSocket() {
			@Override
			public void send(DatagramPacket p) throws IOException {
				// Each packet starts with two ints: the command id and a second value that is
				// skipped. Add and delete friend commands then carry three UTF strings and an int.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.getData(), p.getOffset(), p.getLength()));
				int id = in.readInt();
				in.readInt();
				if (id == CmdHelper.ID_SET_ADD_FRIEND_CMD || id == CmdHelper.ID_SET_DEL_FRIEND_CMD) {
					commands.add(id + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readInt());
				}
				// Every packet is still passed on, so the app's normal sending continues.
				super.send(p);
			}
		});
		return commands;
	}
}
