/*
 * Drives the calling tab and the call screens. It covers the contacts list with its alphabet bar;
 * adding, editing, renaming and deleting contacts through the community tree; keypad dialing with
 * a community popup; the four-page call log; and outgoing, incoming and missed calls driven by
 * engine events. Before each test the user logs in with UDPService already created, and the test
 * waits for register state 1; afterwards the service is destroyed. Helpers open screens from the
 * intents the app starts, tap dialog rows and buttons, and read contacts and call-log rows for
 * USER back from the database. The page checks show call-log type 1 is incoming, 2 outgoing and 3
 * missed.
 */
package com.lansato.sip.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import com.lansato.sip.JobSupport;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.network.MsgID;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.struct.Struct_reg_state;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.CallLogFragmentActivity;
import com.lansato.sip.ui.activity.CallingActivity;
import com.lansato.sip.ui.activity.EditCallLogActivity;
import com.lansato.sip.ui.activity.EditContactsActivity;
import com.lansato.sip.ui.activity.IMDetaiActivity;
import com.lansato.sip.ui.activity.LookOneActivity;
import com.lansato.sip.ui.activity.VideoSettingActivity;
import com.lansato.sip.view.TitleBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.Dispatcher;

/** Jobs 15-22, the calling tab: each starts on the main screen after a login, or with an engine event. */
@RunWith(RobolectricTestRunner.class)
public class CallJobsTest {
	/**
	 * The account every test logs in as, and whose contacts and call log are read.
	 */
	private static final String USER = "13800000001";
	/**
	 * The device code that dialing room 002002 on the keypad produces, as job18 asserts.
	 */
	private static final String ROOM_202 = "07550002010010100200201";
	private static final String DOOR = "07550002010010100000001";
	/**
	 * The name the app shows on the call screen for the door dialed in job21, and in the
	 * missed-call notification for DOOR.
	 */
	private static final String GATE_NAME = "Sunny Garden - 1 Phase - 1 Building - 1 Unit - Entrance unit 1";
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private ServiceController<UDPService> link;

	@Before
	public void logIn() throws Exception {
		// the device plays any sound it is given
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Created before logging in, so that the login's register is answered and state 1 can be
		// reached.
		link = Robolectric.buildService(UDPService.class).create();
		JobSupport.logIn(USER, "123456");
		JobSupport.waitUntil("registered", () -> app.getRegisterState() == 1);
	}

	@After
	public void stop() {
		link.destroy();
	}

	/** The main screen on the calling tab, showing contacts or, after a tap on the middle title, the keypad. */
	private FragmentTabs callingTab(boolean keypad) {
		FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		// Tab 1 is the calling tab.
		host.getTabWidget().getChildTabViewAt(1).performClick();
		// Idled first so the tab's content exists before its title is tapped.
		idle();
		if (keypad) title(tabs).getTitleMiddle().performClick();
		idle();
		return tabs;
	}

