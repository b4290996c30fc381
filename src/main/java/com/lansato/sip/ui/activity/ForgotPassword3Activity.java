/*
 * Last step of the reset. The screen takes the new password twice, checks that both fields are
 * filled and equal, and sends it with the phone number and verification code from step 2 as a PUT
 * request. A reply with status 1 opens LoginActivity. Status 0 closes this screen with a message
 * that says whether the verification code was rejected. A progress dialog that cannot be dismissed
 * blocks input while the request runs, and both callbacks dismiss it.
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
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.RegisterReponseJson;
import com.lansato.sip.json.RetrievePasswordJson;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ForgotPassword3Activity extends Activity implements View.OnClickListener {
    private EditText pwd1EditText;
    private EditText pwd2EditText;
    private Button registerButton;

    /**
     * Both values come from step 2's intent extras and are sent unchanged with the new password.
     */
    private String phoneNumber;
    private String code;
    private ProgressDialog progressDialog;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cactivity_forgot_password3);
        code = getIntent().getStringExtra("code");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        registerButton = (Button) findViewById(R.id.register);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        pwd1EditText = (EditText) findViewById(R.id.editText_pwd1);
        pwd2EditText = (EditText) findViewById(R.id.editText_pwd2);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.password_reset);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        registerButton.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                attemptRetrieve();
                break;
            default:
                break;
        }
    }

    private void attemptRetrieve() {
        // Both fields are trimmed before comparing, so "abc" and "abc " count as a match and "abc"
        // is the password sent.
        String pwd1 = pwd1EditText.getText().toString().trim();
        String pwd2 = pwd2EditText.getText().toString().trim();
        // Emptiness is checked before equality, so a blank field always gets the input_key
        // message, never the mismatch message.
        if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.input_key, Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.equals(pwd1, pwd2)) {
            Toast.makeText(getApplicationContext(), R.string.input_password_not_match, Toast.LENGTH_SHORT).show();
        } else {
            progressDialog.setMessage(getString(R.string.modifying));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            RetrievePasswordJson retrievePassword = new RetrievePasswordJson();
            // The phone number acts as the user name in the request body.
            retrievePassword.setUserName(phoneNumber);
            retrievePassword.setPassword(pwd1);
            retrievePassword.setVerification(code);
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
            OkHttpClient okHttpClient = okHttpSingleton.getClient();
            StringParser parser = new StringParser();
            // PUT to the app endpoint, carrying user name, new password and verification code as
            // JSON.
            OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.PUT, "http://web.example:8080/tnserver/app", retrievePassword.getJson());
            okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        String errorMsg;
                        RegisterReponseJson registerReponseJson = RegisterReponseJson.parse(response);
                        // Only status 1 counts as success. Other statuses besides 0 just dismiss
                        // the dialog with no message.
                        if (registerReponseJson.getStatus() == 1) {
                            Toast.makeText(getApplicationContext(), R.string.change_success, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            // If LoginActivity is already in the task, the reset screens above it
                            // are closed instead of a new login screen being stacked on them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (registerReponseJson.getStatus() == 0) {
                            errorMsg = getString(R.string.password_changes_failed);
                            // The server's result text is matched case-insensitively to pick the
                            // more specific message. A null result throws here, and the catch
                            // shows the generic failure message.
                            if (registerReponseJson.getResult().equalsIgnoreCase("verificaton is not right")) {
                                errorMsg = getString(R.string.verification_code_incorrect);
                            }
                            Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
                            // Step 2 did not finish when it opened this screen, so finishing
                            // returns the user there to enter a code again.
                            finish();
                        }
                    } catch (Exception e) {
                        // Parse errors, and a null result at the check above, end here with the
                        // generic message and leave this screen open.
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), R.string.password_changes_failed, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    super.onFailure(e);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // On transport failure the screen stays open with the passwords still entered,
                    // so the user can tap register again.
                    Toast.makeText(getApplicationContext(), R.string.password_changes_failed, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
