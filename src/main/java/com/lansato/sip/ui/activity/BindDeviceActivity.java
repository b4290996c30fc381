/*
 * Collects a device name, code and password, joins them with the account credentials, and posts
 * them as JSON to a bind endpoint on the shared OkHttp client. Credentials come from the launching
 * intent's "param1" and "param2" extras, or from CloudConfig when either is empty. The server's
 * status number picks the toast. Only status 1 sets RESULT_OK and closes the screen, so a caller
 * started for a result learns of success. A progress dialog stays up from the start of the request
 * until a response or a failure arrives.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.BindJson;
import com.lansato.sip.json.BindReponseJson;
import com.lansato.sip.view.LimitEditText;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class BindDeviceActivity extends Activity implements View.OnClickListener {

    private TitleBarView mTitleBarView;
    private TextView nameTextView;
    private TextView codeTextView;
    private LimitEditText passwordTextView;
    private Button okButton;

    private ProgressDialog progressDialog;

    /**
     * Passes the account credentials as extras. It uses plain startActivity, so the RESULT_OK set
     * on success reaches no caller through this path.
     */
    public static void actionStart(Context context, String username, String password) {
        Intent i = new Intent(context, BindDeviceActivity.class);
        i.putExtra("param1", username);
        i.putExtra("param2", password);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        nameTextView = findViewById(R.id.name);
        codeTextView = findViewById(R.id.code);
        passwordTextView = findViewById(R.id.password);
        mTitleBarView = findViewById(R.id.title_bar);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.add_bind_device);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {
                BindDeviceActivity.this.finish();
            }
        });
        okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(this);
        // One dialog is created per activity and reused for every bind attempt.
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onClick(View view) {
        // Credentials are read from the intent on each click. If either extra is missing or empty,
        // both are replaced from stored settings, so the pair never mixes the two sources.
        Intent i = getIntent();
        String name = i.getStringExtra("param1");
        String pwd = i.getStringExtra("param2");
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pwd)) {//如果跳转的时候没有传递数据
            name = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");//用户名
            pwd = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_password");//密码
        }
        attemptBind(name, pwd);
    }

    /**
     * Only the three form fields are checked for emptiness, and the username and password
     * arguments are sent as given.
     */
    private void attemptBind(String username, String password) {
        String name = nameTextView.getText().toString().trim();
        String code = codeTextView.getText().toString().trim();
        String pwd = passwordTextView.getText().toString().trim();

        // A trimmed field that is empty, such as a code of only spaces, stops the attempt with a
        // toast before any request is made.
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(name)) {
            Toast.makeText(getApplicationContext(), R.string.please_enter_full_content, Toast.LENGTH_SHORT).show();
            return;
        } else {
            progressDialog.setMessage(getResources().getString(R.string.bound));
            // A touch outside the dialog cannot dismiss it, so it stays up until the callback
            // dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            BindJson bindJson = new BindJson();
            bindJson.setDeviceCode(code);
            bindJson.setDeviceName(name);
            bindJson.setDevicePassword(pwd);
            // The device type is always sent as "0".
            bindJson.setDeviceType("0");
            bindJson.setPassword(password);
            bindJson.setUserName(username);
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
            OkHttpClient client = okHttpSingleton.getClient();
            StringParser stringParser = new StringParser();
            OkHttpRequest request = new OkHttpRequest(OkHttpRequest.POST, "http://server.example:8080/tnserver/device",
                    bindJson.getJson());
            // enqueue runs the request asynchronously, so attemptBind returns at once and the
            // dialog and toasts are handled in the callbacks below.
            client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(stringParser) {
                @Override
                public void onFailure(IOException e) {
                    super.onFailure(e);
                    Log.e("maozedong", "Exception:" + e);
                    // The dialog is dismissed before the toast, so a failed request leaves the
                    // form open for another try.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getApplicationContext(), R.string.bind_server_exception, Toast.LENGTH_SHORT).show();

                }


                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    try {
                        // A parse failure, or any exception in the branches below, lands in the
                        // catch, which shows the fail message with the exception text appended.
                        BindReponseJson bindReponse = BindReponseJson.parse(jsonObject);

                        // Status 1 means success. Statuses 2 and 3 each have their own message,
                        // and any other value shows the generic fail message with the form still
                        // open.
                        if (bindReponse.getStatus() == 1) {
                            Toast.makeText(getApplicationContext(), R.string.bind_success, Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            BindDeviceActivity.this.finish();
                        } else if (bindReponse.getStatus() == 2) {
                            Toast.makeText(getApplicationContext(), R.string.bind_is_not_allowed, Toast.LENGTH_SHORT).show();

                        } else if (bindReponse.getStatus() == 3) {
                            Toast.makeText(getApplicationContext(), R.string.bind_much, Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(getApplicationContext(), R.string.bind_fail, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("maozedong", "Exception:" + e.toString());
                        Toast.makeText(getApplicationContext(), getString(R.string.bind_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }


                }
            });


        }
    }
}
