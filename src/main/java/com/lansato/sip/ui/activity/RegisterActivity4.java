/*
 * Runs sign-up by email: it shows a verification image from the server, refreshes it on a timer or
 * on tap, and posts the form to the server with the session cookie that came back with the image.
 * getImage fetches on a worker thread, stores the image in the bitmap field and the cookie in the
 * cookie field, then posts to a main-thread handler that shows the image and restarts the
 * countdown. attemptRegister checks the form, sends it on a worker thread and handles the result
 * on the main thread. The bitmap and cookie fields are written off the main thread and read on it.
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

public class RegisterActivity4 extends Activity implements View.OnClickListener {
    private TitleBarView mTitleBarView;
    private EditText userEditText;
    private Button register;
    private EditText pwd1EditText;
    private EditText pwd2EditText;

    private EditText verifictiontext;
    private ImageView verifictionimage;
    private Bitmap bitmap;
    private Timer timer;
    private CountdownTimerTask task;
    /**
     * Seconds left before the current verification image is replaced; stopTimer and the expiring
     * countdown both put it back to 180.
     */
    private int verificationTime = 180;
    private ProgressDialog progressDialog;
    /**
     * Most attempts getImage makes when executing the request fails with an IO error.
     */
    private final int RETRY_TIME = 3;

    private final String AUTHENTICATE_USERNAME = URLs.AUTHENTICATE_USERNAME;
    private final String AUTHENTICATE_PASSWORD = URLs.AUTHENTICATE_PASSWORD;

    /**
     * Each tick takes one from verificationTime; on the tick that finds 0 it cancels itself and
     * fetches a new image. Scheduled every 1000 ms from 0, it counts 180 down to 0 over the ticks
     * at 0 to 179 s, and the tick at 180 s triggers the refresh.
     */
    private class CountdownTimerTask extends TimerTask {
        public void run() {
            if (verificationTime != 0) {
                verificationTime--;
            } else {
                cancel();
                verificationTime = 180;
                getImage();
            }
        }
    }

    /**
     * Session cookie from the last image response, as "name=value" without attributes; empty until
     * an image response carries a Set-Cookie header, and sent with the registration request.
     */
    private String cookie = "";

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
        register.setOnClickListener(this);
        verifictionimage.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        // The first image is requested as soon as the views are bound, so the countdown starts on
        // screen open.
        getImage();
        initTitleView();
    }

    private void initTitleView() {
        mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.register);
        mTitleBarView.setBackgroundBlue();
    }

    private void getImage() {
        // Bound to the main looper, so getImage may also be called from the countdown's timer
        // thread and still update views here.
        final Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After finish() the result is dropped, so no image is set and no new timer starts
                // on a closing screen.
                if (isFinishing())
                    return;
                if (msg.what == 1) {
                    verifictionimage.setImageBitmap(bitmap);
                    // The old timer is cancelled first, so that only one countdown runs when a tap
                    // and the timer refresh overlap.
                    stopTimer();
                    timer = new Timer();
                    task = new CountdownTimerTask();
                    timer.schedule(task, 0, 1000); // 定时器接着计时
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failedgetimage), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // Network work runs off the main thread; i counts failed attempts, and each pass either
        // breaks out or retries after one second.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                int i = 0;
                while (true) {
                    GetMethod getMethod = null;
                    try {
                        HttpClient httpClient = new HttpClient();
                        getMethod = new GetMethod("http://api.server.example:8080/tnserver/app/ver/image");
                        Log.e("register_debug", "url:" + getMethod.getURI().toString());
                        int statusCode = httpClient.executeMethod(getMethod);
                        // On 401 the same method is run again with the configured Basic
                        // credentials for any host and realm; its response replaces the first one
                        // before the header and body are read.
                        if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
                            Credentials defaultcreds = new UsernamePasswordCredentials(AUTHENTICATE_USERNAME, AUTHENTICATE_PASSWORD);
                            httpClient.getState().setCredentials(AuthScope.ANY, defaultcreds);
                            httpClient.executeMethod(getMethod);
                            Header header = getMethod.getResponseHeader("Set-Cookie");

                            String value = header == null ? "" : header.getValue();
                            // Only the part before the first ';' is kept, so "a=b; Path=/" becomes
                            // "a=b"; a missing header gives "".
                            cookie = value.split(";")[0];
                            Log.e("register_debug", "cookie received");
                            InputStream inputStream = getMethod.getResponseBodyAsStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            // Success depends on the cookie header, not on the decode: a decoded
                            // image without Set-Cookie still reports failure and shows the failure
                            // toast.
                            message.what = header == null ? 0 : 1;
                            handler.sendMessage(message);
                        } else {
                            Log.e("register_debug", "------");
                            Header header = getMethod.getResponseHeader("Set-Cookie");

                            String value = header == null ? "" : header.getValue();
                            cookie = value.split(";")[0];

                            Log.e("register_debug", "cookie2 received");
                            InputStream inputStream = getMethod.getResponseBodyAsStream();
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            message.what = header == null ? 0 : 1;
                            handler.sendMessage(message);
                        }
                        // Any response, whatever its status, ends the loop after one message has
                        // been posted.
                        break;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e("register_debug", "UnsupportedEncodingException:" + e);
                        message.what = 0;
                        handler.sendMessage(message);
                        break;
                    } catch (HttpException e) {
                        Log.e("register_debug", "HttpException:" + e);
                        i++;
                        // On attempts one and two the thread sleeps one second and tries again; on
                        // the third failure control falls to the check below, which ends the loop
                        // without posting a message.
                        if (i >= RETRY_TIME) {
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
                        Log.e("register_debug", "IOException:" + e);
                        i++;
                        if (i >= RETRY_TIME) {
                            e.printStackTrace();
                        } else {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e1) {
                            }
                            continue;
                        }
                    } finally {
                        getMethod.releaseConnection();
                        Log.e("register_debug", "httpClient = null");
                    }
                    Log.e("register_debug", "循环");
                    if (i >= RETRY_TIME) {
                        break;
                    }

                }
            }
        }.start();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                attemptRegister();
                break;
            case R.id.verifictionimage:
                getImage();
                break;
        }
    }

    /**
     * Checks run in order and only the first failing one shows a toast: empty user, user without
     * "@", an empty password field, then a mismatch. The verification code is sent as entered,
     * even when empty.
     */
    private void attemptRegister() {
        final String user = userEditText.getText().toString().trim();
        String pwd1 = pwd1EditText.getText().toString().trim();
        String pwd2 = pwd2EditText.getText().toString().trim();
        String code = verifictiontext.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            Toast.makeText(getApplicationContext(), R.string.input_phone_num, Toast.LENGTH_SHORT).show();
        } else if (!user.contains("@")) {
            Toast.makeText(getApplicationContext(), R.string.input_phone_num2, Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.input_key, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(pwd1, pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.Register2_pwd_inconformity, Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setMessage(getString(R.string.Register2_registering));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            final String pwd = pwd1;
            final String vcode = code;
            // Created on the main thread from onClick, so it handles results on the UI looper
            // without naming one.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (progressDialog != null)
                        progressDialog.cancel();
                    // A new image and cookie are requested after every attempt, whatever the
                    // outcome.
                    getImage();
                    if (msg.what == 1) {
                        Object object = msg.obj;
                        if (object instanceof RegisterReponseJson) {
                            RegisterReponseJson registerReponseJson = (RegisterReponseJson) object;
                            // Status 1 is success, 0 general failure, 2 address already
                            // registered, 3 wrong verification code; any other status shows no
                            // toast.
                            if (registerReponseJson.getStatus() == 1) {
                                Toast toast = Toast.makeText(RegisterActivity4.this,
                                        R.string.Register2_register_su2, Toast.LENGTH_LONG);
                                // Shown for 5 s through showMyToast: shown at 0 and 3 s, then
                                // cancelled at 5 s.
                                showMyToast(toast, 5000);
                                // The address just registered is saved under "key_username", where
                                // the rest of the app reads the user name.
                                CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_username",
                                        user);
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                // CLEAR_TOP reuses a LoginActivity already in the back stack and
                                // closes the screens above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else if (registerReponseJson.getStatus() == 0) {
                                Toast.makeText(getApplicationContext(), R.string.Register2_register_fail, Toast.LENGTH_SHORT).show();
                            } else if (registerReponseJson.getStatus() == 2) {
                                Toast.makeText(getApplicationContext(), R.string.mailbox_is_registered, Toast.LENGTH_SHORT).show();
                            } else if (registerReponseJson.getStatus() == 3) {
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
                    Message message = new Message();
                    RegisterJson2 registerJson = new RegisterJson2();
                    registerJson.setUserName(user);
                    registerJson.setPassword(pwd);
                    registerJson.setVerification(vcode);
                    // The cookie from the last image fetch goes with the request; if the image
                    // call has not yet set one, the empty string is sent.
                    HttpResult httpResult = ApiClient.Register2(registerJson.getJson(), cookie);
                    if (httpResult.isOK()) {
                        message.what = 1;
                        message.obj = httpResult.getContent();
                    } else {
                        message.what = 0;
                    }
                    handler.sendMessage(message);
                }
            }.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its refresh does not run getImage after the activity is gone.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Does nothing when no timer is running; otherwise it cancels the timer and resets the
     * countdown to 180 so the next image gets a full period.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            task = null;
            timer = null;
            verificationTime = 180;
        }
    }

    /**
     * 自定义显示的时长
     */
    public void showMyToast(final Toast toast, final int duration) {
        // This timer shows the toast at 0 ms and then every 3000 ms, longer than a short toast
        // lasts, until the second timer stops it.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        // A one-shot timer that, after duration ms, hides the toast and cancels the repeating
        // timer; both timers use their own threads.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, duration);
    }
}
