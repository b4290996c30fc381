/*
 * Robolectric tests that drive the app's message features end to end: push registration, the
 * parking list, notices, chats, alarms, XML-RPC messages, the "My" screen and the settings
 * screens. Most tests log in through JobSupport.logIn, whose returned Intent opens FragmentTabs on
 * a chosen tab, then click through screens and poll with waitUntil until background work shows up
 * in notifications, adapters, toasts, broadcasts or stored counts. Tests that feed engine events
 * call engineUp after logging in so that sendEvent reaches a created UDPService, which engineDown
 * destroys after each test. Helpers read posted notifications by id, open whatever activity was
 * last started, and find an activity's progress dialog.
 */
package com.lansato.sip.jobs;

import static com.lansato.sip.JobSupport.logIn;
import static com.lansato.sip.JobSupport.sendEvent;
import static com.lansato.sip.JobSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lansato.sip.JobSupport;
import com.lansato.sip.MyApplication;
import com.lansato.sip.PushMsgManager;
import com.lansato.sip.R;
import com.lansato.sip.RegisterPush;
import com.lansato.sip.adapter.MsgParkAdapter;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.config.MsgConfig;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.network.MsgID;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.sql.AlarmHelper;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.sql.PushHelper;
import com.lansato.sip.sql.PushNoticesHelper;
import com.lansato.sip.struct.Struct_wrt_instant_message;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.AlarmActivity;
import com.lansato.sip.ui.activity.AreaControlActivity;
import com.lansato.sip.ui.activity.AudioSettingActivity;
import com.lansato.sip.ui.activity.BindedPhoneActivity;
import com.lansato.sip.ui.activity.CallingSettingActivity;
import com.lansato.sip.ui.activity.ConfigAlarm;
import com.lansato.sip.ui.activity.IMActivity;
import com.lansato.sip.ui.activity.IMDetaiActivity;
import com.lansato.sip.ui.activity.ModifyPhone1Activity;
import com.lansato.sip.ui.activity.MyActivity;
import com.lansato.sip.ui.activity.MySettingActivity;
import com.lansato.sip.ui.activity.PushActivity;
import com.lansato.sip.ui.activity.SafeSettingActivity;
import com.lansato.sip.ui.activity.VideoSettingActivity;
import com.lansato.sip.view.TitleBarView;
import com.lansato.sip.xml.alarm.AlarmXML;
import com.lansato.sip.xml.push.XmlService;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.wrtsip;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import okhttp3.Dispatcher;

