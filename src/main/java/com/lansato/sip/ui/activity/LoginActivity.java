/*
 * Runs the sign-in screen. It posts the entered account and password to a login server over HTTP
 * and reads the numeric status in the reply. On success it stores the account and server settings
 * through CloudConfig and starts SIP registration with the first bound community's W_TALK address.
 * An inner receiver waits for register-state broadcasts from that server. On success the receiver
 * sends any pending W_MSG subscription, marks the user as logged in and closes this activity. One
 * progress dialog, created in onCreate, is shown by attemptLogin and dismissed by whichever path
 * ends the attempt.
 */
package com.lansato.sip.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansato.sip.InitSIP;
import com.lansato.sip.R;
import com.lansato.sip.RegisterPush;
import com.lansato.sip.UpdateManager;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.LoginErrorReponseJson;
import com.lansato.sip.json.LoginJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.struct.Struct_reg_state;
import com.lansato.sip.struct.Struct_wrt_sub_pub_event_info;
import com.lansato.sip.ui.FragmentTabs;
import com.lansato.sip.util.Util;
import com.lansato.sip.view.LimitEditText;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the login, newUser and findPassword views;
 * initTitleView attaches it to them.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * <h1> 注册广播接收者【内部类】 </h1>
	 */
	private class MyBroadcastReceive extends BroadcastReceiver{
		/**
		 * Host of the W_TALK server, set by loginSIP. While it is null every broadcast is ignored,
		 * so register states that arrive before a login attempt have no effect.
		 */
		private String ip;
		/**
		 * Pending W_MSG subscription saved by loginSIP. It is sent on the first successful
		 * register state and then cleared, so later success broadcasts do not subscribe again.
		 */
		private Struct_wrt_sub_pub_event_info struct_wrt_sub_pub_event_info;
		/**
		 * Keeps finish() to a single call when several res == 1 broadcasts arrive.
		 */
		private boolean started = false;
		public void setIp(String ip){
			this.ip = ip;
		}
		/**
		 *  功能:接收注册状态，只能通过服务器IP过滤；
		 *  
		 *  @param context		
		 *  @param intent		data携带注册状态信息Struct_reg_state
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for this action, and the check keeps any other
			// intent from reaching the cast below.
			if(intent.getAction().equals("com.lansato.sip.action.register.state")){
				Struct_reg_state regstate = (Struct_reg_state) intent.getSerializableExtra("data");
				if(ip != null){
					try{
						String serverip = regstate.getDomain().split(":")[1];
						if(serverip.equalsIgnoreCase(ip)){
							int res = regstate.getRes();
							// Only res 1 and res 0 are acted on; any other value is ignored.
							if(res == 1){
								if(struct_wrt_sub_pub_event_info != null){
									CmdHelper.SET_SUBSCRIBER_EVENT(CmdHelper.getInstance(), struct_wrt_sub_pub_event_info);
									struct_wrt_sub_pub_event_info = null;
								}
								if(null!=progressDialog) progressDialog.dismiss();
								// The logged-in flag is also written by attemptLogin on status 1;
								// this write repeats it once registration has actually succeeded.
								CloudConfig.getCloudConfig().putBoolean(getApplicationContext(), "key_logined", true);
								if(!started){
									started = true;
									LoginActivity.this.finish();
								}
							}
							else if(res == 0 && null!=progressDialog){
								progressDialog.dismiss();
								Intent intent2 = new Intent();
								intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent2.setClass(LoginActivity.this.getApplicationContext(), FragmentTabs.class);
								LoginActivity.this.startActivity(intent2);
								Log.e("", "启动主界面");
							}
						}
					}catch(Exception e){}
				}
			}
		}
		/**
		 * Called by loginSIP when the community lists a W_MSG service with at least one address.
		 */
		public void setStruct_wrt_sub_pub_event_info(
				Struct_wrt_sub_pub_event_info struct_wrt_sub_pub_event_info) {
			this.struct_wrt_sub_pub_event_info = struct_wrt_sub_pub_event_info;
		}
	}

	// UI references.
	private EditText usernameEditText;
	private LimitEditText passwordEditText;
	private Button loginButton;
	private ProgressDialog progressDialog;
	private View newUser;
	private View findPassword;
	private TitleBarView mTitleBarView;
	private LocalBroadcastManager localBroadcastManager;
	private MyBroadcastReceive myBroadcastReceive;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cactivity_login);
		
		// Set up the login form.
		mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (LimitEditText) findViewById(R.id.password);
		loginButton = (Button) findViewById(R.id.login);
		newUser = findViewById(R.id.newUser);
		findPassword = findViewById(R.id.findPassword);
		initTitleView();
		
		// Registered on the activity context, not through LocalBroadcastManager, and removed in
		// onDestroy. The two calls must stay paired, or the receiver outlives the activity.
		myBroadcastReceive = new MyBroadcastReceive();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.lansato.sip.action.register.state");
		this.registerReceiver(myBroadcastReceive, localIntentFilter);
		
		// Prefills the account last saved by a login attempt, so returning users only type the
		// password.
		String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
		usernameEditText.setText(username);

		// The single dialog instance that every later path shows or dismisses.
		progressDialog = new ProgressDialog(this);
		//检查是否要更新程序
		UpdateManager.getUpdateManager().checkAppUpdate(this, false);
	}
	
	private void initTitleView() {
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleText(R.string.login);
		mTitleBarView.setBackgroundBlue();
		loginButton.setOnClickListener(this);
		newUser.setOnClickListener(this);
		findPassword.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(myBroadcastReceive);
		super.onDestroy();
	}
	
	/**
	 * Time of the last back press that showed the exit hint. Starting at 0 means the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;
	@Override
	public void onBackPressed() {
		// Exits only on a second press within 2000 ms. For example, a second press 1500 ms after
		// the first exits and stops UDPService, while one at 2500 ms shows the hint again and
		// resets the timer.
		if (System.currentTimeMillis() - exitTime > 2000) {
			exitTime = System.currentTimeMillis();
			Toast.makeText(getApplicationContext(), R.string.press_the_exit_program_again,
					Toast.LENGTH_SHORT).show();
		} else {
			super.onBackPressed();
			Intent intent = new Intent(getApplicationContext(), UDPService.class);
			stopService(intent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newUser:
		{
			// Devices whose region ends in "CN" get the Register1Activity flow; all others get
			// RegisterActivity4.
			if (isZh()) {
				newUser();
			}else{
				Intent intent = new Intent(getApplicationContext(), RegisterActivity4.class);
				startActivity(intent);
			}
			break;
		}
		case R.id.login:
			attemptLogin();
			break;
		case R.id.findPassword:
		{
			// The same region test chooses between the ForgotPassword1Activity and
			// ForgotPassword4Activity flows.
			if (isZh()) {
				findPassword();
			}else{
				Intent intent = new Intent(getApplicationContext(), ForgotPassword4Activity.class);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}

	private void findPassword() {
		Intent intent = new Intent(getApplicationContext(), ForgotPassword1Activity.class);
		startActivity(intent);
	}

	private void newUser() {
		Intent intent = new Intent(getApplicationContext(), Register1Activity.class);
		startActivity(intent);
	}
	
	/**
	 * Tests only the region, not the language. For example, zh_CN and en_CN return true, zh_TW
	 * returns false, and a locale with no country gives "" and so false.
	 */
	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String country = locale.getCountry();
		return country.endsWith("CN");
	}
	
	/**
	 * Shown when the account has no bound community. It cannot be dismissed by back or outside
	 * taps, and both buttons finish this activity. The bind button first hands the credentials to
	 * BindDeviceActivity.
	 */
	private void unbindDialog(final String username, final String password) {
		new AlertDialog.Builder(this)
        .setCancelable(false)
        .setTitle(R.string.hint)
        .setMessage(R.string.no_extension_bound_need_login)
        .setPositiveButton(R.string.bind_immediately, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				BindDeviceActivity.actionStart(LoginActivity.this, username, password);
				finish();
			}
		})
        .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).create().show();
	}
	
	/**
	 * Item labels are the entries' names in list order, so index which in the click handler maps
	 * back to the same entry. Cancel only dismisses the progress dialog and leaves this screen
	 * open.
	 */
	private void multiBindDialog(final String username, final String password, final LoginOkReponseJson loginOkReponseJson, final ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressList) {
		String[] items = new String[bindServerAddressList.size()];
		for (int i = 0; i < bindServerAddressList.size(); i++) {
			items[i] = bindServerAddressList.get(i).getName();
		}
		new AlertDialog.Builder(this)
		.setTitle("选择要登录的小区")
		.setCancelable(false)
        .setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddressList.get(which);
			}
		})
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (null!=progressDialog) {
					progressDialog.dismiss();
				}
			}
		}).create().show();
	}
	
	/**
	 * Exceptions thrown here, for example from the config writes or loginSIP, propagate to the
	 * catch in onResponse. There they show the login_fail toast after the success toast has
	 * already appeared.
	 */
	private void parseLoginOkReponseJson(String username, String password, LoginOkReponseJson loginOkReponseJson) throws Exception{
		ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressList=loginOkReponseJson.getBindServerAddressList();
		if (bindServerAddressList.size()==0) {
			if (null!=progressDialog) {
				progressDialog.dismiss();
			}
			unbindDialog(username, password);
		} else {
			// Only the first bound community is logged into, although every community is recorded
			// below.
			LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddressList.get(0);
			// LinkedHashSet keeps the server's order and drops repeats. For example, ids [a, b, a]
			// are stored as [a, b].
			Set<String> communityIdList = new LinkedHashSet<String>();
			Set<String> communityNameList = new LinkedHashSet<String>();
			for (int i = 0; i < bindServerAddressList.size(); i++) {
				Log.e("LoginDebug3", "put-name"+i + ":" + bindServerAddressList.get(i).getName());
				Log.e("LoginDebug3", "put-id"+i + ":" + bindServerAddressList.get(i).getId());
				communityIdList.add(bindServerAddressList.get(i).getId());
				communityNameList.add(bindServerAddressList.get(i).getName());
				// Each community id is stored as a key whose value is its name, so a name can
				// later be looked up by id.
				CloudConfig.getCloudConfig().putString(this, bindServerAddressList.get(i).getId(), bindServerAddressList.get(i).getName());
			}
			Log.e("LoginDebug3", "put-communityNameList" + ":" + communityNameList);
			Log.e("LoginDebug3", "put-communityIdList" + ":" + communityIdList);
			CloudConfig.getCloudConfig().putNames(this, "communityNames", communityNameList);
			CloudConfig.getCloudConfig().putCommunityId(this, "communityIds", communityIdList);
			loginSIP(username, password, loginOkReponseJson, bindServerAddress);
		}
	}
	
	/**
	 * Scans every service entry of the chosen community and uses only the first address of each
	 * W_TALK or W_MSG entry; entries with no address are skipped. If several W_TALK entries exist,
	 * each one overwrites the saved settings and registers again, and the last one's ip is the one
	 * the receiver matches.
	 */
	private void loginSIP(final String username, final String password, final LoginOkReponseJson loginOkReponseJson, LoginOkReponseJson.BindServerAddress bindServerAddress) {
		ArrayList<LoginOkReponseJson.ServerAddress> serverAddressList = bindServerAddress.getServerAddressList();
		Log.e("unlockedFragment", "ServerAddressList:" + serverAddressList);
		for (LoginOkReponseJson.ServerAddress serverAddress : serverAddressList) {
			if (serverAddress.getName().equalsIgnoreCase("W_TALK")) {
				ArrayList<LoginOkReponseJson.Address> addressList = serverAddress.getAddressList();
				if (addressList.size() == 0) {
					continue;
				}
				LoginOkReponseJson.Address address = addressList.get(0);
				String ip = address.getDomin();
				int port = address.getPort();

				Log.e(getClass().getName() ,"ip:"+ip);
				Log.e(getClass().getName() ,"port:"+port);
				// Set before InitSIP.register is called, so any register-state broadcast that
				// follows can be matched against this host.
				myBroadcastReceive.setIp(ip);
				CloudConfig.getCloudConfig().putString(getApplicationContext(),"key_username", username);
				CloudConfig.getCloudConfig().putString(getApplicationContext(),"key_password", password);
				CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_smarthome_server", ip);
				CloudConfig.getCloudConfig().putInt(getApplicationContext(), "key_smarthome_port", port);
				CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_appid", loginOkReponseJson.getAppID());
				CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_communityid", bindServerAddress.getId());
				Log.e("unlockedFragment", "bindServerAddress.getId():" + bindServerAddress.getId());
				CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_communityname", bindServerAddress.getName());
				
				// The app id from the login reply is passed as the first argument, together with
				// the password and the W_TALK host and port.
				InitSIP.register(loginOkReponseJson.getAppID(), password, "", ip, port,null,0);
			} else if (serverAddress.getName().equalsIgnoreCase("W_MSG")) {
				ArrayList<LoginOkReponseJson.Address> addressList = serverAddress.getAddressList();
				if (addressList.size() == 0) {
					continue;
				}
				LoginOkReponseJson.Address address = addressList.get(0);
				String ip = address.getDomin();
				int port = address.getPort();
				
				Struct_wrt_sub_pub_event_info struct_wrt_sub_pub_event_info = new Struct_wrt_sub_pub_event_info();
				struct_wrt_sub_pub_event_info.setPresentity("sip:W_MSG@"+ip+":"+port);
				struct_wrt_sub_pub_event_info.setEventname("W_MSG");
				struct_wrt_sub_pub_event_info.setType("application");
				struct_wrt_sub_pub_event_info.setSubtype("message+json");
				struct_wrt_sub_pub_event_info.setExpires(600);
				struct_wrt_sub_pub_event_info.setContentsize(0);
				struct_wrt_sub_pub_event_info.setContent("");
				
				//保存消息订阅内容
				myBroadcastReceive.setStruct_wrt_sub_pub_event_info(struct_wrt_sub_pub_event_info);
			}
		}
		// Runs after the loop, whether or not any W_TALK or W_MSG entry was found.
		RegisterPush.getRegisterPush(getApplicationContext()).start();
	}
	
	/**
	 * 尝试登录
	 */
	private void attemptLogin() {
		String username = usernameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString().trim();

		// Both values are trimmed first, so a field holding only spaces counts as empty and shows
		// the please_input_account toast.
		if (username.length() != 0 && password.length() != 0) {
			progressDialog.setMessage(getString(R.string.logging));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			//请求登陆服务器
			LoginJson loginJson = new LoginJson();
			loginJson.setUserName(username);
			loginJson.setPassword(password);
			loginJson.setCa("0");
			OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
			OkHttpClient okHttpClient = okHttpSingleton.getClient();
			StringParser jsonParser = new StringParser();
			Log.e("LoginDebug", "loginJson userName:" + username);
			String loginURL = "http://login.example:8080/tnserver/user/apps";
			OkHttpRequest loginRequest = new OkHttpRequest(OkHttpRequest.POST, loginURL, loginJson.getJson());
			// The request runs asynchronously. The progress dialog stays up until one of the two
			// callbacks dismisses it.
			okHttpClient.newCall(loginRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(jsonParser) {
				@Override
				public void onFailure(IOException e) {
					super.onFailure(e);
					if(null!=progressDialog) progressDialog.dismiss();
					Log.e("LoginDebug", "onFailure:" + e);
					// Picks between the server-error and network-error toasts by checking whether
					// any network is reachable when the failure happens.
					boolean net = Util.isNetworkAvailable(LoginActivity.this);
					if (net) {
						Toast.makeText(getApplicationContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.nenwork_excep, Toast.LENGTH_SHORT).show();
					}
				}
				
				@Override
				public void onResponse(JSONObject responseLogin) {
					super.onResponse(responseLogin);
					Log.e("LoginDebug", "responseLogin:" + responseLogin);
					if(null!=progressDialog) progressDialog.dismiss();
					try {
						// A missing status or a status that is not an Integer throws here, so the
						// catch shows login_fail with the exception message.
						int loginStatus = ((Integer)responseLogin.get("status")).intValue();
						
						// Status 0 shows the wrong-password toast, 1 continues the login, and 2
						// shows the unknown-account toast. Any other value only dismisses the
						// dialog.
						if (loginStatus == 0) {
							LoginErrorReponseJson errorReponseJson = LoginErrorReponseJson.parse(responseLogin);
							Log.e("LoginDebug", "errorReponseJson:" + errorReponseJson.getStatus());
							Toast.makeText(getApplicationContext(), R.string.password_incorrect, Toast.LENGTH_SHORT).show();
						} 
						if (loginStatus == 1) {
							LoginOkReponseJson loginOkReponseJson = LoginOkReponseJson.parse(responseLogin);
	                        Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
	                        // The credentials and the logged-in flag are saved as soon as the HTTP
	                        // login succeeds, before any SIP registration result is known.
	                        CloudConfig.getCloudConfig().putBoolean(getApplicationContext(), "key_logined", true);
	                        CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_username", username);
	                        CloudConfig.getCloudConfig().putString(getApplicationContext(), "key_password", password);
	                        // The main tabs screen is started before the bound communities are
	                        // parsed, so the unbind dialog or the receiver's finish() acts on this
	                        // activity while that screen opens.
	                        Intent intent = new Intent();
	        				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        				intent.setClass(LoginActivity.this.getApplicationContext(), FragmentTabs.class);
	        				LoginActivity.this.startActivity(intent);
	        				Log.e("", "启动主界面");
	                        parseLoginOkReponseJson(username, password, loginOkReponseJson);
						} else if (loginStatus==2) {
							Toast.makeText(getApplicationContext(), R.string.account_does_not_exist, Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.e("LoginDebug", "Exception:" + e.getMessage());
						Toast.makeText(getApplicationContext(), getString(R.string.login_fail) + e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), R.string.please_input_account,
					Toast.LENGTH_SHORT).show();
		}
	}
}
