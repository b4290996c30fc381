/*
 * Moves the logged-in account to a new phone number in two steps: request a verification code for
 * the number, then send the code with a new password. Both requests are PUTs of a JSON body
 * through the shared OkHttp client, with a non-cancelable progress dialog shown until the callback
 * closes it. After a code is sent, a Timer with a CountdownTimerTask counts down 120 seconds and
 * only then re-enables the code button. The change request also sends the stored username and
 * password; status 1 returns to FragmentTabs with the action "flag_loginout", and other statuses
 * map to error toasts.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.ChangeUserJson;
import com.lansato.sip.json.RegisterReponseJson;
import com.lansato.sip.json.VerificationJson;
import com.lansato.sip.json.VerificationReponseJson;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * 获取验证码页面
 *
 */

public class ModifyPhone1Activity extends Activity implements OnClickListener {
	private EditText editText_code;
	private EditText pwd1EditText;
	private EditText pwd2EditText;
	private EditText phoneEditText;
	private Button registerBtn;
	private TextView reVerificationcodeTextView;
	private TextView timeTextView;
	/**
	 * Seconds left before the code can be requested again; written on the Timer thread and read in
	 * posted UI runnables, and reset to 120 when the countdown ends.
	 */
	private int verificationTime = 120;
	/**
	 * Created anew for each successful send and cancelled in onDestroy.
	 */
	private Timer countdownTime;
	private ProgressDialog progressDialog;
	private TitleBarView mTitleBarView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cactivity_register1);
		phoneEditText = (EditText) findViewById(R.id.phoneNumber);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		pwd1EditText = (EditText) findViewById(R.id.editText_pwd1);
		pwd2EditText = (EditText) findViewById(R.id.editText_pwd2);
		editText_code = (EditText) findViewById(R.id.editText_code);
		reVerificationcodeTextView = (TextView) findViewById(R.id.re_verificationcode);
		timeTextView = (TextView) findViewById(R.id.time);
		// The activity itself is the click listener; onClick tells the code button and the submit
		// button apart by view id.
		reVerificationcodeTextView.setOnClickListener(this);
		progressDialog = new ProgressDialog(this);

		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE,
				View.GONE);
		mTitleBarView.setTitleText(R.string.change_bind_phone);
		mTitleBarView.setBackgroundBlue();

		mTitleBarView.setBtnLeftOnclickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		registerBtn = (Button) findViewById(R.id.register);
		registerBtn.setOnClickListener(this);

		reVerificationcodeTextView.setText("获取验证码");
		reVerificationcodeTextView.setTextColor(Color.rgb(0, 156, 255));
	}

	@Override
	public void onClick(View v) {
		// Only these two ids are handled; any other view routed here does nothing.
		switch (v.getId()) {
		case R.id.re_verificationcode:
			requestVerificationCode();
			break;
		case R.id.register:
			attemptRegister();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown so its task no longer posts view updates after the screen is gone.
		if (countdownTime != null)
			countdownTime.cancel();
		super.onDestroy();
	}

	/**
	 * 请求验证吗
	 */
	private void requestVerificationCode() {
		// Disabled at once so a second tap cannot send another request while one is pending; every
		// failure path turns it back on, while success leaves it off until the countdown ends.
		reVerificationcodeTextView.setEnabled(false);
		String phoneNumber = phoneEditText.getText().toString();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
			reVerificationcodeTextView.setEnabled(true);
			return;
		} else {
			progressDialog.setMessage("正在发送验证码");
			// Not cancelable by touch or back, so the user waits for the callback, which is what
			// closes it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			VerificationJson verificationJson = new VerificationJson();
			verificationJson.setTelephone(phoneNumber);
			OkHttpSingleton okHttpSingleton = OkHttpSingleton
					.getOkHttpSingleton();
			OkHttpClient okHttpClient = okHttpSingleton.getClient();
			StringParser parser = new StringParser();
			OkHttpRequest okHttpRequest = new OkHttpRequest(
					OkHttpRequest.PUT, "http://server.example:8080/tnserver/app/ver",
					verificationJson.getJson());
			okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
					new WRTCallback<JSONObject>(parser) {
						@Override
						public void onResponse(JSONObject response) {
							if (progressDialog != null)
								progressDialog.cancel();
							try {
								VerificationReponseJson verificationReponseJson = VerificationReponseJson
										.parse(response);
								// Status 1 starts the countdown and 0 means the server refused to
								// send; any other status only closes the dialog and leaves the
								// button as it is.
								if (verificationReponseJson.getStatus() == 1) {
									Toast.makeText(getApplicationContext(),
											"发送成功", Toast.LENGTH_SHORT).show();
									timeTextView.setVisibility(View.VISIBLE);
									// Runs at once, then every 1000 ms: the first run shows 119
									// and the 120th shows 0, so the button comes back on the 121st
									// run, about two minutes after sending.
									countdownTime = new Timer();
									countdownTime.schedule(
											new CountdownTimerTask(), 0L,
											1000L);
									reVerificationcodeTextView.setText("秒后重新发送");
									reVerificationcodeTextView
											.setTextColor(Color.rgb(179, 179,
													179));
								} else if (verificationReponseJson.getStatus() == 0) {
									Toast.makeText(getApplicationContext(),
											"发送失败,一个手机号码一天只能发送5次验证码且发送间隔为120秒",
											Toast.LENGTH_LONG).show();
									reVerificationcodeTextView.setEnabled(true);
									reVerificationcodeTextView.setText("重新发送");
									reVerificationcodeTextView
											.setTextColor(Color.rgb(0, 156, 255));
								}
							} catch (Exception e) {
								// A response that cannot be parsed is handled like a network
								// failure, restoring the button for a resend.
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "发送失败",
										Toast.LENGTH_SHORT).show();
								reVerificationcodeTextView.setEnabled(true);
								reVerificationcodeTextView.setText("重新发送");
								reVerificationcodeTextView.setTextColor(Color
										.rgb(0, 156, 255));
							}
						}

						@Override
						public void onFailure(IOException e) {
							super.onFailure(e);
							if (progressDialog != null)
								progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "发送失败",
									Toast.LENGTH_SHORT).show();
							reVerificationcodeTextView.setEnabled(true);
							reVerificationcodeTextView.setText("重新发送");
							reVerificationcodeTextView.setTextColor(Color.rgb(
									0, 156, 255));
						}

					});
		}
	}

	/**
	 * Checks run in order and only the first failing one is reported: empty phone number, then
	 * empty code or passwords, then differing passwords; the fields are trimmed first, so "abc "
	 * and "abc" count as equal.
	 */
	private void attemptRegister() {
		// The current credentials come from CloudConfig and are sent as the old username and
		// password next to the new number and password.
		String userName = CloudConfig.getCloudConfig().getString(
				getApplicationContext(), "key_username");
		String password = CloudConfig.getCloudConfig().getString(
				getApplicationContext(), "key_password");
		String code = editText_code.getText().toString().trim();
		String pwd1 = pwd1EditText.getText().toString().trim();
		String phoneNumber = phoneEditText.getText().toString().trim();
		String pwd2 = pwd2EditText.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "请输入手机号码",
					Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd1)
				|| TextUtils.isEmpty(pwd2)) {
			Toast.makeText(getApplicationContext(), "请输入验证码和密码",
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd1, pwd2)) {
			Toast.makeText(getApplicationContext(), "输入密码不一致",
					Toast.LENGTH_SHORT).show();
		} else {
			progressDialog.setMessage("正在更换");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
			ChangeUserJson changeUserJson = new ChangeUserJson();
			changeUserJson.setUserName(userName);
			changeUserJson.setPassword(password);
			changeUserJson.setVerification(code);
			changeUserJson.setNewUserName(phoneNumber);
			changeUserJson.setNewPassword(pwd1);
			OkHttpSingleton okHttpSingleton = OkHttpSingleton
					.getOkHttpSingleton();
			OkHttpClient okHttpClient = okHttpSingleton.getClient();
			StringParser parser = new StringParser();
			OkHttpRequest okHttpRequest = new OkHttpRequest(
					OkHttpRequest.PUT, "http://server.example:8080/tnserver/user/changeuser",
					changeUserJson.getJson());
			okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
					new WRTCallback<JSONObject>(parser) {
						@Override
						public void onResponse(JSONObject response) {
							if (progressDialog != null)
								progressDialog.cancel();
							try {
								RegisterReponseJson registerReponseJson = RegisterReponseJson
										.parse(response);
								// Status 1 means changed, 0 a wrong old password, 2 a number
								// already registered and 3 a wrong code; any other value only
								// closes the dialog.
								if (registerReponseJson.getStatus() == 1) {
									Toast.makeText(getApplicationContext(),
											"更换成功", Toast.LENGTH_LONG).show();
									Intent it = new Intent(
											getApplicationContext(),
											FragmentTabs.class);
									// CLEAR_TOP with SINGLE_TOP reuses an existing FragmentTabs
									// and removes the activities above it, handing it the
									// "flag_loginout" action instead of building a new one.
									it.setAction("flag_loginout");
									it.setFlags((Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
									startActivity(it);
									finish();
								} else if (registerReponseJson.getStatus() == 0) {
									Toast.makeText(getApplicationContext(),
											"原密码错误，请重新登录!", Toast.LENGTH_SHORT)
											.show();
								} else if (registerReponseJson.getStatus() == 2) {
									Toast.makeText(getApplicationContext(),
											"手机号码已经被注册了", Toast.LENGTH_SHORT)
											.show();
								} else if (registerReponseJson.getStatus() == 3) {
									Toast.makeText(getApplicationContext(),
											"验证码不正确", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getApplicationContext(), "更换失败",
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(IOException e) {
							super.onFailure(e);
							if (progressDialog != null)
								progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "更换失败",
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * Runs on the Timer's own thread, so each view change is posted with runOnUiThread.
	 */
	private class CountdownTimerTask extends TimerTask {
		@Override
		public void run() {
			if (verificationTime != 0) {
				verificationTime--;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Reads verificationTime when the runnable executes on the UI thread, not
						// when it was posted.
						timeTextView.setText(String.valueOf(verificationTime));
					}
				});
			} else {
				// Stops this task and resets the counter, so the next successful send counts down
				// from 120 again.
				cancel();
				verificationTime = 120;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						timeTextView.setVisibility(View.GONE);
						reVerificationcodeTextView.setEnabled(true);
						reVerificationcodeTextView.setText("重新发送");
						reVerificationcodeTextView.setTextColor(Color.rgb(0,
								156, 255));
					}
				});
			}
		}
	}
}