/** Jobs 10 and 23-31: push, parking, alarms, notices, chats, XML-RPC messages, "My" and the settings. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
    /**
     * Two accounts that share one password; job 10 registers each in turn.
     */
    private static final String ONE = "13800000001", TWO = "13800000002", PW = "123456";
    /**
     * Notification lookups, config reads and every helper query go through this application
     * context.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set only by engineUp, so it stays null in tests that never start the engine.
     */
    private ServiceController<UDPService> udp;

    @After
    public void engineDown() {
        // Ends the service lifecycle begun in engineUp; a null field means this test never built
        // one.
        if (udp != null) udp.destroy();
    }

    /** The link to the engine, with the push manager made for this application. */
    private void engineUp() {
        // Clearing the static manager before create() means the service's creation makes a new one
        // in this test's application rather than reusing one left by an earlier test.
        PushMsgManager.msgManager = null;
        // Only onCreate runs here; no start command is delivered to the service.
        udp = Robolectric.buildService(UDPService.class).create();
    }

    private Notification notification(int id) {
        // Returns null until a notification with that id is posted, which is why callers poll it
        // inside waitUntil.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** FragmentTabs on a tab. */
    private static FragmentTabs tab(Intent main, int index) {
        // The INDEX extra is put on the caller's own Intent, so the intent passed in is changed;
        // setup() takes the activity through create, start and resume before the tab is read.
        FragmentTabs tabs = Robolectric.buildActivity(FragmentTabs.class, main.putExtra(FragmentTabs.INDEX, index)).setup().get();
        return tabs;
    }

    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // Robolectric records started activities in a queue instead of launching them; each call
        // takes the next one, and a null intent makes the following line fail.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The recorded intent is replayed to build and set up the activity the screen asked for.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView, which fails the test at that
        // point.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static View row(ListView list, int position) {
        // Passing null as the convert view makes the adapter inflate a fresh row on each call, so
        // two calls for one position give two separate views.
        return list.getAdapter().getView(position, null, list);
    }

    /** The last dialog the activity showed (its progress dialog). */
    private static Dialog progress(Activity activity) {
        // Null is returned when the activity never showed a dialog, and the caller's isShowing
        // then fails with a NullPointerException.
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog's context wraps the activity in a themed wrapper, so the base context is
            // what matches the activity; later matches overwrite earlier ones, leaving the most
            // recent.
            if (((ContextWrapper) d.getContext()).getBaseContext() == activity) last = d;
        }
        return last;
    }

    @Test
    public void job10PushRegistersTheTokenAndAPushShowsTheAlarm() throws Exception {
        // Stopping the registration first means the login below has to register again.
        RegisterPush.getRegisterPush(app).stop(); // a fresh process has not registered yet
        logIn(ONE, PW);
        // The stored token is null until the server accepts one, so the test waits for it to
        // appear.
        waitUntil("the token accepted", () -> CloudConfig.getCloudConfig().getString(app, "device_token") != null);
        PushAgent agent = PushAgent.getInstance(app);
        assertEquals(agent.getRegistrationId(), CloudConfig.getCloudConfig().getString(app, "device_token"));
        // Clearing the token and the logged-in flag makes the second login register afresh instead
        // of keeping the first account's token.
        CloudConfig.getCloudConfig().putString(app, "device_token", null);
        CloudConfig.getCloudConfig().putBoolean(app, "key_logined", false); // logged out
        logIn(TWO, PW);
        waitUntil("the second account's token accepted", () -> CloudConfig.getCloudConfig().getString(app, "device_token") != null);

        // The push body is JSON whose "custom" field holds an empty JSON object as a string.
        Intent push = new Intent().putExtra("body", "{\"custom\":\"{}\"}");
        // The push agent names the intent service class that takes pushes; building it as a
        // Service and sending one start command delivers the push intent.
        Robolectric.buildService(agent.getPushIntentServiceClass().asSubclass(Service.class), push).create().startCommand(0, 1);
        // Uses the same notification id that job 27 reads for an alarm notification.
        waitUntil("the alarm notification", () -> notification(13399) != null);
        assertEquals("\u6536\u5230\u62a5\u8b66\u4fe1\u606f", shadowOf(notification(13399)).getContentText());
        // issue 18 find 54: a tap opens the alarm list
        assertEquals(AlarmActivity.class.getName(),
                shadowOf(notification(13399).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void job23ParkingListsTheBoundCommunitiesWithTheirFreeSpaces() throws Exception {
        // Opens tab 2 as the second account; the right title button starts loading the parking
        // lots.
        final FragmentTabs tabs = tab(logIn(TWO, PW), 2);
        ((TitleBarView) tabs.findViewById(R.id.title_bar)).getTitleRight().performClick();
        // The adapter becomes a MsgParkAdapter only once the lot list has arrived.
        waitUntil("the lots", () -> ((ListView) tabs.findViewById(R.id.listView1)).getAdapter() instanceof MsgParkAdapter);
        ListView list = (ListView) tabs.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        final View sunny = row(list, 0), lake = row(list, 1);
        assertEquals("Sunny Garden", text(sunny, R.id.tv_content));
        assertEquals("Lake View", text(lake, R.id.tv_content));
        // Lake View shows the "nothing" text in place of a number of free spaces.
        assertEquals(app.getString(R.string.nothing), text(lake, R.id.tv_count));
        // Giving Lake View's row back as the convert view for Sunny Garden checks that the count
        // view is cleared to an empty string rather than keeping Lake View's text.
        assertEquals("Lake View's row shows no count for Sunny Garden", "", text(list.getAdapter().getView(0, lake, list), R.id.tv_count));
        // Reusing a Sunny Garden row for position 1 sets up a row whose late Sunny Garden count
        // must not overwrite Lake View's text.
        View reused = list.getAdapter().getView(1, row(list, 0), list); // Sunny Garden's row shows Lake View before its count comes
        final Dispatcher calls = OkHttpSingleton.getOkHttpSingleton().getClient().dispatcher();
        // Waiting for the count of 117 and for no HTTP call in flight ensures every count request
        // has finished before the reused row is checked.
        waitUntil("the free spaces", () -> text(sunny, R.id.tv_count).equals("117") && calls.runningCallsCount() == 0);
        // Idling the main looper runs any UI updates the finished requests posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.nothing), text(reused, R.id.tv_count));
    }

    @Test
    public void job23ARequestLostAfterLeavingTheParkingTabIsQuiet() throws Exception {
        // The block's result is returned from the left title click; the test passes when leaving
        // the tab while the lot request is lost raises nothing.
        JobSupport.loseRequests(true, () -> {
            TitleBarView title = (TitleBarView) tab(new Intent(app, FragmentTabs.class), 2).findViewById(R.id.title_bar);
            title.getTitleRight().performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return title.getTitleLeft().performClick();
        });
    }

    @Test
    public void job24TheAlarmPageSaysItIsClosed() {
        // Without a login, tab 2 shows the closed message in its empty-hint view.
        FragmentTabs tabs = tab(new Intent(app, FragmentTabs.class), 2);
        assertEquals(app.getString(R.string.temporarily_closed), text(tabs, R.id.emptyHit));
    }

    @Test
    public void job25AWMsgNotifyStoresTheNoticeAndTheAdvertPictures() throws Exception {
        logIn(ONE, PW);
        engineUp();
        String content = "{\"msgid\":[1,2,3]}";
        // The content length passed matches the JSON content that follows, which lists three
        // message ids.
        sendEvent(MsgID.MSGID_SUB_PUB_NOTIFY_STATUS, "W_MSG", 0, 2, "message+json", content.length(), content);
        // The stored notice count and both picture paths (ring and talking) are each filled in by
        // the W_MSG event, so all three must appear.
        waitUntil("the notice and pictures", () -> PushNoticesHelper.questPushNoticeNumber(app, ONE)[0] == 1
                && MsgConfig.getMsgConfig().getString(app, "key_ring") != null
                && MsgConfig.getMsgConfig().getString(app, "key_talking") != null);
        assertTrue(MsgConfig.getMsgConfig().getString(app, "key_ring").endsWith("/ring.png"));

        PushActivity notices = Robolectric.buildActivity(PushActivity.class).setup().get();
        ListView list = (ListView) notices.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Water cut", text(row(list, 0), R.id.content));
        // After the notice screen has listed the notice, the first count stays 1 and the second is
        // 0.
        assertArrayEquals(new int[]{1, 0}, PushNoticesHelper.questPushNoticeNumber(app, ONE));
    }

    @Test
    public void job26APeersMessageIsStoredNotifiedListedAnsweredAndDeleted() throws Exception {
        logIn(ONE, PW);
        engineUp();
        // The room id returned by the native call is cast to int and used as the chat notification
        // id below.
        final int room = (int) wrtsip.wrtsipcreatechatroom("sip:1001@talk.sunny.example:5060");
        sendEvent(MsgID.MSGID_MESSAGE_RECEIVED, room); // issue 18 find 57: a message that does not parse is passed over
        sendEvent(MsgID.MSGID_MESSAGE_RECEIVED, room, 0, "Parcel at the gate");
        // The chat notification is posted under the room id, with text made of the sender's user
        // part, a colon and the message.
        waitUntil("the chat notification", () -> notification(room) != null);
        assertEquals("1001:Parcel at the gate", shadowOf(notification(room)).getContentText());

        IMActivity chats = Robolectric.buildActivity(IMActivity.class).setup().get();
        final ListView list = (ListView) chats.findViewById(R.id.listView);
        waitUntil("the conversation", () -> list.getAdapter().getCount() == 1);
        // Clicking the single conversation records an intent for the detail screen, which is then
        // built from it.
        list.performItemClick(row(list, 0), 0, 0);
        Intent open = shadowOf(chats).getNextStartedActivity();
        ActivityController<IMDetaiActivity> chat = Robolectric.buildActivity(IMDetaiActivity.class, open).setup();
        // The adapter is captured before sending so the same object is checked after the typed
        // message is added.
        Adapter lines = ((ListView) chat.get().findViewById(R.id.listView)).getAdapter();
        chat.get().findViewById(R.id.send).performClick(); // nothing typed: nothing sent
        ((EditText) chat.get().findViewById(R.id.msg_edit)).setText("On my way");
        chat.get().findViewById(R.id.send).performClick();
        // Two lines: the received message prefixed with "from" and the sent one prefixed with
        // "to".
        assertEquals(2, lines.getCount());
        assertEquals(app.getString(R.string.from) + "Parcel at the gate", lines.getItem(0));
        assertEquals(app.getString(R.string.to) + "On my way", lines.getItem(1));
        waitUntil("the delivery report", () -> {
            // Scans every broadcast sent so far for a newMsg intent whose message has status 2,
            // which marks the delivery report.
            for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.lansato.sip.action.newMsg".equals(i.getAction())
                        && ((Struct_wrt_instant_message) i.getSerializableExtra("msg1")).getMsgstatus() == 2) return true;
            }
            return false;
        });
        // Pausing the chat comes before the count check, after which the second count reads 0.
        chat.pause();
        assertArrayEquals(new int[]{2, 0}, IMHelper.requestIMMsgNumber(app, ONE));

        final IMActivity back = Robolectric.buildActivity(IMActivity.class).setup().get();
        final ListView again = (ListView) back.findViewById(R.id.listView);
        waitUntil("the conversation again", () -> again.getAdapter().getCount() == 1);
        // The right button turns on selection, check_all selects every conversation and the delete
        // button asks for confirmation in an alert dialog.
        back.findViewById(R.id.right_btn).performClick();
        ((CompoundButton) back.findViewById(R.id.check_all)).setChecked(true);
        back.findViewById(R.id.deletebutton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion's UI update is posted to the main looper, so it is run before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, again.getAdapter().getCount());
        assertTrue(IMHelper.queryConversations(app, ONE).isEmpty());
    }

    /**
     * A full alarm with type 3, a SIP URI and a start time; tests send it as UTF-8 bytes.
     */
    private static final String ALARM = "<alarm><alarmtype>3</alarmtype><alarmuri>sip:1001@talk.sunny.example</alarmuri>"
            + "<starttime>2026-12-17 08:00:00</starttime></alarm>";

    @Test
    public void job27AnAlarmIsStoredNotifiedAndListed() throws Exception {
        logIn(ONE, PW);
        engineUp();
        // The whole XML travels as one byte array argument of the alarm event.
        sendEvent(MsgID.MSGID_ALARM_RECEIVED, (Object) ALARM.getBytes("UTF-8"));
        waitUntil("the alarm notification", () -> notification(13399) != null);
        Notification alarm = notification(13399);
        assertEquals(app.getString(R.string.alarm_msg), shadowOf(alarm).getContentTitle());

        // The notification's pending intent holds the intent a tap would start, and the alarm list
        // is built from it.
        Intent tap = shadowOf(alarm.contentIntent).getSavedIntent();
        AlarmActivity list = Robolectric.buildActivity(AlarmActivity.class, tap).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // The row text is the alarm_row format filled with the start time, type and URI from the
        // XML.
        assertEquals(app.getString(R.string.alarm_row, "2026-12-17 08:00:00", 3, "sip:1001@talk.sunny.example"),
                rows.getAdapter().getItem(0));
        assertArrayEquals(new int[]{1, 0}, AlarmHelper.requestNumber(app, ONE));
    }

    @Test
    public void anAlarmWithoutTypeIsDroppedAndARepeatReplacesTheFirst() throws Exception {
        logIn(ONE, PW);
        engineUp();
        // The alarm with an empty type goes in first and must be dropped, so the missed-alarm
        // number of 1 below counts only the full alarm.
        sendEvent(MsgID.MSGID_ALARM_RECEIVED, (Object) ALARM.replace("<alarmtype>3", "<alarmtype>").getBytes("UTF-8"));
        sendEvent(MsgID.MSGID_ALARM_RECEIVED, (Object) ALARM.getBytes("UTF-8"));
        final MyApplication application = (MyApplication) app;
        waitUntil("the alarm handled", () -> application.getMissAlarmNumber() == 1);
        // The same alarm sent again still raises the missed-alarm number to 2.
        sendEvent(MsgID.MSGID_ALARM_RECEIVED, (Object) ALARM.getBytes("UTF-8"));
        waitUntil("the repeat handled", () -> application.getMissAlarmNumber() == 2);
        // The store still holds one alarm after the repeat, per the first element.
        assertArrayEquals(new int[]{1, 1}, AlarmHelper.requestNumber(app, ONE));
    }

    @Test
    public void job28XmlRpcMessagesAreStoredCountedNotifiedAndListed() throws Exception {
        ActivityController<FragmentTabs> main = Robolectric.buildActivity(FragmentTabs.class,
                logIn(ONE, PW).putExtra(FragmentTabs.INDEX, 2)).setup();
        FragmentTabs tabs = main.get();
        // The red point on the third tab's view marks unread messages; it starts invisible.
        final View messageDot = ((TabWidget) tabs.findViewById(android.R.id.tabs)).getChildTabViewAt(2).findViewById(R.id.red_point);
        assertEquals(View.INVISIBLE, messageDot.getVisibility());
        Intent started;
        // Drains the started-service queue until the XmlService intent is found; a null result
        // means the queue ran out without it.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && !XmlService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("MyApplication starts XmlService", started);
        // The service is built from the recorded intent and given one start command so it fetches
        // messages.
        ServiceController<XmlService> xml = Robolectric.buildService(XmlService.class, started).create().startCommand(0, 1);
        try {
            waitUntil("the message notification", () -> notification(17717) != null);
            assertEquals(app.getString(R.string.push_msg), shadowOf(notification(17717)).getContentTitle());
            // Two messages stored and both unread.
            assertArrayEquals(new int[]{2, 2}, PushHelper.requestPushMsgNumber(app, ONE));
            waitUntil("the unread dot", () -> messageDot.getVisibility() == View.VISIBLE);

            // Pausing the main screen before the list is opened lets its resume below refresh the
            // unread dot.
            main.pause();
            Intent tap = shadowOf(notification(17717).contentIntent).getSavedIntent();
            ListView list = (ListView) Robolectric.buildActivity(PushActivity.class, tap).setup().get().findViewById(R.id.listView);
            assertEquals(2, list.getAdapter().getCount());
            assertEquals("New shop", text(row(list, 0), R.id.content));
            assertEquals("Lift maintenance", text(row(list, 1), R.id.content));
            // Opening the list leaves two stored messages and makes the unread count 0.
            assertArrayEquals(new int[]{2, 0}, PushHelper.requestPushMsgNumber(app, ONE));
            main.resume();
            waitUntil("the dot gone", () -> messageDot.getVisibility() == View.INVISIBLE);
        } finally {
            // Destroyed in finally so the service ends even when an assertion above fails.
            xml.destroy();
        }
    }

    private MyActivity myScreen(String user) throws Exception {
        FragmentTabs tabs = tab(logIn(user, PW), 3);
        // The user_my view on tab 3 starts MyActivity, which opened() then builds.
        tabs.findViewById(R.id.user_my).performClick();
        return opened(tabs, MyActivity.class);
    }

    @Test
    public void job29MessageCategoriesCountNoticesChatsAndAlarms() throws Exception {
        // One chat and one alarm are stored before login, so the expected counts are 0 notices, 1
        // chat and 1 alarm.
        IMHelper.add2SQL(app, ONE, "1001", "talk.sunny.example", "hello", false, 0, 0);
        AlarmHelper.insert(app, ONE, new AlarmXML(3, "sip:1001@talk.sunny.example", "2026-12-17 08:00:00"));
        MyActivity my = myScreen(ONE);
        final ListView list = (ListView) my.findViewById(R.id.listView1);
        waitUntil("three rows", () -> list.getAdapter().getCount() == 3);
        String[] names = {app.getString(R.string.push_msg), app.getString(R.string.im_msg), app.getString(R.string.alarm_msg)};
        String[] counts = {"0", "1", "1"};
        Class<?>[] screens = {PushActivity.class, IMActivity.class, AlarmActivity.class};
        // For each of the three rows the name, count and unread views are checked, and a click
        // must start the matching screen.
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(names[i], text(row, R.id.name));
            assertEquals(counts[i], text(row, R.id.count));
            assertEquals(counts[i], text(row, R.id.unread));
            list.performItemClick(row, i, i);
            assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void job29CountsReadAfterTheScreenClosedAreDropped() throws Exception {
        List<Runnable> counts = new ArrayList<Runnable>();
        // Background tasks are collected instead of run, so they can run only after the screen is
        // destroyed.
        ShadowPausedAsyncTask.overrideExecutor(counts::add);
        logIn(ONE, PW);
        Robolectric.buildActivity(MyActivity.class).setup().destroy();
        // The test passes when the count tasks finish against the destroyed screen without raising
        // anything.
        for (Runnable count : counts) count.run();
    }

    @Test
    public void job30MyOpensTheAccountWhoseButtonModifiesThePhone() throws Exception {
        MyActivity my = myScreen(ONE);
        my.findViewById(R.id.my_account).performClick();
        BindedPhoneActivity account = opened(my, BindedPhoneActivity.class);
        assertEquals(ONE, text(account, R.id.nameTxt));
        // The account screen shows the stored app id next to the user name.
        assertEquals(CloudConfig.getCloudConfig().getString(app, "key_appid"), text(account, R.id.appIdTxt));
        account.findViewById(R.id.modifyButton).performClick();
        assertEquals(ModifyPhone1Activity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    private CompoundButton loaded(final Activity screen) throws Exception {
        // The switch is only read once the screen's progress dialog has closed, meaning the
        // setting has loaded.
        waitUntil("the setting loaded", () -> !progress(screen).isShowing());
        // Both the calling and safe settings screens have this switch under the same id.
        return (CompoundButton) screen.findViewById(R.id.time_out_transfer);
    }

    @Test
    public void job31SettingsRowsSaveOnTheServerAndDriveTheEngine() throws Exception {
        FragmentTabs tabs = tab(logIn(TWO, PW), 3);
        engineUp();
        tabs.findViewById(R.id.user_setting).performClick();
        MySettingActivity settings = opened(tabs, MySettingActivity.class);

        settings.findViewById(R.id.setting_audio).performClick();
        CompoundButton audio = (CompoundButton) opened(settings, AudioSettingActivity.class).findViewById(R.id.openAudioSwitch);
        // The first toggle sets audio_enable to true; the second puts the setting back for the
        // engine.
        audio.toggle();
        assertTrue(CloudConfig.getCloudConfig().getBoolean(app, "audio_enable"));
        audio.toggle(); // the engine's audio back on
        settings.findViewById(R.id.setting_video).performClick();
        opened(settings, VideoSettingActivity.class);

        settings.findViewById(R.id.setting_calling).performClick();
        CallingSettingActivity calling = opened(settings, CallingSettingActivity.class);
        // Clicking the loaded switch saves the setting, confirmed by the success toast.
        loaded(calling).performClick();
        waitUntil("saved", () -> app.getString(R.string.save_configuration_successfully).equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.setting_calling).performClick();
        // Reopening the calling screen loads the saved value, so the switch is checked.
        assertTrue(loaded(opened(settings, CallingSettingActivity.class)).isChecked());
        settings.findViewById(R.id.setting_safe).performClick();
        // Counting toasts before opening the safe screen shows that loading it does not trigger a
        // save.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(loaded(opened(settings, SafeSettingActivity.class)).isChecked());
        assertEquals("opening the log setting saved it", toasts, ShadowToast.shownToastCount());

        settings.findViewById(R.id.setting_area_control).performClick();
        opened(settings, AreaControlActivity.class).findViewById(R.id.amring).performClick();
        waitUntil("the area armed", () -> {
            // Arming is confirmed by the engine's "process alarm 15" log line under the wrtsip
            // tag.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("wrtsip")) if (item.msg.equals("process alarm 15")) return true;
            return false;
        });

        settings.findViewById(R.id.setting_alarm).performClick();
        ConfigAlarm alarm = opened(settings, ConfigAlarm.class);
        ((EditText) alarm.findViewById(R.id.ip_editText)).setText("alarm.sunny.example");
        alarm.findViewById(R.id.right_btn).performClick();
        // Saving a non-empty address closes the screen and stores it under alarm_address in the
        // default preferences.
        assertTrue(alarm.isFinishing());
        assertEquals("alarm.sunny.example",
                android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("alarm_address", null));
    }

    @Test
    public void withTheNetworkDownTheSettingsLoadAndSaveFailAndClose() throws Exception {
        logIn(ONE, PW);
        // With requests lost, each screen still loads; its save then fails with the failure toast
        // and the switch goes back to unchecked.
        JobSupport.loseRequests(false, () -> {
            for (Class<? extends Activity> type : Arrays.asList(CallingSettingActivity.class, SafeSettingActivity.class)) {
                final Activity screen = Robolectric.buildActivity(type).setup().get();
                CompoundButton transfer = loaded(screen);
                transfer.performClick();
                waitUntil("the failed save", () -> !progress(screen).isShowing());
                assertEquals(app.getString(R.string.save_configuration_fail), ShadowToast.getTextOfLatestToast());
                assertFalse(transfer.isChecked());
            }
            return null;
        });
    }

    @Test
    public void aFailedSaveRevertsWithoutSavingAgainAndAnEmptyAlarmAddressIsRefused() throws Exception {
        logIn(ONE, PW);
        // A changed stored password makes the server refuse the save: the calling screen shows the
        // password error and the safe screen the save failure.
        CloudConfig.getCloudConfig().putString(app, "key_password", "changed elsewhere");
        int[] refused = {R.string.account_password_error, R.string.save_configuration_fail};
        Class<?>[] screens = {CallingSettingActivity.class, SafeSettingActivity.class};
        for (int i = 0; i < 2; i++) {
            final Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup().get();
            CompoundButton transfer = loaded(screen);
            transfer.performClick();
            final String toast = app.getString(refused[i]);
            waitUntil("the refusal", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(transfer.isChecked());
            // After the refusal the progress dialog stays hidden, so the switch going back did not
            // start another save.
            assertFalse("saved again", progress(screen).isShowing());
        }

        ConfigAlarm alarm = Robolectric.buildActivity(ConfigAlarm.class).setup().get();
        // Saving with an empty address sets an error on the field and keeps the screen open.
        alarm.findViewById(R.id.right_btn).performClick();
        assertNotNull(((EditText) alarm.findViewById(R.id.ip_editText)).getError());
        assertFalse(alarm.isFinishing());
    }
}
