/*
 * First step of a three-screen password reset. The screen takes a phone number, checks its format
 * locally with isMobileNO, and posts it to the server to ask for a verification code.
 * requestVerificationCode runs when the next button is tapped. It shows a progress dialog that
 * cannot be dismissed, sends the request asynchronously through the shared OkHttp client, and
 * closes the dialog in whichever callback fires. Only a reply with status 1 moves on to
 * ForgotPassword2Activity, which gets the number as the "phoneNumber" extra.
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
import com.lansato.sip.json.VerificationJson;
import com.lansato.sip.json.VerificationReponseJson;
import com.lansato.sip.util.Util;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class ForgotPassword1Activity extends Activity {
    private EditText phoneEditText;
    private Button nextButton;
    /**
     * Created once in onCreate and reused for every request; both network callbacks close it.
     */
    private ProgressDialog progressDialog;
    private TitleBarView mTitleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cactivity_forgot_password1);
        phoneEditText = (EditText) findViewById(R.id.phoneNumber);
        nextButton = (Button) findViewById(R.id.next);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        progressDialog = new ProgressDialog(this);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerificationCode();
            }
        });
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.password_reset);
        mTitleBarView.setBackgroundBlue();
        // The title bar's left button finishes this screen, which returns to the previous activity
        // in the task.
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestVerificationCode() {
        // Trimmed so that leading or trailing spaces do not make an otherwise valid number fail
        // the regex.
        String telephone = phoneEditText.getText().toString().trim();
        // The empty check comes first, so blank input gets its own message instead of the
        // wrong-format message.
        if (TextUtils.isEmpty(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_phone, Toast.LENGTH_SHORT).show();
            return;
        } else if (!isMobileNO(telephone)) {
            Toast.makeText(getApplicationContext(), R.string.please_input_inccorrect_phone, Toast.LENGTH_SHORT).show();
            return;
        } else {
            progressDialog.setMessage(getString(R.string.sending_authentication_code));
            // With both cancel paths off, the dialog stays until a callback closes it, so next
            // cannot be tapped again while a request is pending.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
            VerificationJson verificationJson = new VerificationJson();
            verificationJson.setTelephone(telephone);
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
            OkHttpClient okHttpClient = okHttpSingleton.getClient();
            StringParser parser = new StringParser();
            // POST whose body is the JSON built from VerificationJson, holding only the trimmed
            // telephone.
            OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://web.example:8080/tnserver/app/ver", verificationJson.getJson());
            // enqueue returns at once; the callback is built with the StringParser and hands the
            // reply to onResponse as a JSONObject.
            okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
                @Override
                public void onResponse(JSONObject response) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    try {
                        VerificationReponseJson verificationReponseJson = VerificationReponseJson.parse(response);
                        // Status 1 means the code was sent and the flow advances; status 0 shows
                        // the send_much message. Any other status only closes the dialog.
                        if (verificationReponseJson.getStatus() == 1) {
                            Toast.makeText(getApplicationContext(), R.string.send_success, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(getApplicationContext(),
                                    ForgotPassword2Activity.class);
                            // ForgotPassword2Activity reads this same "phoneNumber" key, so the
                            // two keys must stay identical.
                            intent.putExtra("phoneNumber", telephone);
                            startActivity(intent);
                        } else if (verificationReponseJson.getStatus() == 0) {
                            Toast.makeText(getApplicationContext(), R.string.send_much, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), getString(R.string.send_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(IOException e) {
                    super.onFailure(e);
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Chooses the message: a transport failure while a network is available is
                    // reported as a server exception, otherwise as a network problem.
                    boolean network = Util.isNetworkAvailable(ForgotPassword1Activity.this);
                    if (network) {
                        Toast.makeText(getApplicationContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.nenwork_excep, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * 验证手机格式
     */
    private boolean isMobileNO(String mobiles) {
        // Eleven digits in all: a three-digit prefix followed by eight digits. For example,
        // "13812345678" matches through "13" plus "8". "15412345678" fails because 4 is excluded
        // after "15".
        String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        Pattern p = Pattern.compile(telRegex);
        Matcher m = p.matcher(mobiles);
        // Prints the result to standard output, then matches() is evaluated again for the return
        // value.
        System.out.println(m.matches() + "---");
        return m.matches();
    }
}
