/*
 * Drives the sign-up, forgot-password and bound-phone screens under Robolectric against the server
 * that JobSupport starts before each test. The locale qualifier picks the flow: zh-rCN uses SMS
 * codes and en-rUS uses mail addresses with picture codes. Screens are built through open, which
 * records them in OPENED so that closeScreens can detach their windows afterwards. Codes are read
 * back from CloudServer.SENT by sent, and toasts and started intents are awaited with waitUntil
 * instead of being checked once. signUpInChina and loggedIn create the accounts and stored
 * credentials that later steps need.
 */
package com.lansato.sip.jobs;

import static com.lansato.sip.JobSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.JobSupport;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.ui.activity.BindedPhoneActivity;
import com.lansato.sip.ui.activity.ForgotPassword1Activity;
import com.lansato.sip.ui.activity.ForgotPassword2Activity;
import com.lansato.sip.ui.activity.ForgotPassword3Activity;
import com.lansato.sip.ui.activity.ForgotPassword4Activity;
import com.lansato.sip.ui.activity.LoginActivity;
import com.lansato.sip.ui.activity.ModifyPhone1Activity;
import com.lansato.sip.ui.activity.Register1Activity;
import com.lansato.sip.ui.activity.RegisterActivity4;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cloudserver.CloudServer;

