/*
 * Lets the user view and change one server-side setting, the timeout-transfer switch. On creation
 * the stored username and password are posted to the config endpoint. A status 1 reply becomes a
 * Handler message telling whether configSetting equals "timeoutIsTransfer:1"; the handler sets the
 * switch and only then attaches the change listener. Each later toggle sends a PUT with the new
 * value through saveConfig, and a failed or rejected save flips the switch back with the reverting
 * flag raised, so the flip does not start another save. A ProgressDialog covers each request and
 * is dismissed when the reply or failure arrives.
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

public class CallingSettingActivity extends Activity{
	private TitleBarView mTitleBarView;
	private ProgressDialog progressDialog;
	private UISwitchButton timeOutTransfer;
	/**
	 * True only while the code itself flips the switch back; saveConfig returns at once while it
	 * is set.
	 */
	private boolean reverting;
	
    /**
     * A what of 1 means the query succeeded and carries the boolean. Any other value, 0 on network
     * failure or the server's own status, shows the query-failed toast instead.
     */
    private Handler mHandler = new Handler(){
    	@Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);                         
            if(1 == msg.what){
            	timeOutTransfer.setChecked(msg.getData().getBoolean("configSetting"));
            	Log.e("ganxinrong","\u72b6\u6001\uff1a" + (msg.getData().getBoolean("configSetting") ? "\u771f\u7684" : "\u5047\u7684"));
            	// Listener is attached only after the initial state is set, so that does not trigger a save
            	timeOutTransfer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Log.e("ganxinrong","saveConfig:" + (isChecked ? "\u771f\u7684" : "\u5047\u7684"));
						saveConfig(isChecked);						
					}
				});
            }else{
            	Toast.makeText(CallingSettingActivity.this, R.string.query_configuration_failed, Toast.LENGTH_SHORT).show();
            	// On failure the switch keeps its layout default, but the listener is still
            	// attached, so the user can still save a value.
            	timeOutTransfer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						saveConfig(isChecked);						
					}
				});
            }
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calling_setting);
		
		// The dialog cannot be closed by touching outside it, so the screen stays covered until
		// the request ends.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		timeOutTransfer = (UISwitchButton) findViewById(R.id.time_out_transfer);
		
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE,  View.GONE,  View.GONE);
		mTitleBarView.setTitleText(R.string.calling_setup);
		mTitleBarView.setBackgroundBlue();
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				CallingSettingActivity.this.finish();
			}
		});
		
		// Loads the current value before the user can change it; until the handler runs, no
		// listener is attached.
		attemptUpdate();
	}
	
    private void saveConfig(boolean isChecked){
    	if (reverting) return;
    	progressDialog.setMessage(this.getString(R.string.saving_configuration));
    	progressDialog.show();
    	
		String username = CloudConfig.getCloudConfig().getString(CallingSettingActivity.this, "key_username");
		String password = CloudConfig.getCloudConfig().getString(CallingSettingActivity.this, "key_password");
		SaveConfigJson saveConfigJson = new SaveConfigJson();
		saveConfigJson.setUserName(username);
		saveConfigJson.setPassword(password);
		saveConfigJson.setConfigSetting(isChecked);

	   	OkHttpSingleton  okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
	   	OkHttpClient client = okHttpSingleton.getClient();
	   	StringParser parser = new StringParser();
	   	// The same URL serves both calls: the query uses POST and the save uses PUT with
	   	// configSetting set.
	   	OkHttpRequest request = new OkHttpRequest(OkHttpRequest.PUT, "http://config.example:8080/tnserver/app/config", saveConfigJson.getJson());
   	 client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {             	
         	@Override
         	public void onFailure(IOException e) {
         		super.onFailure(e);
         		progressDialog.dismiss();
         		Toast.makeText(CallingSettingActivity.this, R.string.save_configuration_fail, Toast.LENGTH_SHORT).show();
         		reverting = true;
         		// Inverts the current state to undo the user's toggle; for example, a switch just
         		// turned on goes back to off. The flag stops the listener's saveConfig call from
         		// sending a request.
         		timeOutTransfer.setChecked(timeOutTransfer.isChecked() ? false : true);
         		reverting = false;
         	}
        	@Override
       	    public void onResponse(JSONObject result){   
        		try {
    	        	progressDialog.dismiss();
    	        	Log.e("",result.toString());
    	        	// Status 1 means saved, 0 means save failed, and 2 means wrong account or
    	        	// password; any other value shows nothing and leaves the switch as it is.
    	        	if(1 == result.getInt("status")){
    	        		Toast.makeText(CallingSettingActivity.this, R.string.save_configuration_successfully, Toast.LENGTH_SHORT).show();
    	        	}else if(0 == (result.getInt("status"))){
    	        		// Saving failed: revert the switch
    	        		Toast.makeText(CallingSettingActivity.this, R.string.save_configuration_fail, Toast.LENGTH_SHORT).show();
    	        		reverting = true;
    	        		timeOutTransfer.setChecked(timeOutTransfer.isChecked() ? false : true);
    	        		reverting = false;
    	        	}else if(2 == (result.getInt("status"))){
    	        		Toast.makeText(CallingSettingActivity.this, R.string.account_password_error, Toast.LENGTH_SHORT).show();
    	        		reverting = true;
    	        		timeOutTransfer.setChecked(timeOutTransfer.isChecked() ? false : true);
    	        		reverting = false;
    	        	}  		    	        	
    	        }catch(Exception e) {
		    	   e.printStackTrace();
		       }
         	}
         });
    }
    private void attemptUpdate(){

   	   progressDialog.setMessage(this.getString(R.string.query_configuration));
   	   progressDialog.show();
   	   	
   	   String username = CloudConfig.getCloudConfig().getString(CallingSettingActivity.this, "key_username");
   	   String password = CloudConfig.getCloudConfig().getString(CallingSettingActivity.this, "key_password"); 
   	   Log.e("username", username);
   	   
   	   GetConfigJson getConfigJson = new GetConfigJson();
   	   getConfigJson.setUserName(username);
   	   getConfigJson.setPassword(password);
   	   
	   OkHttpSingleton  okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
	   OkHttpClient client = okHttpSingleton.getClient();
	   StringParser parser = new StringParser();
	   OkHttpRequest request = new OkHttpRequest(OkHttpRequest.POST, "http://config.example:8080/tnserver/app/config", getConfigJson.getJson());
	   client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {             	
          	@Override
          	public void onFailure(IOException e) {
          		super.onFailure(e);
          		progressDialog.dismiss();
          		mHandler.sendEmptyMessage(0);
          	}
         	@Override
        	public void onResponse(JSONObject result){     		
         		try {
     	        	progressDialog.dismiss();
     	        	
     	        	Log.e("",result.toString());
     	        	if(1 == result.getInt("status")){
     	        		Message  msg = new Message();
     	        		msg.what = 1;
     	        		Bundle bundleMsg = new Bundle();
     	        		// Only the exact string "timeoutIsTransfer:1" counts as on; for example,
     	        		// "timeoutIsTransfer:0" or any other text gives false.
     	        		boolean configSetting = ("timeoutIsTransfer:1".equals(result.getString("configSetting"))) ? true : false;
     	        		bundleMsg.putBoolean("configSetting", configSetting);
     	        		msg.setData(bundleMsg);
     	        		mHandler.sendMessage(msg);
     	        	}else  {
     	        		// The server status is reused as the message code; for example, status 2
     	        		// reaches the handler's else branch and shows the query-failed toast.
     	        		mHandler.sendEmptyMessage(result.getInt("status"));
     	        	}
     	        }catch(Exception e) {
 		    	   e.printStackTrace();
 		       }
          	}
          });    	
   }
}
