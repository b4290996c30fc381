/*
 * Runs the password-reset screen: a worker thread fetches a verification image, keeps the session
 * cookie from that response, and hands the result to a main-looper Handler that shows the image
 * and starts a countdown. When the countdown reaches zero the image is fetched again. On confirm,
 * input is checked locally, then a second worker thread sends username, new password and typed
 * code, with the stored cookie, through ApiClient.retrievePassword2. Its reply handler always
 * fetches a fresh image, then shows a status toast or returns to LoginActivity. The cookie field
 * links the two requests and stays empty until an image response carries a Set-Cookie header.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.URLs;
import com.lansato.sip.http.client.ApiClient;
import com.lansato.sip.http.client.HttpResult;
import com.lansato.sip.json.RegisterJson2;
import com.lansato.sip.json.RegisterReponseJson;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;

public class ForgotPassword4Activity extends Activity implements View.OnClickListener {
	private TitleBarView mTitleBarView;
	private ProgressDialog progressDialog;
	private EditText userEditText, pwd1EditText, pwd2EditText, verifictiontext;
	private Button register;
	private Timer timer;
	/**
	 * Seconds left before the image is refreshed: 60 * 3 = 180. CountdownTimerTask lowers it once
	 * per second, and stopTimer or the task itself resets it to 180.
	 */
	private int verificationTime = 60 * 3;
	private ImageView verifictionimage;
	/**
	 * Last decoded verification image; written on the fetch thread and read by the main-thread
	 * handler only after the message is sent.
	 */
	private Bitmap bitmap;
	private CountdownTimerTask task;
	/**
	 * Attempts the image fetch makes on HTTP or I/O exceptions, with a 1 s pause between them.
	 */
	private final int RETRY_TIME = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register3);
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		userEditText = (EditText) findViewById(R.id.editText_code);
		pwd1EditText = (EditText) findViewById(R.id.editText_pwd1);
		pwd2EditText = (EditText) findViewById(R.id.editText_pwd2);
		register = (Button) findViewById(R.id.register);
		verifictiontext = (EditText) findViewById(R.id.verifictiontext);
		verifictionimage = (ImageView) findViewById(R.id.verifictionimage);

		register.setText(R.string.confirm);
		register.setOnClickListener(this);
		verifictionimage.setOnClickListener(this);

		progressDialog = new ProgressDialog(this);
		// Starts the first image fetch; the image appears later, when the handler receives the
		// result.
		getImage();
		initTitleView();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		// 设置标题
		mTitleBarView.setTitleText(R.string.find_password);
		mTitleBarView.setBackgroundBlue();
	}

	private void getImage() {

		// Bound to the main looper so view updates run on the UI thread. The isFinishing check
		// drops results that arrive after the activity is closing.
		final Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (isFinishing())
					return;
				if (msg.what == 1) {
					verifictionimage.setImageBitmap(bitmap);
					// Cancels any running countdown and resets it to 180, so each successful fetch
					// restarts the count with a single timer.
					stopTimer();
					timer = new Timer();
					task = new CountdownTimerTask();
					// Runs at once and then every 1000 ms. 180 ticks bring the counter from 180 to
					// 0, and the 181st tick refetches the image, about three minutes after
					// display.
					timer.schedule(task, 0, 1000);
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.failedgetimage), Toast.LENGTH_SHORT).show();
				}
			}
		};

		new Thread() {
			@Override
			public void run() {
				super.run();
				int time = 0;
				GetMethod method = null;
				// One message per thread; each sending path returns right after sending, so it is
				// sent at most once.
				Message msg = new Message();
				do {
					try {
						HttpClient httpClient = new HttpClient();
						method = new GetMethod("http://api.example:8080/tnserver/app/ver/image");
						Log.e("ForgotPassword4", "url:"+method.getURI().toString());
						// On a 401 answer, credentials from URLs are set for any scope and the
						// same GetMethod is executed again. Any other status uses the first
						// response as it is.
						if (httpClient.executeMethod(method) == HttpStatus.SC_UNAUTHORIZED) {
							Credentials defaultcreds = new UsernamePasswordCredentials(AUTHENTICATE_USERNAME, AUTHENTICATE_PASSWORD);
							httpClient.getState().setCredentials(AuthScope.ANY, defaultcreds);// 设置认证
							httpClient.executeMethod(method);
							Header header = method.getResponseHeader("Set-Cookie");
							// A missing header gives "", so the cookie becomes empty. Otherwise
							// only the part before the first ';' is kept, e.g. "SID=x1; Path=/"
							// becomes "SID=x1".
							String value = header == null ? "" : header.getValue();
							cookie = value.split(";")[0];
							Log.e("ForgotPassword4", "cookie: received");
							InputStream stream = method.getResponseBodyAsStream();
							bitmap = BitmapFactory.decodeStream(stream);
							// Success depends only on whether the Set-Cookie header was present,
							// not on whether decodeStream returned a bitmap.
							msg.what = header == null ? 0 : 1;
							handler.sendMessage(msg);
							return;
						} else {
							Log.e("ForgotPassword4", "------");
							Header header = method.getResponseHeader("Set-Cookie");
							String value = header == null ? "" : header.getValue();
							cookie = value.split(";")[0];
							Log.e("ForgotPassword4", "cookie2: received");
							InputStream stream = method.getResponseBodyAsStream();
							bitmap = BitmapFactory.decodeStream(stream);
							msg.what = header == null ? 0 : 1;
							handler.sendMessage(msg);
							return;
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						Log.e("ForgotPassword4", "UnsupportedEncodingException:"+e);
						msg.what = 0;
						handler.sendMessage(msg);
						return;
					} catch (HttpException e) {
						Log.e("ForgotPassword4", "HttpException:"+e);
						// time counts failed attempts. Below RETRY_TIME the thread sleeps 1 s and
						// continue re-tests the while condition. After the third failure the loop
						// ends without sending a message.
						time++;
						if (time >= RETRY_TIME) {
							e.printStackTrace();
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
							continue;
						}
					} catch (IOException e) {
						e.printStackTrace();
						Log.e("ForgotPassword4", "IOException:"+e);
						time++;
						if (time >= RETRY_TIME) {
							e.printStackTrace();
						} else {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
							}
							continue;
						}
					} finally {
						// Runs on every exit from the try, including the return paths, so the
						// connection is released before a retry or before the thread ends.
						method.releaseConnection();
						Log.e("ForgotPassword4", "httpClient = null");
					}
					
					Log.e("ForgotPassword4", "循环");
				} while (time < RETRY_TIME);

			}
		}.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item closes the screen; other items fall through to the default handling.
		switch (item.getItemId()) {
		// 返回键
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Session cookie from the latest image response, passed with the password request. Written on
	 * the fetch thread and read on the submit thread.
	 */
	private String cookie = "";

	private final String AUTHENTICATE_USERNAME = URLs.AUTHENTICATE_USERNAME;
	private final String AUTHENTICATE_PASSWORD = URLs.AUTHENTICATE_PASSWORD;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			attemptRegister();
			break;
		case R.id.verifictionimage:
			getImage();
			break;

		default:
			break;
		}
	}

	/**
	 * Checks run in order: username non-empty, username contains '@', both passwords non-empty,
	 * passwords equal. The first failing check shows a toast and nothing is sent. The typed code
	 * is not checked locally.
	 */
	private void attemptRegister() {
		final String user = userEditText.getText().toString().trim();
		final String pwd1 = pwd1EditText.getText().toString().trim();
		final String pwd2 = pwd2EditText.getText().toString().trim();
		final String code = verifictiontext.getText().toString().trim();

		if (TextUtils.isEmpty(user)) {
			Toast.makeText(getApplicationContext(), R.string.input_phone_num, Toast.LENGTH_SHORT).show();
		} else if (!user.contains("@")) {
			Toast.makeText(getApplicationContext(), R.string.input_phone_num2, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
			Toast.makeText(getApplicationContext(), R.string.input_key, Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.equals(pwd1, pwd2)) {
			Toast.makeText(getApplicationContext(), R.string.Register2_pwd_inconformity, Toast.LENGTH_SHORT).show();
		} else {

			// A non-cancelable dialog blocks further input until the reply handler cancels it.
			progressDialog.setMessage(getString(R.string.Register2_registering));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// Created on the UI thread from onClick, so it handles messages on that thread. It
			// fetches a new image after every reply, whatever the outcome.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					getImage();
					if (msg.what == 1) {
						Object obj = msg.obj;
						if (obj instanceof RegisterReponseJson) {
							RegisterReponseJson response = (RegisterReponseJson) obj;
							// Status 1 saves the username under "key_username" and opens
							// LoginActivity with CLEAR_TOP. Statuses 0, 2 and 3 show their own
							// messages, and any other status shows nothing.
							if (response.getStatus() == 1) {
								Toast.makeText(getApplicationContext(), R.string.email_hava_send, Toast.LENGTH_LONG).show();
								CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_username", user);
								
								Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							} else if (response.getStatus() == 0) {
								Toast.makeText(getApplicationContext(), R.string.find_password_fail, Toast.LENGTH_SHORT).show();
							} else if (response.getStatus() == 2) {
								Toast.makeText(getApplicationContext(), R.string.mailbox_not_registered, Toast.LENGTH_SHORT).show();
							} else if (response.getStatus() == 3) {
								Toast.makeText(getApplicationContext(), R.string.Register2_ver_fail, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getApplicationContext(), R.string.Register2_register_fail, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), R.string.Register2_register_fail, Toast.LENGTH_SHORT).show();
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					RegisterJson2 entity = new RegisterJson2();
					entity.setUserName(user);
					entity.setPassword(pwd1);
					entity.setVerification(code);
					// Blocks this worker thread until the call returns. Only an OK result passes
					// its content on, and the handler then checks its type.
					HttpResult result = ApiClient.retrievePassword2(entity.getJson(), cookie);
					if (result.isOK()) {
						msg.what = 1;
						msg.obj = result.getContent();
					} else {
						msg.what = 0;
					}
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Does nothing when no timer exists; otherwise cancels it, drops both references and resets
	 * the counter to 180.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			task = null;
			timer = null;
			verificationTime = 60 * 3;
		}
	}

	/**
	 * Runs on the Timer's own thread. At zero it cancels itself and calls getImage, whose
	 * main-thread handler installs a new timer after a successful fetch.
	 */
	private class CountdownTimerTask extends TimerTask {
		@Override
		public void run() {
			if (verificationTime != 0) {
				verificationTime--;
			} else {
				cancel();
				verificationTime = 60 * 3;
				getImage();
			}
		}
	}

}
