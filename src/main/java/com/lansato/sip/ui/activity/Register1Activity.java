/*
 * Phone-number sign-up screen with two steps: requesting a verification code, then submitting
 * phone, password and code. Each step builds a JSON body, sends it asynchronously through the
 * shared OkHttp client with a WRTCallback and StringParser, and shows a non-cancelable progress
 * dialog until the callback runs. Each callback then acts on the numeric status in the parsed
 * reply. A successful code request starts a Timer whose CountdownTimerTask shares verificationTime
 * with the activity and keeps the request link disabled until the count ends; onDestroy cancels
 * that timer.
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
import com.lansato.sip.json.RegisterJson;
import com.lansato.sip.json.RegisterReponseJson;
import com.lansato.sip.json.VerificationJson;
import com.lansato.sip.json.VerificationReponseJson;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class Register1Activity extends Activity implements View.OnClickListener {

    private EditText phoneEditText;
    private EditText pwd1EditText;
    private EditText editText_code;
    private EditText pwd2EditText;
    private Button registerBtn;
    private TextView reVerificationcodeTextView;
    private TitleBarView mTitleBarView;
    private TextView timeTextView;
    private ProgressDialog progressDialog;
    /**
     * Seconds left before a new code can be requested; CountdownTimerTask decrements it on the
     * Timer's own thread and resets it to 120 when it reaches zero.
     */
    private int verificationTime = 120;
    /**
     * Created anew on each successful code request and null until the first one, which is why
     * onDestroy checks it.
     */
    private Timer countdownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cactivity_register1);
        phoneEditText = (EditText) findViewById(R.id.phoneNumber);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        pwd1EditText=(EditText) findViewById(R.id.editText_pwd1);
        pwd2EditText=(EditText) findViewById(R.id.editText_pwd2);
        editText_code = (EditText) findViewById(R.id.editText_code);
        reVerificationcodeTextView = (TextView) findViewById(R.id.re_verificationcode);
        timeTextView = (TextView) findViewById(R.id.time);
        reVerificationcodeTextView.setOnClickListener(this);

        // One dialog instance serves both requests; each caller sets its own message before
        // show().
        progressDialog =new ProgressDialog(this);

        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.register);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerBtn = (Button) findViewById(R.id.register);
        registerBtn.setOnClickListener(this);
        reVerificationcodeTextView.setText(R.string.get_validation_code);
        // The link starts in this color, switches to 0xFFB3B3B3 while the countdown runs, and gets
        // this value back whenever it becomes usable again.
        reVerificationcodeTextView.setTextColor(0xFF009CFF);

    }

    @Override
    public void onClick(View v) {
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
        // Stops pending countdown ticks so the task no longer posts view updates after the
        // activity is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        super.onDestroy();
    }

    private void requestVerificationCode() {
        String phoneNumber;
        // Disabled up front so repeated taps cannot fire overlapping requests; it is re-enabled on
        // empty input, on status 0, on a parse or network failure, and when the countdown ends.
        reVerificationcodeTextView.setEnabled(false);
        // Unlike attemptRegister, the number is not trimmed here, so surrounding spaces are sent
        // as typed.
        phoneNumber = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_phone, Toast.LENGTH_SHORT).show();
            reVerificationcodeTextView.setEnabled(true);
            return;
        }
        progressDialog.setMessage(getString(R.string.sending_authentication_code));
        progressDialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor a touch outside closes the dialog; only the callbacks below do.
        progressDialog.setCancelable(false);
        progressDialog.show();
        VerificationJson verificationJson = new VerificationJson();
        verificationJson.setTelephone(phoneNumber);

        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        String url = "http://server.example:8080/tnserver/app/ver";
        // The code request POSTs the VerificationJson body, while registration later PUTs to a
        // different path.
        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, url, verificationJson.getJson());
        Call call = client.newCall(okHttpRequest.getRequest());
        call.enqueue(new WRTCallback<JSONObject>(parser) {

            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                try {
                    VerificationReponseJson reponse = VerificationReponseJson.
                            parse(response);
                    // On status 1 the countdown starts at once (delay 0, period 1000 ms) and the
                    // link stays disabled with the send_again text.
                    if (reponse.getStatus() == 1) {
                        Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();

                        timeTextView.setVisibility(View.VISIBLE);
                        countdownTimer = new Timer();
                        countdownTimer.schedule(new CountdownTimerTask(), 0, 1000);
                        reVerificationcodeTextView.setText(R.string.send_again);
                        reVerificationcodeTextView.setTextColor(0xFFB3B3B3);
                    } else if (reponse.getStatus() == 0) {

                        // Status 0 shows the send_much message and lets the user retry
                        // immediately, with no countdown.
                        Toast.makeText(getApplicationContext(), R.string.send_much, Toast.LENGTH_LONG).show();
                        reVerificationcodeTextView.setEnabled(true);
                        reVerificationcodeTextView.setText(R.string.resend);
                        reVerificationcodeTextView.setTextColor(0xFF009CFF);
                    }

                } catch (Exception e) {
                    // A reply that cannot be parsed is handled like a send failure: toast, link
                    // re-enabled, resend text.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                    reVerificationcodeTextView.setEnabled(true);
                    reVerificationcodeTextView.setText(R.string.resend);
                    reVerificationcodeTextView.setTextColor(0xFF009CFF);
                }
            }

            @Override
            public void onFailure(final IOException e) {
                // The base callback's failure handling runs first; the dialog and link are then
                // reset as in the parse-failure case.
                super.onFailure(e);
                if (progressDialog != null) {
                    progressDialog.cancel();
                }
                Toast.makeText(getApplicationContext(), R.string.send_fail, Toast.LENGTH_SHORT).show();
                reVerificationcodeTextView.setEnabled(true);
                reVerificationcodeTextView.setText(R.string.resend);
                reVerificationcodeTextView.setTextColor(0xFF009CFF);

            }
        });
    }

    /**
     * Checks input in order (phone, then code and both passwords, then password match), stops at
     * the first failure with a toast, and otherwise PUTs a RegisterJson that uses the phone number
     * as the user name.
     */
    private void attemptRegister(){
        String verCode;
        String pwd1;
        String phoneNumber;
        String pwd2;
        // All four fields are trimmed, so a password made only of spaces counts as empty.
        verCode = editText_code.getText().toString().trim();
        pwd1 = pwd1EditText.getText().toString().trim();
        phoneNumber = phoneEditText.getText().toString().trim();
        pwd2 = pwd2EditText.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_phone, Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(verCode) || TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_code_psw, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only pwd1 is sent; pwd2 exists just for this equality check.
        if (!TextUtils.equals(pwd1, pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.input_password_not_match, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setMessage(getString(R.string.registering));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();

        RegisterJson registerJson = new RegisterJson();
        registerJson.setUserName(phoneNumber);
        registerJson.setPassword(pwd1);
        registerJson.setVerification(verCode);


        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        String url = "http://server.example:8080/tnserver/user";
        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.PUT, url, registerJson.getJson());
        Call call = client.newCall(okHttpRequest.getRequest());
        call.enqueue(new WRTCallback<JSONObject>(parser){

            @Override
            public void onResponse(JSONObject response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                try {
                    RegisterReponseJson reponse = RegisterReponseJson.
                            parse(response);
                    // Status 1 opens LoginActivity with FLAG_ACTIVITY_CLEAR_TOP, so if a
                    // LoginActivity is already in the task, the activities above it, this one
                    // included, are closed.
                    if(reponse.getStatus() == 1){
                        Toast.makeText(getApplicationContext(), R.string.register_success, Toast.LENGTH_LONG).show();
                        Intent intent2 = new Intent(getApplicationContext(), LoginActivity.class);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent2);
                    } else if(reponse.getStatus() == 0) {
                        Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_SHORT).show();
                    } else if(reponse.getStatus() == 2 ){
                        Toast.makeText(getApplicationContext(), R.string.phone_is_registered, Toast.LENGTH_SHORT).show();
                    } else if(reponse.getStatus() == 3){
                        Toast.makeText(getApplicationContext(), R.string.verification_code_incorrect, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Parsing errors are printed and reported with a toast; the dialog was already
                    // dismissed above.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(final IOException e) {
                super.onFailure(e);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_SHORT).show();
            }

        });
    }
    /**
     * Runs once a second on countdownTimer's thread, updating verificationTime there and posting
     * each view change to the UI thread. Starting from 120, the ticks show 119 down to 0, and the
     * 121st tick stops the task and restores the link.
     */
    private class CountdownTimerTask extends TimerTask {

        @Override
        public void run() {
            if (verificationTime == 0) {
                // cancel() stops only this TimerTask; the counter is reset so the next successful
                // request counts from 120 again.
                cancel();
                verificationTime = 120;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        timeTextView.setVisibility(View.GONE);
                        reVerificationcodeTextView.setEnabled(true);
                        reVerificationcodeTextView.setText(R.string.resend);
                        reVerificationcodeTextView.setTextColor(0xFF009CFF);
                    }
                });
            } else {
                verificationTime--;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // verificationTime is read when this Runnable runs on the UI thread, not
                        // when it was posted.
                        timeTextView.setText(String.valueOf(verificationTime));
                    }
                });
            }
        }
    }
}
