/*
 * Second step of the reset. The screen holds the phone number passed from step 1, collects the
 * verification code, and lets the user ask for a new code once a countdown ends. A java.util.Timer
 * runs CountdownTimerTask once a second on its own thread. The task changes the shared
 * verificationTime field and posts every view change through runOnUiThread. The resend link stays
 * disabled while a countdown or a request runs, and it is re-enabled when the countdown ends or a
 * resend does not succeed. The code is not checked here; attemptRetrieve forwards it with the
 * number to ForgotPassword3Activity.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.VerificationJson;
import com.lansato.sip.json.VerificationReponseJson;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ForgotPassword2Activity extends Activity implements View.OnClickListener {
    private TextView reVerificationcodeTextView;
    private TextView timeTextView;
    private EditText codeEditText;
    private Button next;
    /**
     * Set from the "phoneNumber" extra. It is used for resend requests and forwarded to step 3.
     */
    private String phoneNumber;

    private ProgressDialog progressDialog;
    private TitleBarView mTitleBarView;

    /**
     * Seconds left before resending is allowed. CountdownTimerTask counts it down from 120 and
     * resets it to 120 on reaching zero, so the next countdown starts full.
     */
    private int verificationTime = 120;
    /**
     * Points to the most recently created Timer, since a successful resend replaces it. onDestroy
     * cancels only the timer held here.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cactivity_forgot_password2);
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        codeEditText = (EditText) findViewById(R.id.editText_code);
        reVerificationcodeTextView = (TextView) findViewById(R.id.re_verificationcode);
        timeTextView = (TextView) findViewById(R.id.time);
        next = (Button) findViewById(R.id.next);

        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.password_reset);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        next.setOnClickListener(this);
        reVerificationcodeTextView.setOnClickListener(this);
        // Step 1 has just sent a code, so resending starts disabled and the countdown begins
        // straight away.
        reVerificationcodeTextView.setEnabled(false);
        reVerificationcodeTextView.setText(R.string.send_again);
        reVerificationcodeTextView.setTextColor(0xffb3b3b3);

        progressDialog = new ProgressDialog(this);

        timer = new Timer();
        // A delay of 0 runs the first tick immediately, so the counter shows 119 at once rather
        // than 120.
        timer.schedule(new CountdownTimerTask(), 0, 1000);
    }

    @Override
    protected void onDestroy() {
        // Stops further ticks so the task no longer posts view updates after the screen is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One listener serves both clickable views, dispatching on the view id.
        switch (v.getId()) {
            case R.id.re_verificationcode:
                requestVerificationCode();
                break;
            case R.id.next:
                attemptRetrieve();
                break;
            default:
                break;
        }
    }

    private void requestVerificationCode() {
        // Disabled before the request goes out, so repeated taps cannot send duplicate requests
        // while it is pending.
        reVerificationcodeTextView.setEnabled(false);
        progressDialog.setMessage(getString(R.string.sending_authentication_code));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        VerificationJson verificationJson = new VerificationJson();
        verificationJson.setTelephone(phoneNumber);
        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient okHttpClient = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://web.example:8080/tnserver/app/ver", verificationJson.getJson());
        okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                try {
                    VerificationReponseJson verificationReponseJson = VerificationReponseJson.parse(response);
                    // A new Timer and a new CountdownTimerTask are created because a TimerTask
                    // instance can be scheduled only once. verificationTime was reset to 120 when
                    // the last countdown ended, so the display restarts at 119.
                    if (verificationReponseJson.getStatus() == 1) {
                        Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
                        // The previous countdown hid this view when it reached zero, so it must be
                        // shown again.
                        timeTextView.setVisibility(View.VISIBLE);
                        timer = new Timer();
                        timer.schedule(new CountdownTimerTask(), 0, 1000);
                    } else if (verificationReponseJson.getStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.send_much, Toast.LENGTH_LONG).show();
                        reVerificationcodeTextView.setEnabled(true);
                        reVerificationcodeTextView.setText(R.string.resend);
                        reVerificationcodeTextView.setTextColor(0xff009cff);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                    reVerificationcodeTextView.setEnabled(true);
                    reVerificationcodeTextView.setText(R.string.send_fail);
                    reVerificationcodeTextView.setTextColor(0xff009cff);
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                // Transport failure: same recovery as status 0, with the link enabled again for an
                // immediate retry.
                Toast.makeText(getApplicationContext(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                reVerificationcodeTextView.setEnabled(true);
                reVerificationcodeTextView.setText(R.string.resend);
                reVerificationcodeTextView.setTextColor(0xff009cff);
            }
        });
    }

    private void attemptRetrieve() {
        // Only emptiness is checked after trimming; the code's correctness is reported later by
        // step 3's request.
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_code, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(getApplicationContext(), ForgotPassword3Activity.class);
        // If ForgotPassword3Activity is already in the task, the activities above it are closed
        // rather than another copy being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("code", code);
        startActivity(intent);
    }

    // Counts the resend delay down once per tick, then re-enables resending.
    private class CountdownTimerTask extends TimerTask {
        @Override
        public void run() {
            // Trace: ticks at 0 s through 119 s take the counter from 120 down to 0, showing 119
            // through 0. The tick at 120 s finds zero and takes the else branch.
            if (verificationTime != 0) {
                verificationTime--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setText(String.valueOf(verificationTime));
                    }
                });
            } else {
                // Cancels only this task; the Timer object stays, which is why a resend creates a
                // fresh one.
                cancel();
                // Resetting here means any later countdown again lasts 120 ticks.
                verificationTime = 120;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timeTextView.setVisibility(View.GONE);
                        reVerificationcodeTextView.setEnabled(true);
                        reVerificationcodeTextView.setText(R.string.resend);
                        reVerificationcodeTextView.setTextColor(0xff009cff);
                    }
                });
            }
        }
    }
}