	private static String shown(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static TitleBarView title(Activity a) {
		return (TitleBarView) a.findViewById(R.id.title_bar);
	}

	private static void idle() {
		// Runs every task queued on the main looper, where posted answers and UI work wait.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return app.getString(id);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the app to open the screen; returns it, created and shown with the app's intent. */
	private <T extends Activity> ActivityController<T> opened(Class<T> screen) throws Exception {
		final List<Intent> found = new ArrayList<Intent>();
		JobSupport.waitUntil(screen.getSimpleName(), () -> {
			// Drains every activity started so far and keeps those that name the screen; the
			// others are dropped, and intents without a component are skipped.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found.add(i);
			}
			return !found.isEmpty();
		});
		// The first match is built with its own intent and taken through setup.
		return Robolectric.buildActivity(screen, found.get(0)).setup();
	}

	/** Keys in a number: first group (touching its first field) when given, then the six-digit group. */
	private static void dial(Activity a, String first, String second) {
		if (!first.isEmpty()) {
			long t = SystemClock.uptimeMillis();
			// A touch down at (1,1) focuses the first-group field, so the digits that follow go
			// into it.
			a.findViewById(R.id.edt_1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		for (char c : (first + second).toCharArray()) {
			// Each digit is clicked through the key whose id is "no" plus the digit, so '0' is
			// R.id.no0; dial(a, "0100101", "000000") clicks thirteen keys before call.
			a.findViewById(a.getResources().getIdentifier("no" + c, "id", a.getPackageName())).performClick();
		}
		a.findViewById(R.id.call).performClick();
	}

	/** Picks the community in the keypad's popup, which places the call. */
	private static void pickCommunity() {
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Sunny Garden", menu.getMenu().getItem(0).getTitle().toString());
		// Calls the popup's listener directly with item 0, as a tap on that item would.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
	}

	/** Taps an item (0 and up) or a button (negative) of the dialog on top. */
	private static void inDialog(int which) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Button ids are negative (BUTTON_POSITIVE is -1), so which >= 0 is a list position and
		// anything else is a button; the position also serves as the item id.
		if (which >= 0) d.getListView().performItemClick(null, which, which);
		else d.getButton(which).performClick();
		// Idling lets the work the click posted finish before the caller checks.
		idle();
	}

	private void addLog(String number, int type) {
		CallLog log = new CallLog();
		log.setUsername("1001");
		log.setNumber(number);
		log.setType(type);
		log.setDate(String.valueOf(System.currentTimeMillis()));
		RecentCallHelper.insertCallLog(app, USER, log);
	}

	private List<String> contacts() {
		List<String> names = new ArrayList<String>();
		// Each entry is the name and display name joined by a space, e.g. "Bob " + ROOM_202.
		for (MyContacts c : ContactsHelper.queryContacts(app, USER)) names.add(c.getName() + " " + c.getDisplayname());
		return names;
	}

	private int logs(int type) {
		int n = 0;
		// Counts the stored rows of one type; after callLog() seeds one type-2 row and one type-3
		// row, logs(2) is 1.
		for (CallLog log : RecentCallHelper.querycallLogList(app, USER)) n += log.getType() == type ? 1 : 0;
		return n;
	}

	/** Collects the broadcasts of an action the app sends from now on. */
	private List<Intent> listen(String action) {
		final List<Intent> got = new ArrayList<Intent>();
		// The receiver stays registered for the rest of the test and appends each matching
		// broadcast.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter(action));
		return got;
	}

	/** The camera the engine uses, from the call status it reports (README, "SIP link"). */
	private String camera() throws Exception {
		// Listens before asking, so the status answer cannot arrive ahead of the receiver.
		List<Intent> status = listen("com.lansato.sip.action.get.call.base.status");
		CmdHelper.GET_CALL_BASE_STATUS(CmdHelper.getInstance());
		JobSupport.waitUntil("call status", () -> !status.isEmpty());
		String text = status.get(0).getStringExtra("msg1");
		// Keeps the text from "camera" onwards, so "... camera 1" gives "camera 1".
		return text.substring(text.indexOf("camera"));
	}

	@Test
	public void job15ContactsWithTheAlphabetBar() throws Exception {
		// Mixed case and a leading digit, inserted out of order.
		for (String name : new String[] { "Zed", "amy", "Bob", "Alan", "9Lives" }) {
			ContactsHelper.insertContacts(app, USER, name, null, name, false, "");
		}
		FragmentTabs tabs = callingTab(false);
		ListView list = (ListView) tabs.findViewById(R.id.acbuwa_list);
		JobSupport.waitUntil("contacts", () -> list.getAdapter().getCount() == 5);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (row.findViewById(R.id.alpha).getVisibility() == View.VISIBLE) {
				rows.append('[').append(shown(row, R.id.alpha)).append("] ");
			}
			rows.append(shown(row, R.id.name)).append(' ');
		}
		// Sorted ignoring case under letter headers, with names that start with a non-letter last
		// under #; only the first row of each letter shows its header.
		assertEquals("[A] Alan amy [B] Bob [Z] Zed [#] 9Lives ", rows.toString());

		View bar = tabs.findViewById(R.id.fast_scroller);
		long t = SystemClock.uptimeMillis();
		// A touch near the bottom of the bar, at 25.5/27 of its height, must select Z and show the
		// floating letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25.5f * bar.getHeight() / 27, 0));
		TextView letter = (TextView) tabs.findViewById(R.id.fast_position);
		assertEquals("Z", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
	}

	/** Picks the first entry at one level of the community tree, once the server's answer has filled it. */
	private static void pick(Activity a, int row) throws Exception {
		// The click is repeated until it opens a new dialog, because it opens none until the
		// server's answer has filled the tree.
		JobSupport.waitUntil("tree", () -> {
			Dialog before = ShadowDialog.getLatestDialog();
			a.findViewById(row).performClick();
			return ShadowDialog.getLatestDialog() != before;
		});
		ListView levels = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
		// Picks item 0, the first entry at this level.
		levels.performItemClick(null, 0, 0);
		idle();
	}

	@Test
	public void job15And19ListsReadAfterTheirScreenClosedAreDropped() throws Exception {
		List<Runnable> loads = new ArrayList<Runnable>();
		// AsyncTasks are held in a list instead of run, so each list load runs only after its
		// screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(FragmentTabs.class, new Intent(app, FragmentTabs.class).putExtra(FragmentTabs.INDEX, 1))
				.setup().destroy();
		Robolectric.buildActivity(CallLogFragmentActivity.class).setup().destroy();
		// Running the held loads after both screens are destroyed must not throw; that is the
		// whole check.
		for (Runnable load : loads) load.run();
	}

	@Test
	public void job16AddAContactFromTheCommunityTree() throws Exception {
		callingTab(false).findViewById(R.id.addImg).performClick();
		EditContactsActivity edit = opened(EditContactsActivity.class).get();
		// The six levels from garden down to room, with the first entry picked at each.
		for (int row : new int[] { R.id.garden_num, R.id.subgarden_num, R.id.building_num, R.id.unit_num,
				R.id.floor_num, R.id.room_num }) {
			pick(edit, row);
		}
		assertEquals("Sunny Garden", shown(edit.getWindow().getDecorView(), R.id.garden_num_txt));
		type(edit, R.id.name, "Neighbour");
		title(edit).getTxtRight().performClick();
		// The saved number is the device code of the tree's first room.
		assertEquals(Collections.singletonList("Neighbour 07550002010010100100101"), contacts());
		assertTrue(edit.isFinishing());
	}

	@Test
	public void job16ASaveNeedsANameAndARoom() throws Exception {
		EditContactsActivity edit = Robolectric.buildActivity(EditContactsActivity.class).setup().get();
		edit.findViewById(R.id.room_num).performClick();
		// A tap on the room row before any garden is picked gives a failure toast rather than a
		// list.
		assertEquals(text(R.string.get_cell_information_fail), toast());
		title(edit).getTxtRight().performClick();
		assertEquals(text(R.string.please_enter_full_information), toast());
		type(edit, R.id.name, "Neighbour");
		title(edit).getTxtRight().performClick();
		assertEquals(text(R.string.please_enter_full_information), toast());
		// a room picked, then a garden again: the levels below it clear, and the room goes with them
		for (int row : new int[] { R.id.garden_num, R.id.subgarden_num, R.id.building_num, R.id.unit_num,
				R.id.floor_num, R.id.room_num, R.id.garden_num }) {
			pick(edit, row);
		}
		// Waits for the sub-garden text to go empty before saving.
		JobSupport.waitUntil("the levels cleared", () -> shown(edit.getWindow().getDecorView(), R.id.subgarden_num_txt).isEmpty());
		// Reset so that the toast asserted next is the one this save shows, not the earlier
		// identical one.
		ShadowToast.reset();
		title(edit).getTxtRight().performClick();
		assertEquals(text(R.string.please_enter_full_information), toast());
		assertTrue(contacts().isEmpty());
	}

	@Test
	public void job16BTheEditScreenDeletesTheContact() throws Exception {
		ContactsHelper.insertContacts(app, USER, "Bob", null, ROOM_202, false, "");
		// The edit screen is opened in edit mode, with the stored contact as its message extra.
		EditContactsActivity edit = Robolectric.buildActivity(EditContactsActivity.class, new Intent(app, EditContactsActivity.class)
				.putExtra(EditContactsActivity.FLAG_TYPE, EditContactsActivity.FLAG_TYPE_EDIT)
				.putExtra(EditContactsActivity.FLAG_MSG, ContactsHelper.queryContacts(app, USER).get(0))).setup().get();
		edit.findViewById(R.id.deletebutton).performClick();
		inDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(contacts().isEmpty());
	}

	/** Opens the contact in the contacts list's given row. */
	private LookOneActivity openContact(int position) throws Exception {
		ListView list = (ListView) callingTab(false).findViewById(R.id.acbuwa_list);
		// Waits for more rows than position, so that row exists; rows come in name order.
		JobSupport.waitUntil("contacts", () -> list.getAdapter().getCount() > position);
		list.performItemClick(null, position, position);
		return opened(LookOneActivity.class).get();
	}

	@Test
	public void job17RenameAndDeleteAContact() throws Exception {
		ContactsHelper.insertContacts(app, USER, "Bob", null, ROOM_202, false, "");
		ContactsHelper.insertContacts(app, USER, "Gate", null, DOOR, false, "");
		LookOneActivity look = openContact(0);
		// The detail screen shows the stored number.
		assertEquals(ROOM_202, shown(look.getWindow().getDecorView(), R.id.number));
		type(look, R.id.name, "Bobby");
		title(look).getBtnRight().performClick();
		// no call with Bob in the log: the contact alone is renamed, and that is a success
		assertEquals(text(R.string.change_success), toast());
		assertTrue(look.isFinishing());

		// After the rename the rows are Bobby then Gate, so row 1 is Gate, and Gate is deleted.
		look = openContact(1);
		look.findViewById(R.id.rel_del).performClick();
		inDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Collections.singletonList("Bobby " + ROOM_202), contacts());
	}

	@Test
	public void job17CallAndMessageAContact() throws Exception {
		ContactsHelper.insertContacts(app, USER, "Bob", null, ROOM_202, false, "");
		LookOneActivity look = openContact(0);
		look.findViewById(R.id.callbutton).performClick();
		// The call screen gets the contact's name as displayName.
		assertEquals("Bob", opened(CallingActivity.class).getIntent().getStringExtra("displayName"));

		look.findViewById(R.id.messagebutton).performClick();
		// The message screen gets the contact as a serialized MyContacts.
		assertEquals("Bob", ((MyContacts) opened(IMDetaiActivity.class).getIntent()
				.getSerializableExtra("flag_contacts")).getName());
	}

	@Test
	public void job17AContactWithAShortNumberIsCalled() throws Exception {
		// A four-digit number, shorter than the room codes.
		ContactsHelper.insertContacts(app, USER, "Desk", null, "8001", false, "");
		openContact(0).findViewById(R.id.callbutton).performClick();
		assertEquals("Desk", opened(CallingActivity.class).getIntent().getStringExtra("displayName"));
	}

	@Test
	public void job17ARenameMustChangeTheNameAndKeepItShort() throws Exception {
		ContactsHelper.insertContacts(app, USER, "Bob", null, ROOM_202, false, "");
		LookOneActivity look = openContact(0);
		title(look).getBtnRight().performClick();
		// Saving an unchanged name is refused with its own toast.
		assertEquals(text(R.string.the_content_has_not_been_changed), toast());
		type(look, R.id.name, "Bob from room 202");
		title(look).getBtnRight().performClick();
		assertEquals(text(R.string.enter_nickname_cannot_be_too_long), toast());
		// Neither refused rename touched the stored contact.
		assertEquals(Collections.singletonList("Bob " + ROOM_202), contacts());
	}

	@Test
	public void job18DialARoomOnTheKeypad() throws Exception {
		dial(callingTab(true), "", "002002");
		pickCommunity();
		Intent call = opened(CallingActivity.class).getIntent();
		// The keypad call is placed with type 1 and logged once as outgoing.
		assertEquals(1, call.getIntExtra("type", 0));
		// issue 9 item 4: the dialled number is the device code, the room's name the note name
		assertEquals(ROOM_202, call.getStringExtra("deviceCode"));
		assertEquals("Sunny Garden - 1 Phase - 1 Building - 1 Unit - 2 Floor - 2 Room", call.getStringExtra("noteName"));
		assertEquals(1, logs(2));
	}

	@Test
	public void job18AWrongLengthIsNotDialled() throws Exception {
		dial(callingTab(true), "", "00200");
		// Five digits instead of six give an error toast, and no community popup is shown.
		assertEquals(text(R.string.call_number_error), toast());
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
	}

	@Test
	public void job18AWithoutABoundUnitTheCallingProgressCloses() throws Exception {
		CloudConfig.getCloudConfig().putString(app, "key_password", "changed elsewhere"); // the server lists no unit
		dial(callingTab(true), "", "002002");
		pickCommunity();
		// ProgressDialog is itself an AlertDialog, so the wait needs both checks to find the
		// prompt.
		JobSupport.waitUntil("the bind prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// Every shown ProgressDialog must be closed.
		for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("still calling", d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void job18ACancelledWaitForAnotherCommunityPlacesNoCall() throws Exception {
		cancelWaitForLakeView(false);
	}

	@Test
	public void job18AWaitCancelledBeforeTheUnitListAnswersPlacesNoCall() throws Exception {
		cancelWaitForLakeView(true);
	}

	/** Calls into Lake View, whose login fails, cancels the wait before or after the unit list answers, then lets Lake View be reached. */
	private void cancelWaitForLakeView(boolean beforeTheAnswer) throws Exception {
		FragmentTabs tabs = callingTab(true);
		Dispatcher calls = OkHttpSingleton.getOkHttpSingleton().getClient().dispatcher();
		// Waits until no HTTP call is running, so the tab's own loading is over before the
		// communities are changed.
		JobSupport.waitUntil("the tabs loaded", () -> calls.runningCallsCount() == 0);
		// Lake View, bound before, no longer is: logging in again reaches Sunny Garden only
		CloudConfig.getCloudConfig().putCommunityId(app, "communityIds", new HashSet<String>(Arrays.asList("07550002", "07550003")));
		CloudConfig.getCloudConfig().putString(app, "07550003", "Lake View");
		dial(tabs, "", "002002");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's order is not assumed: item 0 is used if it is Lake View, otherwise item 1.
		int lake = menu.getMenu().getItem(0).getTitle().toString().equals("Lake View") ? 0 : 1;
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(lake));
		if (beforeTheAnswer) ShadowDialog.getLatestDialog().cancel(); // the answer waits for the main looper
		// Back on Sunny Garden, with no HTTP call still running.
		JobSupport.waitUntil("Sunny Garden again", () -> app.getRegisterState() == 1 && calls.runningCallsCount() == 0);
		idle(); // the unit list's answer, posted before its call ended, starts the wait
		if (!beforeTheAnswer) ShadowDialog.getLatestDialog().cancel();
		idle();
		CloudConfig.getCloudConfig().putString(app, "key_communityid", "07550003"); // Lake View reached later
		// Gives a call still pending after the community is reached time to be placed and logged.
		Thread.sleep(1500);
		assertEquals("called after the wait was cancelled", 0, logs(2));
	}

	@Test
	public void issue9Item5TheOfflineKeypadSeesTheRunningLinkByItsClassName() throws Exception {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		// The activity manager reports UDPService as running, matched by its component class.
		running.service = new ComponentName(app, UDPService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		callingTab(true);
		// Listens before the event, so the offline state is seen.
		List<Intent> states = listen("com.lansato.sip.action.register.state");
		while (shadowOf(app).getNextStartedService() != null) ;
		JobSupport.sendEvent(MsgID.MSGID_REGISTER_STATE, "sip:talk.sunny.example:5060", 0);
		// the keypad, registered before, has seen it once this test's receiver has
		JobSupport.waitUntil("offline", () -> states.stream()
				.anyMatch(i -> ((Struct_reg_state) i.getSerializableExtra("data")).getRes() == 0));
		// offline, the keypad logs in again over the link that runs, and starts no second one
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			// No service started after the event may be UDPService.
			assertFalse(i.getComponent().getClassName().equals(UDPService.class.getName()));
		}
	}

	/** The call-log page at a position (all, incoming, missed, outgoing), once it has the given rows. */
	private ListView page(CallLogFragmentActivity log, int position, int rows) throws Exception {
		((ViewPager) log.findViewById(R.id.pager)).setCurrentItem(position);
		idle();
		// FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
		// the page's fragment is found by that tag.
		ListView list = (ListView) log.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView()
				.findViewById(R.id.call_log_list);
		// Waits until the page's adapter holds exactly the expected number of rows.
		JobSupport.waitUntil("call log page " + position, () -> list.getAdapter().getCount() == rows);
		return list;
	}

	private CallLogFragmentActivity callLog() throws Exception {
		// One outgoing row for ROOM_202 and one missed row for DOOR; the calling tab's right title
		// then opens the call log.
		addLog(ROOM_202, 2);
		addLog(DOOR, 3);
		title(callingTab(false)).getTitleRight().performClick();
		return opened(CallLogFragmentActivity.class).get();
	}

	/** Adds the number of a call-log row to the contacts under a nickname. */
	private static void addToContacts(ListView list, String nickname) {
		list.performItemClick(null, 0, 0);
		// Row item 1 opens the nickname prompt; item 0, used in the other tests, calls back.
		inDialog(1);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_nickname)).setText(nickname);
		inDialog(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void job19CallLogInFourPagesCallBackAndAddToContacts() throws Exception {
		CallLogFragmentActivity log = callLog();
		// Page 0 lists both rows, and the missed page lists only DOOR's.
		page(log, 0, 2);
		ListView missed = page(log, 2, 1);
		addToContacts(missed, "Gate");
		assertEquals(text(R.string.add_contact_success), toast());
		assertEquals(Collections.singletonList("Gate " + DOOR), contacts());

		missed.performItemClick(null, 0, 0);
		inDialog(0);
		Intent call = opened(CallingActivity.class).getIntent();
		// Calling back uses the new contact's name as the note name, and the call adds a second
		// outgoing row to the seeded one.
		assertEquals("Gate", call.getStringExtra("noteName"));
		assertEquals(2, logs(2));
	}

	@Test
	public void job19AAShortNumberIsCalledBack() throws Exception {
		// Type 1 puts the short number on the incoming page, index 1, which then holds one row.
		addLog("8001", 1);
		page(callLog(), 1, 1).performItemClick(null, 0, 0);
		inDialog(0);
		assertEquals("8001", opened(CallingActivity.class).getIntent().getStringExtra("noteName"));
	}

	@Test
	public void job19AAContactNeedsANicknameAndANewNumber() throws Exception {
		ContactsHelper.insertContacts(app, USER, "Bob", null, ROOM_202, false, "");
		// Page 3 holds the outgoing ROOM_202 row, whose number Bob already has.
		ListView out = page(callLog(), 3, 1);
		addToContacts(out, "");
		assertEquals(text(R.string.nickname_cannot_empty), toast());
		addToContacts(out, "Bobby");
		// Even with a nickname the add is refused, because the number is already a contact.
		assertEquals(text(R.string.contact_already_exists), toast());
		assertEquals(Collections.singletonList("Bob " + ROOM_202), contacts());
	}

	@Test
	public void job20SelectAndDeleteCallLogRows() throws Exception {
		title(callLog()).getTxtRight().performClick();
		EditCallLogActivity edit = opened(EditCallLogActivity.class).get();
		ListView list = (ListView) edit.findViewById(R.id.listView);
		JobSupport.waitUntil("rows", () -> list.getAdapter().getCount() == 2);
		// The row's own view is passed with the click, with position and id 1.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		edit.findViewById(R.id.deletebutton).performClick();
		inDialog(AlertDialog.BUTTON_POSITIVE);
		// The list and the database each lose one row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, RecentCallHelper.querycallLogList(app, USER).size());
	}

	@Test
	public void job21OutgoingCallToADoor() throws Exception {
		// The first group goes into the first field, followed by six zeros.
		dial(callingTab(true), "0100101", "000000");
		pickCommunity();
		ActivityController<CallingActivity> screen = opened(CallingActivity.class);
		CallingActivity call = screen.get();
		TextView timer = (TextView) call.findViewById(R.id.chronometer1);
		// Before any answer the timer shows the calling text.
		assertEquals(text(R.string.calling_now), timer.getText().toString());
		assertEquals(GATE_NAME, shown(call.getWindow().getDecorView(), R.id.displayname));

		// the door answers with video
		JobSupport.sendEvent(MsgID.MSGID_OPEN_VIDEO_WINDOW);
		// The answer names the call by the callID the call screen was started with.
		JobSupport.sendEvent(MsgID.MSGID_OUTGOING_CALL_ANSWERED, call.getIntent().getIntExtra("callID", 0));
		// Once the call is answered the timer starts again from 00:00.
		JobSupport.waitUntil("answered", () -> timer.getText().toString().equals("00:00"));
		call.findViewById(R.id.unlock).performClick();
		assertEquals(text(R.string.unlocked), toast());
		// issue 9 item 18: the call started on the front camera; the first switch goes to the back one
		assertEquals("camera 1", camera());
		call.findViewById(R.id.switch_camera).performClick();
		assertEquals("camera 0", camera());

		call.findViewById(R.id.end).performClick();
		assertTrue(call.isFinishing());
		// The controller is taken through pause, stop and destroy, as the host would after finish,
		// before the outgoing row is counted.
		screen.pause().stop().destroy();
		assertEquals(1, logs(2));
	}

	@Test
	public void job21AARoomThatIsNotThereIsToldAndTheCallEnds() throws Exception {
		dial(callingTab(true), "", "002002");
		pickCommunity();
		CallingActivity call = opened(CallingActivity.class).get();
		// The status text arrives as UTF-8 bytes, and then the engine ends the same call.
		JobSupport.sendEvent(MsgID.MSGID_DISPLAY_STATUS, (Object) "Not Found".getBytes("UTF-8"));
		JobSupport.sendEvent(MsgID.MSGID_CALL_END, call.getIntent().getIntExtra("callID", 0));
		JobSupport.waitUntil("call end", call::isFinishing);
		// Ending after a Not Found status shows the does-not-exist toast.
		assertEquals(text(R.string.does_not_exist_or_not_online), toast());
	}

	@Test
	public void job22IncomingCallAnsweredWithVideo() throws Exception {
		JobSupport.sendEvent(MsgID.MSGID_INCOMING_CALL, 6); // issue 18 find 51: a call that does not parse is passed over
		// The event carries a call id, the caller's number and DOOR's code.
		JobSupport.sendEvent(MsgID.MSGID_INCOMING_CALL, 7, "2001", DOOR);
		ActivityController<CallingActivity> screen = opened(CallingActivity.class);
		CallingActivity call = screen.get();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The ringer player is read from a private field through reflection.
		MediaPlayer ring = ReflectionHelpers.getField(call, "mRingerPlayer");
		assertTrue(ring.isPlaying());
		assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://com.lansato.sip/" + R.raw.beep_once)),
				shadowOf(ring).getDataSource());
		// Listens before answering, so the video broadcast is not missed.
		List<Intent> video = listen("com.lansato.sip.action.surface_open");
		call.findViewById(R.id.video_ok).performClick();
		// Answering stops the vibration.
		assertFalse(shadowOf(vibrator).isVibrating());
		JobSupport.waitUntil("video", () -> !video.isEmpty());
		call.findViewById(R.id.unlock).performClick();
		assertEquals(text(R.string.unlocked), toast());

		call.findViewById(R.id.end).performClick();
		screen.pause().stop().destroy();
		// The answered call is logged once as incoming.
		assertEquals(1, logs(1));
		assertEquals("still listening for phone calls", PhoneStateListener.LISTEN_NONE,
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
	}

	private CharSequence missedCallNote() {
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The content text of the notification posted under that id.
		return shadowOf(shadowOf(notes).getNotification(17716)).getContentText();
	}

	@Test
	public void job22DuringAPhoneCallACallIsMissed() throws Exception {
		// An off-hook phone, as during a phone call.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		JobSupport.sendEvent(MsgID.MSGID_INCOMING_CALL, 8, "2001", DOOR);
		JobSupport.waitUntil("missed call", () -> logs(3) == 1);
		assertEquals(GATE_NAME, missedCallNote());
		// A missed row and a notification with the door's name, and no call screen opened.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void issue9Item12AnUnansweredCallIsNotifiedWithTheCallersNumber() throws Exception {
		JobSupport.sendEvent(MsgID.MSGID_INCOMING_CALL, 9, "8001", "8001");
		ActivityController<CallingActivity> screen = opened(CallingActivity.class);
		// The call is ended without being answered.
		screen.get().findViewById(R.id.end).performClick();
		screen.pause().stop().destroy();
		assertEquals("8001", missedCallNote());
		assertEquals(1, logs(3));
	}

	@Test
	public void issue9Item18VideoSettingSendsOneForTheFrontCamera() throws Exception {
		VideoSettingActivity video = Robolectric.buildActivity(VideoSettingActivity.class).setup().get();
		CompoundButton front = (CompoundButton) video.findViewById(R.id.frontCameraSwitch);
		// The front-camera switch starts on; each change sends the matching camera to the engine,
		// which camera() reads back.
		assertTrue(front.isChecked());
		front.setChecked(false);
		assertEquals("camera 0", camera());
		front.setChecked(true);
		assertEquals("camera 1", camera());
	}
}
