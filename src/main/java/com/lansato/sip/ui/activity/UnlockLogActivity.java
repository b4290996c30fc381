/*
 * Shows the signed-in account's unlock log as a list. onCreate sets up the title bar, whose left
 * button closes the screen, then calls getUnlockLog. That method builds a request body from the
 * stored username, password and community ids and posts it asynchronously. The callback either
 * shows a toast for status 0 or 2, or turns the response's "data" array into DataEntity rows and
 * gives them to an adapter on the ListView. A failed call shows the exception message when there
 * is one.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.UnlockLogAdapter;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.UnLogReponseJson;
import com.lansato.sip.json.UnlockLogGetJson;
import com.lansato.sip.json.UnlockLogJson;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockLogActivity extends Activity {
	private ListView listView;
	private TitleBarView mTitleBarView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_log);
		mTitleBarView=(TitleBarView)findViewById(R.id.title_bar);
		mTitleBarView.setBackgroundBlue();
		mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.unlock_log);
		mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The list view must be looked up before getUnlockLog runs, because the response callback
		// sets its adapter.
		listView=(ListView) findViewById(R.id.lv_unlock_log);
		getUnlockLog();
	}

	private void getUnlockLog() {
		List<String> ids=new ArrayList<String>();
		String username=CloudConfig.getCloudConfig().getString(getApplicationContext(),"key_username");
		String password=CloudConfig.getCloudConfig().getString(getApplicationContext(),"key_password");
		Set<String> communityIds=CloudConfig.getCloudConfig().getCommunityId(getApplicationContext(),"communityIds");
		// The stored community ids come back as a Set, and setCommunityCodes takes a List, so they
		// are copied into one.
		ids.addAll(communityIds);
		UnlockLogJson unlockLogJson = new UnlockLogJson();
		unlockLogJson.setPassword(password);
		unlockLogJson.setUserName(username);
	    unlockLogJson.setCommunityCodes(ids);
		Log.e("AppLog","ids:"+ids);
		OkHttpSingleton okHttpSingleton=OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient client=okHttpSingleton.getClient();
		StringParser parser=new StringParser();
		OkHttpRequest request=new OkHttpRequest(OkHttpRequest.POST,"http://server.example:8080/tnserver/device/swipelog",unlockLogJson.getJson());
		Call call=client.newCall(request.getRequest());
		// The callback is built with a StringParser and typed to JSONObject, so onResponse
		// receives the body already parsed.
		call.enqueue(new WRTCallback<JSONObject>(parser){
			@Override
			public void onResponse(JSONObject response) {
				Log.e("AppLog","responseLog:"+response);
				ArrayList<UnlockLogGetJson.DataEntity> dataEntitys=new ArrayList<UnlockLogGetJson.DataEntity>();
				   // Status 0 and status 2 each show their own toast and return early without
				   // setting an adapter. Any other status falls through to parsing.
				   int status= UnLogReponseJson.parse(response).getStatus();
				if(status==0){
					Toast.makeText(getApplicationContext(),R.string.no_unlock_logs,Toast.LENGTH_SHORT).show();
					return;
				}
				if(status==2){
					Toast.makeText(getApplicationContext(),R.string.account_password_error_not_unlock_log,Toast.LENGTH_SHORT).show();
					return;
				}
				// A JSONException ends the loop, but the rows parsed before it are still shown.
				// For example, if the third item has no "insertTime", the first two still appear.
				// A missing "data" array gives an empty list.
				try {

					JSONArray jsonArray=response.getJSONArray("data");

					for(int i=0;i<jsonArray.length();i++){
						JSONObject jsonObjectName=(JSONObject)jsonArray.opt(i);
						String deviceName=jsonObjectName.getString("deviceName");
						String deviceNumber=jsonObjectName.getString("deviceNumber");
						String insertTime=jsonObjectName.getString("insertTime");
						UnlockLogGetJson.DataEntity dataEntity=new UnlockLogGetJson.DataEntity();
						dataEntity.setDeviceName(deviceName);
						dataEntity.setDeviceNumber(deviceNumber);
						dataEntity.setInsertTime(insertTime);
						dataEntitys.add(dataEntity);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				UnlockLogAdapter unlockLogAdapter=new UnlockLogAdapter(dataEntitys,getApplicationContext());
				listView.setAdapter(unlockLogAdapter);
			}
			@Override
		  	public void onFailure(IOException e) {
				super.onFailure(e);
				// The toast is skipped when the exception has no message.
				if(e.getMessage()!=null){
					Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
				}
			}
	   });
   }
}
