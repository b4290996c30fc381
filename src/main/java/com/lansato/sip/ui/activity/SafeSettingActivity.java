/*
 * Shows one remote setting, whether a call is transferred on time-out, as a switch and saves the
 * switch to the server each time it changes. On open, attemptUpdate POSTs the stored user name and
 * password and passes the result through mHandler to set the switch. Toggling calls saveConfig,
 * which PUTs the new value; if the save fails, the switch is flipped back. The reverting flag is
 * set around every change made in code, so those changes do not send another save.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetConfigJson;
import com.lansato.sip.json.SaveConfigJson;
import com.lansato.sip.view.TitleBarView;
import com.lansato.sip.view.UISwitchButton;

import java.io.IOException;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class SafeSettingActivity extends Activity {
    private TitleBarView mTitleBarView;
    private UISwitchButton timeOutTransfer;
    private ProgressDialog progressDialog;
    /**
     * True only while code, not the user, sets the switch; saveConfig checks it to ignore the
     * listener call that follows.
     */
    private boolean reverting;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_setting);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        timeOutTransfer = (UISwitchButton) findViewById(R.id.time_out_transfer);
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.log_setup);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        attemptUpdate();
        timeOutTransfer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    saveConfig(isChecked);
            }
        });
    }

    /**
     * Runs for each change made by the user. The request carries the stored credentials and the
     * new state, and the progress dialog stays up until a callback answers.
     */
    private void saveConfig(boolean isChecked){
        if (reverting) return;
        progressDialog.setMessage(getString(R.string.saving_configuration));
        progressDialog.show();
        String username = CloudConfig.getCloudConfig().getString(this, "key_username");
        String password = CloudConfig.getCloudConfig().getString(this, "key_password");
        SaveConfigJson  saveConfigJson= new SaveConfigJson();
        saveConfigJson.setUserName(username);
        saveConfigJson.setPassword(password);
        saveConfigJson.setConfigSetting(isChecked);
        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        OkHttpRequest request = new OkHttpRequest(OkHttpRequest.PUT, "http://api.server.example:8080/tnserver/app/config", saveConfigJson.getJson());
        client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    Log.e("", response.toString());
                    if (1 == response.getInt("status")){
                        Toast.makeText(SafeSettingActivity.this, R.string.save_configuration_successfully, Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(SafeSettingActivity.this, R.string.save_configuration_fail, Toast.LENGTH_SHORT).show();
                        // Flipping the switch undoes the user's change; reverting is set around it
                        // so this setChecked does not call saveConfig again.
                        reverting = true;
                        timeOutTransfer.setChecked(timeOutTransfer.isChecked()?false:true);
                        reverting = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                progressDialog.dismiss();
                Toast.makeText(SafeSettingActivity.this, R.string.save_configuration_fail, Toast.LENGTH_SHORT).show();
                // A failed request is handled like a status other than 1: failure toast and the
                // switch put back to its earlier state.
                reverting = true;
                timeOutTransfer.setChecked(timeOutTransfer.isChecked()?false:true);
                reverting = false;
            }
        });
    }

    /**
     * Reads the setting with a POST to the same URL that saveConfig PUTs to; the dialog is
     * dismissed before the reply is parsed, so a parse error leaves it closed.
     */
    private void attemptUpdate(){
        progressDialog.setMessage(getString(R.string.query_configuration));
        progressDialog.show();
        String username = CloudConfig.getCloudConfig().getString(this, "key_username");
        String password = CloudConfig.getCloudConfig().getString(this, "key_password");
        GetConfigJson  getConfigJson= new GetConfigJson();
        getConfigJson.setUserName(username);
        getConfigJson.setPassword(password);
        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        OkHttpRequest request = new OkHttpRequest(OkHttpRequest.POST, "http://api.server.example:8080/tnserver/app/config",getConfigJson.getJson());
        client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progressDialog.dismiss();
                    Log.e("", response.toString());
                    if (1 == response.getInt("status")){
                            Message msg = new Message();
                            msg.what = 1;
                            Bundle bundle = new Bundle();
                            // True only for the exact string "timeoutIsTransfer:1"; any other
                            // value, such as "timeoutIsTransfer:0", turns the switch off. A
                            // missing key throws and is caught below, and then no message is sent.
                            bundle.putBoolean("configSetting",("timeoutIsTransfer:1").equals(response.getString("configSetting"))?true:false);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                    }else {
                        // The status goes in as the message code; mHandler acts only on code 1, so
                        // these messages do nothing.
                        mHandler.sendEmptyMessage( response.getInt("status"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                // On a network failure only the dialog is closed, so the switch keeps the state
                // set in the layout.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Applies the loaded value with reverting set, so setting the switch here does not start a
     * save of the same value.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what){
                reverting = true;
                timeOutTransfer.setChecked(msg.getData().getBoolean("configSetting"));
                reverting = false;
            }
        }
    };

}