/** Jobs 4 to 8: sign up, forgot password (China and other locales) and changing the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class SignUpJobsTest {

	/**
	 * Every activity built in a test is added here, by open or directly. It is static so the
	 * static helpers can add to it, and closeScreens empties it after each test.
	 */
	private static final List<Activity> OPENED = new ArrayList<Activity>();

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so the app's requests and the SMS, mail and captcha lines in
		// CloudServer.SENT have a server behind them.
		JobSupport.startServer();
	}

	/** The app's countdown timers outlive a test: take its screens off, so that their late ticks lay nothing out. */
	@After
	public void closeScreens() {
		// Only a decor view that still has a parent is removed, so screens whose windows are
		// already detached are passed over.
		for (Activity a : OPENED)
			if (a.getWindow().getDecorView().getParent() != null)
				a.getWindowManager().removeViewImmediate(a.getWindow().getDecorView());
		// Clearing stops the static list from carrying activities into the next test and from
		// removing their views a second time.
		OPENED.clear();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job4SignUpInChinaWithAnSmsCode() throws Exception {
		// fromLogin clicks the new-user button on LoginActivity and waits until it starts
		// Register1Activity. That same intent then builds the screen, so the navigation is covered
		// too.
		Register1Activity r = open(Register1Activity.class, fromLogin(R.id.newUser, Register1Activity.class));
		type(r, R.id.phoneNumber, "13900000401");
		click(r, R.id.re_verificationcode);
		// sent returns the text after the last space of the matching line. For example, "[sms] to
		// 13900000401: 4711" yields "4711".
		String code = sent("[sms] to 13900000401:");
		toast(R.string.send_success);
		// Reading 118 shows that the countdown has already ticked twice from its start.
		countsDownOncePerSecond(r); // issue 9 item 13
		type(r, R.id.editText_code, code);
		type(r, R.id.editText_pwd1, "secret4");
		type(r, R.id.editText_pwd2, "secret4");
		click(r, R.id.register);
		toast(R.string.register_success);
		assertOpened(LoginActivity.class);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job4SignUpInChinaRefusesAnEmptyPhoneUnequalPasswordsAndAWrongCode() throws Exception {
		// A null intent builds the screen directly and skips LoginActivity.
		Register1Activity r = open(Register1Activity.class, null);
		click(r, R.id.re_verificationcode);
		toast(R.string.please_input_phone);
		type(r, R.id.phoneNumber, "13900000402");
		// No SMS was requested for this number, so "000000" matches no code the server sent. The
		// expected toasts show that the password comparison comes before the code check.
		type(r, R.id.editText_code, "000000");
		type(r, R.id.editText_pwd1, "secret4");
		type(r, R.id.editText_pwd2, "other");
		click(r, R.id.register);
		toast(R.string.input_password_not_match);
		type(r, R.id.editText_pwd2, "secret4");
		click(r, R.id.register);
		toast(R.string.verification_code_incorrect);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void job5SignUpByMailWithAPictureCode() throws Exception {
		RegisterActivity4 r = open(RegisterActivity4.class, fromLogin(R.id.newUser, RegisterActivity4.class));
		// This waits for the captcha image and takes the code the server logged for this screen's
		// own session.
		String code = pictureCode(r);
		// On this screen the editText_code field holds the mail address, not a code.
		type(r, R.id.editText_code, "signup5@mail.example");
		type(r, R.id.editText_pwd1, "secret5");
		type(r, R.id.editText_pwd2, "secret5");
		type(r, R.id.verifictiontext, code);
		click(r, R.id.register);
		toast(R.string.Register2_register_su2);
		assertOpened(LoginActivity.class);
		sent("[mail] to signup5@mail.example: your account is registered");
		// After a mail sign-up, the app stores the address under key_username in CloudConfig.
		assertEquals("signup5@mail.example", CloudConfig.getCloudConfig().getString(r, "key_username"));
		// toast resets ShadowToast after each match, so this wait passes only if the toast is
		// shown a second time.
		toast(R.string.Register2_register_su2); // shown again after 3 s, and not in a later test
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void job5SignUpByMailRefusesANonMailAddressAndAWrongPictureCode() throws Exception {
		RegisterActivity4 r = open(RegisterActivity4.class, null);
		// A phone number in the mail field is refused with input_phone_num2 before any picture
		// code is typed.
		type(r, R.id.editText_code, "13900000501");
		type(r, R.id.editText_pwd1, "secret5");
		type(r, R.id.editText_pwd2, "secret5");
		click(r, R.id.register);
		toast(R.string.input_phone_num2);
		type(r, R.id.editText_code, "wrong5@mail.example");
		// "x" cannot match the picture code, so this reaches the picture-code failure.
		type(r, R.id.verifictiontext, "x");
		click(r, R.id.register);
		toast(R.string.Register2_ver_fail);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job6ForgotPasswordInChinaWithAnSmsCode() throws Exception {
		// The phone must already be registered before its password can be reset.
		String phone = signUpInChina("13900000601", "old6");
		ForgotPassword1Activity f1 = open(ForgotPassword1Activity.class, fromLogin(R.id.findPassword, ForgotPassword1Activity.class));
		type(f1, R.id.phoneNumber, phone);
		// Counting SENT now makes sent skip the SMS that signUpInChina requested for the same
		// phone. Only the code asked for by next is returned.
		int before = CloudServer.SENT.size();
		click(f1, R.id.next);
		String code = sent("[sms] to " + phone + ":", before);
		// opened waits for the intent that the first screen starts and checks that it targets
		// ForgotPassword2Activity. Building from that intent passes along whatever extras the
		// first screen set.
		ForgotPassword2Activity f2 = open(ForgotPassword2Activity.class, opened(ForgotPassword2Activity.class));
		TextView time = (TextView) f2.findViewById(R.id.time);
		// The countdown ticks asynchronously, so this polls until the text is all digits.
		waitUntil("countdown", () -> time.getText().toString().matches("\\d+"));
		assertEquals(View.VISIBLE, time.getVisibility());
		type(f2, R.id.editText_code, code);
		click(f2, R.id.next);
		// ForgotPassword3Activity is built from the intent the second screen starts after the code
		// is accepted.
		ForgotPassword3Activity f3 = open(ForgotPassword3Activity.class, opened(ForgotPassword3Activity.class));
		type(f3, R.id.editText_pwd1, "new6");
		type(f3, R.id.editText_pwd2, "new6");
		click(f3, R.id.register);
		toast(R.string.change_success); // issue 9 item 15
		assertOpened(LoginActivity.class);
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job6ForgotPasswordInChinaRefusesABadPhoneAndAWrongCode() throws Exception {
		// An empty phone and then a five-digit one give two different refusals.
		ForgotPassword1Activity f1 = open(ForgotPassword1Activity.class, null);
		click(f1, R.id.next);
		toast(R.string.please_input_phone);
		type(f1, R.id.phoneNumber, "12345");
		click(f1, R.id.next);
		toast(R.string.please_input_inccorrect_phone);
		// The extras give ForgotPassword3Activity a code the server never sent for this number, so
		// the new password passes the local checks and is refused on the code.
		Intent wrong = new Intent().putExtra("phoneNumber", "13800000001").putExtra("code", "000000");
		ForgotPassword3Activity f3 = open(ForgotPassword3Activity.class, wrong);
		type(f3, R.id.editText_pwd1, "new6");
		type(f3, R.id.editText_pwd2, "other");
		click(f3, R.id.register);
		toast(R.string.input_password_not_match);
		type(f3, R.id.editText_pwd2, "new6");
		click(f3, R.id.register);
		toast(R.string.verification_code_incorrect);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void job7ForgotPasswordByMailWithAPictureCode() throws Exception {
		// The count is taken before LoginActivity opens, so the check at the end only accepts mail
		// sent during this test.
		int before = CloudServer.SENT.size();
		ForgotPassword4Activity f = open(ForgotPassword4Activity.class, fromLogin(R.id.findPassword, ForgotPassword4Activity.class));
		// The picture code belongs to ForgotPassword4Activity's session, found through its cookie.
		String code = pictureCode(f);
		type(f, R.id.editText_code, "user@mail.example");
		type(f, R.id.editText_pwd1, "123456"); // the seed account keeps its password
		type(f, R.id.editText_pwd2, "123456");
		type(f, R.id.verifictiontext, code);
		click(f, R.id.register);
		toast(R.string.email_hava_send);
		assertOpened(LoginActivity.class);
		// The reset mail is looked for only among lines after before.
		sent("[mail] to user@mail.example: the password of your account was reset", before);
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void job7ForgotPasswordByMailRefusesAnUnknownMailbox() throws Exception {
		// The picture code is correct here, so the refusal comes from the mailbox lookup alone.
		ForgotPassword4Activity f = open(ForgotPassword4Activity.class, null);
		String code = pictureCode(f);
		type(f, R.id.editText_code, "nobody7@mail.example");
		type(f, R.id.editText_pwd1, "new7");
		type(f, R.id.editText_pwd2, "new7");
		type(f, R.id.verifictiontext, code);
		click(f, R.id.register);
		toast(R.string.mailbox_not_registered);
	}

	/** Issue 20 find 56: a closed screen counts down no more, nor shows a picture code that comes late. */
	@Test
	@Config(qualifiers = "en-rUS")
	public void job5And7AClosedPictureCodeScreenStopsItsCountdown() throws Exception {
		// The same lifecycle check runs on both screens that show a picture code.
		for (Class<? extends Activity> type : Arrays.asList(RegisterActivity4.class, ForgotPassword4Activity.class)) {
			// The controller is kept so the screen can later be paused, stopped and destroyed in
			// order.
			ActivityController<? extends Activity> c = Robolectric.buildActivity(type).setup();
			// Adding the screen to OPENED lets closeScreens detach its window even though open is
			// bypassed.
			OPENED.add(c.get());
			final ImageView image = c.get().findViewById(R.id.verifictionimage);
			waitUntil("the picture code", () -> image.getDrawable() instanceof BitmapDrawable);
			// The shown bitmap is kept so the later assertSame can prove no late image replaced
			// it.
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			image.performClick(); // a fetch answered once the screen is gone
			// The screen is finished first, and then the lifecycle is driven through to destroy.
			c.get().finish();
			c.pause().stop().destroy();
			// verificationTime is set after destroy, so any countdown still running would lower it
			// from 100.
			ReflectionHelpers.setField(c.get(), "verificationTime", 100);
			// 2.5 s of real time lets the late fetch answer and at least two one-second ticks
			// pass. idle then runs whatever they posted to the main thread.
			Thread.sleep(2500);
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(shown, ((BitmapDrawable) image.getDrawable()).getBitmap());
			assertEquals(100, (int) ReflectionHelpers.getField(c.get(), "verificationTime")); // no countdown runs
		}
	}

	/** Issue 20 finds 46 and 64: a picture code answer without a session cookie (here a refused service login). */
	@Test
	@Config(qualifiers = "en-rUS")
	public void job5And7PictureCodeWithoutCookieShowsItsFailure() throws Exception {
		// The server's static data in cloudserver.Store is reached by reflection, and its "digest"
		// object holds the service password.
		JSONObject digest = ((JSONObject) ReflectionHelpers.getStaticField(Class.forName("cloudserver.Store"), "data"))
				.getJSONObject("digest");
		// The old value is kept so the finally block can restore it even when an assertion fails,
		// leaving later tests with a working service login.
		String password = digest.getString("password");
		digest.put("password", "changed on the server");
		try {
			// Each screen fetches its picture code when it opens, so each one is expected to show
			// failedgetimage by itself.
			open(RegisterActivity4.class, null);
			toast(R.string.failedgetimage);
			open(ForgotPassword4Activity.class, null);
			toast(R.string.failedgetimage);
		} finally {
			digest.put("password", password);
		}
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job8ChangeTheBoundPhoneLogsOut() throws Exception {
		// A new number is signed up and then stored with its password as the logged-in account.
		loggedIn(signUpInChina("13900000801", "old8"), "old8");
		BindedPhoneActivity b = open(BindedPhoneActivity.class, null);
		// modifyButton starts ModifyPhone1Activity, and the test builds it from the intent that
		// was started.
		click(b, R.id.modifyButton);
		ModifyPhone1Activity m = open(ModifyPhone1Activity.class, opened(ModifyPhone1Activity.class));
		type(m, R.id.phoneNumber, "13900000802");
		click(m, R.id.re_verificationcode);
		// The code goes to the new number, not the bound one.
		String code = sent("[sms] to 13900000802:");
		countsDownOncePerSecond(m); // issue 9 item 13
		type(m, R.id.editText_code, code);
		type(m, R.id.editText_pwd1, "new8");
		type(m, R.id.editText_pwd2, "new8");
		click(m, R.id.register);
		// The expected text is given literally in Chinese, matching the zh-rCN qualifier.
		toast("更换成功");
		// After success the app starts FragmentTabs with the flag_loginout action, which is what
		// logs out.
		assertEquals("flag_loginout", opened(FragmentTabs.class).getAction());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void job8ChangeTheBoundPhoneRefusesAWrongCodeAndAWrongStoredPassword() throws Exception {
		// The existing account 13800000001 with password 123456 is stored as logged in.
		loggedIn("13800000001", "123456");
		ModifyPhone1Activity m = open(ModifyPhone1Activity.class, null);
		type(m, R.id.phoneNumber, "13900000803");
		type(m, R.id.editText_code, "000000");
		type(m, R.id.editText_pwd1, "new8");
		type(m, R.id.editText_pwd2, "new8");
		click(m, R.id.register);
		toast("验证码不正确");
		// The code is still wrong, yet the test expects the stored-password error. This shows that
		// the stored password is checked before the code once it no longer matches.
		loggedIn("13800000001", "wrong");
		click(m, R.id.register);
		toast("原密码错误，请重新登录!");
	}

	/** Makes an account through Register1Activity, as job 4 does. */
	private static String signUpInChina(String phone, String password) throws Exception {
		// A null intent builds the screen without going through LoginActivity.
		Register1Activity r = open(Register1Activity.class, null);
		type(r, R.id.phoneNumber, phone);
		click(r, R.id.re_verificationcode);
		// sent searches from the start of SENT, and a later matching line replaces an earlier one.
		// The newest SMS for this phone is therefore used.
		type(r, R.id.editText_code, sent("[sms] to " + phone + ":"));
		type(r, R.id.editText_pwd1, password);
		type(r, R.id.editText_pwd2, password);
		click(r, R.id.register);
		toast(R.string.register_success);
		// The LoginActivity intent is consumed here, so a later opened call starts after it.
		opened(LoginActivity.class);
		return phone;
	}

	/** What LoginActivity stores for an account with a community (a new account has none to log in to). */
	private static void loggedIn(String user, String password) {
		// Both values are written straight into CloudConfig through the application context,
		// without going through any login screen.
		CloudConfig.getCloudConfig().putString(RuntimeEnvironment.getApplication(), "key_username", user);
		CloudConfig.getCloudConfig().putString(RuntimeEnvironment.getApplication(), "key_password", password);
	}

	/** The intent that LoginActivity's button opens, which must be for the given screen. */
	private static Intent fromLogin(int button, Class<?> screen) throws Exception {
		// LoginActivity is built with a null intent, and its button is clicked.
		click(open(LoginActivity.class, null), button);
		return opened(screen);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume, so its views exist and its
		// startup requests are sent.
		T a = Robolectric.buildActivity(type, intent).setup().get();
		OPENED.add(a);
		return a;
	}

	/**
	 * The text is set directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the listener synchronously. Any server work it starts is awaited later
		// by the callers.
		a.findViewById(id).performClick();
	}

	/** Waits for a line the server sent after line {@code from} starting with the prefix; gives its last word (the code). */
	private static String sent(final String prefix, final int from) throws Exception {
		// A one-element array lets the lambda hand its result back out.
		final String[] line = new String[1];
		waitUntil(prefix, () -> {
			// Each poll works on an array copy of SENT taken at that moment.
			Object[] all = CloudServer.SENT.toArray();
			// Lines before from are skipped. Every match after it overwrites line[0], so the last
			// match seen wins, and once set the value stays for later polls.
			for (int i = from; i < all.length; i++)
				if (((String) all[i]).startsWith(prefix)) line[0] = (String) all[i];
			return line[0] != null;
		});
		// The result is the text after the last space. For example, "[captcha] session 42: ab7"
		// gives "ab7".
		return line[0].substring(line[0].lastIndexOf(' ') + 1);
	}

	/** The code of the picture the screen shows, found by the session its cookie names (not an earlier screen's late fetch). */
	private static String pictureCode(Activity a) throws Exception {
		// Waiting for a BitmapDrawable ensures the screen has its image and its cookie before the
		// cookie is read.
		final ImageView image = a.findViewById(R.id.verifictionimage);
		waitUntil("the picture code", () -> image.getDrawable() instanceof BitmapDrawable);
		// The private cookie field is read by reflection. A value such as "sid=42" yields the
		// session "42" after the first '='.
		String cookie = ReflectionHelpers.getField(a, "cookie");
		return sent("[captcha] session " + cookie.substring(cookie.indexOf('=') + 1) + ":");
	}

	private static String sent(String prefix) throws Exception {
		// Searching from 0 accepts any matching line since SENT began.
		return sent(prefix, 0);
	}

	private static void toast(int id) throws Exception {
		// The string resource is resolved under the test's locale qualifier.
		toast(RuntimeEnvironment.getApplication().getString(id));
	}

	private static void toast(final String text) throws Exception {
		// The wait passes once any toast with this exact text has been shown. reset then clears
		// the record, so a repeated call needs a fresh toast.
		waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	private static Intent opened(final Class<?> type) throws Exception {
		final Intent[] next = new Intent[1];
		// Each poll pops the next started intent, and intents for other screens are dropped. A
		// match therefore also consumes everything started before it.
		waitUntil(type.getSimpleName(), () -> {
			next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next[0] != null && next[0].getComponent().getClassName().equals(type.getName());
		});
		return next[0];
	}

	private static void assertOpened(Class<?> type) throws Exception {
		// opened only returns an intent for this class, and this assertion repeats that check on
		// its result.
		assertEquals(type.getName(), opened(type).getComponent().getClassName());
	}

	/** The resend delay starts at 120 and goes down once a second. */
	private static void countsDownOncePerSecond(Activity a) throws Exception {
		final TextView time = a.findViewById(R.id.time);
		// The check matches only while the text reads "118", so the poll must catch it during that
		// one-second window.
		waitUntil("the countdown at 118", () -> "118".equals(time.getText().toString()));
	}
}
