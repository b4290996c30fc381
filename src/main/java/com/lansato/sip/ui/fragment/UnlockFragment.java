/*
 * Shows the user's community devices as a sectioned list and lets a row start a call, lift control
 * or sharing for that device. On view creation it sends two server requests. The host-list
 * response is merged, the recent operation logs are read on a worker thread, and a handler fills
 * the adapter with one separator row plus device rows per section. The bind-list response stores
 * community ids, names and device numbers in CloudConfig, and the handler reads those ids when it
 * builds the sections. A broadcast receiver, registered once and removed in onDestroy, updates the
 * registration state in the title bar, opens the calling screen and plays sounds or shows toasts
 * for unlock and lift results.
 */
package com.lansato.sip.ui.fragment;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.adapter.MyCustomAdapter;
import com.lansato.sip.bean.TypeSelect;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.BindDeviceBean;
import com.lansato.sip.json.GetBindListJson;
import com.lansato.sip.json.GetBindListReponseJson;
import com.lansato.sip.json.GetHostListJson;
import com.lansato.sip.json.GetHostListReponseJson;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.sql.OperateLog;
import com.lansato.sip.sql.RecentOperateHelper;
import com.lansato.sip.ui.activity.CallingActivity;
import com.lansato.sip.ui.view.ProgressView;
import com.lansato.sip.util.MasterOperationUtils;
import com.lansato.sip.util.Number23Util;
import com.lansato.sip.util.Util;
import com.lansato.sip.view.CustomOperationPopWindow;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class UnlockFragment extends Fragment {

	private MyBroadcastReceive myBroadcastReceive;
	private Toast mtoast;
	/**
	 * Replaced in onCreateView and again on each unlock or lift success broadcast, where the old
	 * instance is released first; onDestroy releases whichever instance is current.
	 */
	private MediaPlayer player = new MediaPlayer();

	private MyCustomAdapter adapter;

	private Dialog dialog;

	/**
	 * Set true in onResume and false in onPause; the call-begun broadcast opens the calling screen
	 * only while this is true.
	 */
	private Boolean resumed;
	private TitleBarView mTitleBarView;

	/**
	 * Merged hosts, smalls and manages from the last host-list response; the handler filters it
	 * per community id.
	 */
	private ArrayList<GetHostListReponseJson.Host> hostList;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept across view re-creations so the list and its adapter survive.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_unlocks, null);
		}

		// A cached view may still be attached to its previous container, and the framework cannot
		// add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// Guarded so that repeated onCreateView calls register only one receiver, matching the
		// single unregister in onDestroy.
		if (myBroadcastReceive == null) {
			myBroadcastReceive = new MyBroadcastReceive();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lansato.sip.action.register.state");
			intentFilter.addAction("com.lansato.sip.action.callBegined");
			intentFilter.addAction("com.lansato.sip.action.unlock.success");
			intentFilter.addAction("com.lansato.sip.action.unlock.failed");
			intentFilter.addAction("com.lansato.sip.action.liftctrl.success");
			intentFilter.addAction("com.lansato.sip.action.liftctrl.failed");
			getActivity().registerReceiver(myBroadcastReceive, intentFilter);
		}
		player = MediaPlayer.create(getActivity(), R.raw.unlockfailed_zh);
		// Stopping on completion leaves the player in the stopped state; the success branches of
		// the receiver release it and create a fresh one rather than restarting it.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				player.stop();
			}
		});

		mTitleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.GONE);
		mTitleBarView.setTitleLeftTxtVisibility(View.VISIBLE);
		mTitleBarView.setTitleSpVisible(View.GONE);
		mTitleBarView.setTitleText(R.string.unlock);
		mTitleBarView.setBackgroundBlue();

		ListView listView = (ListView) rootView.findViewById(R.id.lv_fragment_unlock);

		MyCustomAdapter.MyClickListener myClickListener = new MyCustomAdapter.MyClickListener() {

			@Override
			public void myOnClick(int position, final View v) {

				Log.e("appdev9", "position:" + position);
				String communityName = CloudConfig.getCloudConfig().getString(getActivity(), "key_communityname");
				Log.e("appdev9", "登录的communityName:" + communityName);

				ArrayList<ArrayList<String>> data = adapter.getData();
				final String deviceCode = data.get(position).get(0);
				final String deviceName = data.get(position).get(1);
				Log.e("appdev9", "deiceName:" + deviceName);

				int machineType = Number23Util.machineType(getActivity(), deviceCode);
				Log.e("appdev", "type:" + machineType);

				CustomOperationPopWindow customOperationPopWindow;
				// The popup receives one identical entry per unit of the machine type, so a type 4
				// device gets four choices and a type 2 device gets two; the popup reports back
				// the chosen position and the type.
				ArrayList<TypeSelect> typeSelectList = new ArrayList<TypeSelect>();
				for (int i = 0; i < machineType; i++) {
					TypeSelect listItem = new TypeSelect();
					listItem.setDeviceCode(deviceCode);
					listItem.setDeviceName(deviceName);
					listItem.setType(machineType);
					typeSelectList.add(listItem);
				}
				customOperationPopWindow = new CustomOperationPopWindow(getActivity(), typeSelectList);
				customOperationPopWindow.showPopupWindow(v);
				customOperationPopWindow.setOnItemMyListener(new CustomOperationPopWindow.OnItemListener() {

					@Override
					public void OnItemListener(int position, int type) {

						Log.e("appdev", "position:" + position);
						Log.e("appdev", "type:" + type);
						Log.e("appdev", "deiceName:" + deviceName);
						// Type 4 offers call, lift up, lift down and share at positions 0 to 3;
						// types 2 and 5 offer call and share at positions 0 and 1. Each chosen
						// action is logged first as a recent operation.
						if (type == 4) {
							insertLog(deviceCode, deviceName, type);
							if (position == 0) {
								MasterOperationUtils.call(getActivity(), deviceCode, deviceName);
								// The called device is stored so that the call-begun broadcast can
								// pass its name and code to the calling screen.
								CloudConfig.getCloudConfig().putString(getActivity(), "call_deviceCode", deviceCode);
								CloudConfig.getCloudConfig().putString(getActivity(), "call_deviceName", deviceName);
							} else if (position == 1) {
								MasterOperationUtils.ladderUp(getActivity(), deviceCode);
							} else if (position == 2) {
								MasterOperationUtils.ladder_down(getActivity(), deviceCode);
							} else if (position == 3) {
								MasterOperationUtils.weixinShare(getActivity(), deviceCode, deviceName);
							}
						} else if (type == 2 || type == 5) {
							insertLog(deviceCode, deviceName, type);
							if (position == 0) {
								MasterOperationUtils.call(getActivity(), deviceCode, deviceName);
								CloudConfig.getCloudConfig().putString(getActivity(), "call_deviceName", deviceName);
								CloudConfig.getCloudConfig().putString(getActivity(), "call_deviceCode", deviceCode);
							} else if (position == 1) {
								MasterOperationUtils.weixinShare(getActivity(), deviceCode, deviceName);
							}
						}
					}
				});
			}
		};

		adapter = new MyCustomAdapter(getActivity(), myClickListener);

		listView.setAdapter(adapter);

		attemptUpdate();
		attemptUpdateBindList();

		return rootView;
	}

	/**
	 * Stores one recent-operation record under the logged-in user, with the current time in
	 * milliseconds as a string; these records form the "recently used" section on the next list
	 * build.
	 */
	private void insertLog(String deviceCode, String deviceName, int type) {
		String username = CloudConfig.getCloudConfig().getString(getActivity(), "key_username");
		OperateLog operateLog = new OperateLog();
		operateLog.setDate(String.valueOf(System.currentTimeMillis()));
		operateLog.setDisplayName(deviceName);
		operateLog.setNumber(deviceCode);
		operateLog.setType(type);

		RecentOperateHelper.insertOperateLog(getActivity(), username, operateLog);
	}

	/**
	 * Attempts made since the last successful host-list response; it is reset to 0 on success.
	 */
	private int count = 0;

	/**
	 * Requests the user's host list with the stored credentials, showing a loading dialog per
	 * attempt. On failure it retries once: the first failure leaves count at 1 and calls itself,
	 * raising it to 2; a second failure then shows a server or network toast instead of retrying.
	 */
	private void attemptUpdate() {
		count++;
		showDialog(getString(R.string.load_view));
		String username = CloudConfig.getCloudConfig().getString(getActivity(), "key_username");
		String password = CloudConfig.getCloudConfig().getString(getActivity(), "key_password");
		GetHostListJson getHostListJson = new GetHostListJson();
		getHostListJson.setUserName(username);
		getHostListJson.setPassword(password);

		OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();

		StringParser parser = new StringParser();

		OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.PUT, "http://server.example:8080/tnserver/user/device", getHostListJson.getJson());
		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {
			@Override
			public void onResponse(JSONObject response) {
				Log.e("appdev5", "JSONObject-unlock:" + response);
				count = 0;
				// Once the screen has gone there is no list to fill.
				if (getActivity() == null) {
					return;
				}
				// A parse failure only closes the dialog, so the list stays empty.
				try {
					GetHostListReponseJson getHostListReponseJson = GetHostListReponseJson.parse(response);
					initData(getHostListReponseJson);
				} catch (Exception e) {
					dimissDialog();
					Log.e("appdev5", "Exception:" + e);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(IOException e) {
				super.onFailure(e);
				Log.e("appdev5", "IOException:" + e);
				if (getActivity() == null) {
					return;
				}
				if (count == 2) {
					dimissDialog();
					boolean netAvailable = Util.isNetworkAvailable(getContext());
					if (netAvailable) {
						Toast.makeText(getActivity(), R.string.server_exception, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), R.string.nenwork_excep, Toast.LENGTH_SHORT).show();
					}
				} else {
					// The dialog of this attempt is closed before the retry opens a new one, since
					// showDialog replaces the dialog field.
					dimissDialog();
					Log.e("appdev", "count:" + count);
					attemptUpdate();
				}
			}
		});

	}

	/**
	 * The hosts list from the response is extended in place with the smalls and manages lists, so
	 * later per-community filtering sees all three kinds.
	 */
	private void initData(GetHostListReponseJson getHostListReponseJson) {
		dimissDialog();
		hostList = getHostListReponseJson.getHosts();
		hostList.addAll(getHostListReponseJson.getSmalls());
		hostList.addAll(getHostListReponseJson.getManages());
		Log.e("appdev5", "test::::::::::::");
		undateData();
	}

	/**
	 * The recent-log database query runs off the main thread; the result is handed to the handler
	 * in a Bundle under "list".
	 */
	private void undateData() {
		new Thread(new Runnable() {
			public void run() {
				String username = CloudConfig.getCloudConfig().getString(getContext(), "key_username");
				Log.e("appdev5", "查数据库前");
				ArrayList<OperateLog> operateLogList = null;
				// If the query throws, the list stays null and the handler then omits the
				// recently-used section.
				try {
					operateLogList = RecentOperateHelper.queryOperateLogList(getContext(), username);
				} catch (Exception e) {
				}
				Log.e("appdev5", "查数据库后");
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("list", operateLogList);

				Message msg = new Message();
				msg.what = 0;
				msg.setData(bundle);
				trackingForMultiHanlder.sendMessage(msg);

			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that
	 * constructs the fragment, and the adapter is changed there rather than on the worker thread.
	 */
	private Handler trackingForMultiHanlder = new Handler() {
		public void handleMessage(Message msg) {
			// The list may come after the screen has gone.
			if (msg.what == 0 && getActivity() != null) {
				ArrayList<String> communityNameLists = new ArrayList<String>();
				ArrayList<String> communityIdLists = new ArrayList<String>();
				ArrayList<String> typeLists = new ArrayList<String>();
				Set<String> communityIdSets = CloudConfig.getCloudConfig().getCommunityId(getActivity().getApplicationContext(), "communityIds");
				ArrayList<OperateLog> operateLogList = msg.getData().getParcelableArrayList("list");
				// A non-empty recent log adds a leading section under the placeholder id "xxxxxx",
				// which is recognised again below to build rows from the logs instead of from
				// hostList.
				if (operateLogList != null && operateLogList.size() != 0) {
					communityIdLists.add("xxxxxx");
					communityNameLists.add(getResources().getString(R.string.recently_used));
					typeLists.add("0");
				}
				// Community ids come from the set saved by the bind-list response, and each name
				// is looked up with the id itself as the key, as stored there.
				for (String communityId : communityIdSets) {
					String name = CloudConfig.getCloudConfig().getString(getActivity(), communityId);
					communityNameLists.add(name);
					communityIdLists.add(communityId);
					typeLists.add("1");
				}
				for (int i = 0; i < communityNameLists.size(); i++) {
					// A separator row uses three entries with the community name in the middle, so
					// it has the same shape as an item row.
					ArrayList<String> lists = new ArrayList<String>();
					lists.add("x");
					lists.add(communityNameLists.get(i));
					lists.add("y");
					adapter.addSeparatorItem(lists);
					ArrayList<GetHostListReponseJson.Host> hosts = new ArrayList<GetHostListReponseJson.Host>();
					if (communityIdLists.get(i).equals("xxxxxx")) {
						for (OperateLog operateLog : operateLogList) {
							GetHostListReponseJson.Host host = new GetHostListReponseJson.Host();
							host.setDeviceName(operateLog.getDisplayName());
							host.setDeviceCode(operateLog.getNumber());
							host.setRemark("recent");
							hosts.add(host);
						}
					} else {
						hosts = Number23Util.filterBycommunityId(hostList, communityIdLists.get(i));
					}
					// Each item row is code, name and remark; recent rows carry the remark
					// "recent".
					for (int k = 0; k < hosts.size(); k++) {
						ArrayList<String> list = new ArrayList<String>();
						list.add(hosts.get(k).getDeviceCode());
						list.add(hosts.get(k).getDeviceName());
						list.add(hosts.get(k).getRemark());
						adapter.addItem(list);
						int type = Number23Util.machineType(getActivity(), hosts.get(k).getDeviceCode());
						// setManager is called once per added row, with whether that row's machine
						// type is 1.
						if (type == 1) {
							adapter.setManager(true);
						} else {
							adapter.setManager(false);
						}
					}
				}
				adapter.notifyDataSetChanged();
				dimissDialog();
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Builds a new progress dialog on each call and keeps only the latest in the dialog field,
	 * which is what dimissDialog and onDestroy close.
	 */
	private void showDialog(String msg) {
		ProgressView progressView = new ProgressView(getActivity());
		progressView.setText(msg);
		dialog = new Dialog(getActivity(), R.style.Activity2Dialog);
		dialog.setContentView(progressView);
		dialog.setCancelable(true);
		dialog.show();
	}

	/**
	 * Closes only the dialog currently held and only if it is showing, so extra calls do nothing.
	 */
	private void dimissDialog() {
		Log.e("appdev5", "dimissDialog::::::::::::");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Maps the application's register state to the title bar text: 0 offline, 1 online, 2 logging
	 * in; any other value sets an empty text. The offline case also tries to reconnect through
	 * updtaState.
	 */
	private void modfiyRegisterState() {
		String state = "";
		int registerState = ((MyApplication) getActivity().getApplication()).getRegisterState();
		switch (registerState) {
		case 0:
			state = getContext().getString(R.string.off_line);
			updtaState();
			break;
		case 1:
			state = getContext().getString(R.string.online);
			break;
		case 2:
			state = getContext().getString(R.string.logging);
			break;
		default:
			break;
		}
		Log.e("appdev9", "state........" + state);
		mTitleBarView.setTitleLeftTxt(state);
	}

	/**
	 * Requests the bound-device list with the same credentials and URL as the host list, but as a
	 * POST, and persists community data derived from it; failures are only passed to the base
	 * callback.
	 */
	private void attemptUpdateBindList() {
		String username = CloudConfig.getCloudConfig().getString(getContext(), "key_username");
		String password = CloudConfig.getCloudConfig().getString(getContext(), "key_password");
		GetBindListJson getBindListJson = new GetBindListJson();
		getBindListJson.setUserName(username);
		getBindListJson.setPassword(password);

		OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();

		StringParser parser = new StringParser();

		OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://server.example:8080/tnserver/user/device", getBindListJson.getJson());

		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {

			@Override
			public void onFailure(IOException e) {
				super.onFailure(e);
			}

			@Override
			public void onResponse(JSONObject response) {
				Log.e("appdev", "response_list:" + response);
				try {
					GetBindListReponseJson getBindListReponseJson = GetBindListReponseJson.parse(response);
					ArrayList<BindDeviceBean> bindDeviceBeans = getBindListReponseJson.getBindDeviceBeans();

					// The first bound device's number is stored before filtering; an empty list
					// throws here and the catch below skips all further storing.
					CloudConfig.getCloudConfig().putString(getContext(), "bindDeviceFirst", bindDeviceBeans.get(0).getDevNum());

					ArrayList<BindDeviceItem> items = new ArrayList<BindDeviceItem>();

					for (BindDeviceBean bindDeviceBean : bindDeviceBeans) {
						// Only devices of type W_TALK, compared ignoring case, contribute
						// communities.
						if (bindDeviceBean.getDeviceType().equalsIgnoreCase("W_TALK")) {
							BindDeviceItem bindDeviceItem = new BindDeviceItem();
							bindDeviceItem.deviceName = bindDeviceBean.getDeviceName();
							bindDeviceItem.talkId = bindDeviceBean.getDeviceCode();
							bindDeviceItem.deviceType = bindDeviceBean.getDeviceType();
							bindDeviceItem.devNum = bindDeviceBean.getDevNum();
							Log.e("appdev", "DeviceCode:" + bindDeviceBean.getDeviceCode());
							Log.e("appdev", "DevNum:" + bindDeviceBean.getDevNum());
							items.add(bindDeviceItem);
						}
					}
					if (!items.isEmpty()) {
						// TreeSets drop duplicates and keep the values sorted, so several devices
						// of one community give a single id and name.
						Set<String> communityIdList = new TreeSet<String>();
						Set<String> communityNameList = new TreeSet<String>();
						Set<String> communityDevNumList = new TreeSet<String>();
						// The community id is the first 8 characters of the device number and the
						// name is the device name up to its first "-". For example devNum
						// "1234567801" with name "Garden-Gate1" stores "12345678" mapped to
						// "Garden". A name without "-" makes substring throw, which ends the loop
						// before anything is saved.
						for (int i = 0; i < items.size(); i++) {
							// 将小区ID对应小区名字存入文件
							CloudConfig.getCloudConfig().putString(getContext(), items.get(i).devNum.substring(0, 8), items.get(i).deviceName.substring(0, items.get(i).deviceName.indexOf("-")));
							communityDevNumList.add(items.get(i).devNum);
							communityIdList.add(items.get(i).devNum.substring(0, 8));
							String deviceName = items.get(i).deviceName;
							int index = deviceName.indexOf("-");
							communityNameList.add(deviceName.substring(0, index));
							Log.e("appdev", "--deviceName--:" + deviceName.substring(0, index));
						}
						CloudConfig.getCloudConfig().putNames(getContext(), "communityNames", communityNameList);
						CloudConfig.getCloudConfig().putCommunityId(getContext(), "communityIds", communityIdList);
						CloudConfig.getCloudConfig().putCommunityDevNums(getContext(), "communityDevNumList", communityDevNumList);
					}

					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Holds the fields copied from a W_TALK bind entry for the community extraction above.
	 */
	class BindDeviceItem {
		public String deviceType;
		public String talkId;
		public String deviceName;
		public String devNum;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (myBroadcastReceive != null) {
			// Matches the single registration made in onCreateView.
			getActivity().unregisterReceiver(myBroadcastReceive);
		}
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		if (player != null) {
			player.release();
		}
		Log.e("appdev5", "首页onDestroy");
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		Log.e("appdev", "onResume:...........:");
		modfiyRegisterState();
	}

	/**
	 * 判断服务是否开启
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className)) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * Only with a network connection: starts UDPService when it is not already running, then
	 * starts the auto login in both cases.
	 */
	private void updtaState() {
		if (Util.checkNet(getActivity())) {
			// running services report fully qualified class names
			if (!isServiceRunning(getActivity(), UDPService.class.getName())) {
				getActivity().startService(new Intent(getActivity(), UDPService.class));
				AutoLogin.getAutoLogin(getActivity()).start();
			} else {
				AutoLogin.getAutoLogin(getActivity()).start();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The register-state action refreshes the title bar text, so it stays current after
			// the onResume update.
			if (action.equals("com.lansato.sip.action.register.state")) {
				modfiyRegisterState();
			} else if (action.equals("com.lansato.sip.action.callBegined")) {
				if (resumed) {
					Log.e("appdev", "unlock--主动呼叫界面启动");
					int callID, type;
					String displayname, deviceCode;
					// Name and code were stored when the call was chosen in the popup; the call id
					// comes from the broadcast's "msg1" extra, defaulting to 0.
					displayname = CloudConfig.getCloudConfig().getString(getContext(), "call_deviceName");
					deviceCode = CloudConfig.getCloudConfig().getString(getContext(), "call_deviceCode");

					callID = intent.getIntExtra("msg1", 0);
					Intent mIntent = new Intent(getActivity(), CallingActivity.class);
					type = CallingActivity.FLAG_TYPE_OUT;
					mIntent.putExtra("type", type);
					mIntent.putExtra("callID", callID);
					mIntent.putExtra("displayName", displayname);
					mIntent.putExtra("deviceCode", deviceCode);
					startActivity(mIntent);
				}
			} else if (action.equals("com.lansato.sip.action.unlock.success")) {
				try {
					// The previous player is released before a new one is created for the success
					// sound; any failure here is only logged, and the toast is still shown.
					player.release();
					player = MediaPlayer.create(getActivity(), R.raw.unlock_success_zh);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("appdev5", "M---unlock_success");
				showToast(getResources().getString(R.string.unlock_success));
			} else if (action.equals("com.lansato.sip.action.unlock.failed")) {
				showToast(getResources().getString(R.string.unlock_failed));
			} else if (action.equals("com.lansato.sip.action.liftctrl.success")) {
				try {
					player.release();
					player = MediaPlayer.create(getActivity(), R.raw.elevatorsuccess_zh);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				showToast(getResources().getString(R.string.call_ladder_success));
			} else if (action.equals("com.lansato.sip.action.liftctrl.failed")) {
				showToast(getResources().getString(R.string.call_ladder_fail));
			}

		}

		/**
		 * A single Toast is reused so that a new message replaces the text of the current one
		 * instead of queueing behind it.
		 */
		public void showToast(String toastName) {
			if (mtoast != null) {
				mtoast.setText(toastName);
			} else {
				mtoast = Toast.makeText(getContext(), toastName, Toast.LENGTH_SHORT);
			}
			mtoast.show();
		}
	}
}
