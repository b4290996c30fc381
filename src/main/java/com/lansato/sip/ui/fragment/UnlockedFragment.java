/*
 * Shows the door-unlock screen: it fetches the user's devices over HTTP, groups the current
 * community's devices three per page in a swipeable pager, and lets the user cycle through
 * communities with an arrow. The title bar shows the SIP registration state and opens a popup that
 * loads the other bound communities and switches to the chosen one. A broadcast receiver,
 * registered in onCreateView and removed in onDestroyView, reacts to registration and
 * unlock-result events. Unlock commands go out as a JSON chat message to a SIP address built from
 * stored server settings. Community ids, names and host lists are shared fields that initData
 * fills and onDestroyView clears.
 */
package com.lansato.sip.ui.fragment;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.RegisterPush;
import com.lansato.sip.adapter.UnlockViewPagerAdapter;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetHostListJson;
import com.lansato.sip.json.GetHostListReponseJson;
import com.lansato.sip.json.LoginErrorReponseJson;
import com.lansato.sip.json.LoginJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.ui.activity.CallLogFragmentActivity;
import com.lansato.sip.util.Number23Util;
import com.lansato.sip.util.Util;
import com.lansato.sip.view.CustomProgressDialog;
import com.lansato.sip.view.MyViewPager;
import com.lansato.sip.view.SliderRelativeLayout;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.wrtsip;

public class UnlockedFragment extends Fragment implements View.OnClickListener,View.OnTouchListener{
	private MyViewPager vpHost;
	private TextView notice;
	/**
	 * Page views for the pager, one per group of up to three hosts, built by initPagerView.
	 */
	ArrayList<View> listsView = new ArrayList<View>();

	private TextView tvCommunitys;
	private LinearLayout llDot;
	private ImageView imgRight;
	private TextView unlockStatus;
	/**
	 * Hosts of the community currently shown; a filtered subset of HostList that is refilled
	 * whenever the arrow changes community.
	 */
	private ArrayList<GetHostListReponseJson.Host> hosts;
	private MediaPlayer player = new MediaPlayer();
	/**
	 * Community ids, kept in step with listName so that the same index gives an id and its display
	 * name.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	/**
	 * Index into list and listName for the community shown; it wraps to 0 after the last entry.
	 */
	private int communityIndex = 0;
	ArrayList<String> listName = new ArrayList<String>();
	private UnlockViewPagerAdapter pagerAdapter;
	
	private MyBroadcastReceive myBroadcastReceive;
	/**
	 * Full host list from the last server response, before filtering by community.
	 */
	private ArrayList<GetHostListReponseJson.Host> HostList;
	private CustomProgressDialog waitingDialog;
	private ProgressBar pbUnlockShow;
	private TitleBarView mTitleBarView;
	private View spView;
	/**
	 * Bound server addresses offered in the title-bar popup; a menu item's id is its index here,
	 * and the field is nulled when the popup closes.
	 */
	private ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressesList;
	/**
	 * Shared timer for delayed status clearing; onDestroyView cancels it and onCreateView creates
	 * a new one.
	 */
	private Timer timer;
	private Set<String> communityNames;
	private String unlockDeviceCode;
	private SliderRelativeLayout msSliderRelativeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_unlock, null);
		// The receiver listens for three actions: registration-state changes, unlock success and
		// unlock failure.
		myBroadcastReceive = new MyBroadcastReceive();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lansato.sip.action.register.state");
		intentFilter.addAction("com.lansato.sip.action.unlock.success");
		intentFilter.addAction("com.lansato.sip.action.unlock.failed");
		getActivity().registerReceiver(myBroadcastReceive, intentFilter);
		llDot = (LinearLayout) rootView.findViewById(R.id.ll_dot);
		tvCommunitys = (TextView) rootView.findViewById(R.id.tv_communitys);
		imgRight = (ImageView) rootView.findViewById(R.id.img_right_arraw);
		unlockStatus = (TextView) rootView.findViewById(R.id.tv_unlockStatus);
		pbUnlockShow = (ProgressBar) rootView.findViewById(R.id.pb_unlockShow);
		mTitleBarView = (TitleBarView) rootView.findViewById(R.id.title_bar);
		mTitleBarView.setCommonTitle(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
		mTitleBarView.setTitleLeftTxtVisibility(View.VISIBLE);
		mTitleBarView.setTitleSpVisible(View.VISIBLE);
		spView = mTitleBarView.getSpView();
		String communityName = CloudConfig.getCloudConfig().getString(getActivity(),"key_communityname");
		TextView spTextView = mTitleBarView.getSpTextView();
		// Falls back to a placeholder label when no community name is stored.
		spTextView.setText(TextUtils.isEmpty(communityName)?"未知":communityName);
		mTitleBarView.getBtnRight().setBackgroundResource(R.drawable.calllog);
		
		//通话记录
		mTitleBarView.getBtnRight().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(getActivity(), CallLogFragmentActivity.class));
				
			}
		});
		
		vpHost = (MyViewPager) rootView.findViewById(R.id.vp_host);
		
		spView.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		mTitleBarView.setBackgroundBlue();
		// Starts the asynchronous host fetch; the pager is built only when the response arrives.
		attemptUpdate();
		Log.e("unlockdev", "onCreateView");
		// A java.util.Timer cannot be reused once cancelled, so each new view gets its own timer.
		timer = new Timer();
		return rootView;

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.spLayout:
			spButton();
		
			break;
		case R.id.img_right_arraw:
			Log.e("unlockdev", "test.......");
			Log.e("unlockdev", "listName:" + listName);
			if (list != null && hosts != null) {
				tvCommunitys.setClickable(true);
			} else {
				tvCommunitys.setClickable(false);
			}

			// Moves to the next community; e.g. with 3 ids, index 2 becomes 3, equals list.size()
			// and wraps to 0. Both branches then rebuild the same way. This needs hosts and list
			// to be filled by initData first.
			communityIndex++;
			Log.e("unlockdev", "i++:" + communityIndex);
			Log.e("unlockdev", "list.size():" + list.size());
			if (communityIndex == list.size()) {
				communityIndex = 0;
				Log.e("unlockdev", "=====:" + communityIndex);
				// Old pages, dots and hosts are removed before the rebuild, because initPagerView
				// only appends.
				hosts.clear();
				listsView.clear();
				llDot.removeAllViews();
				vpHost.removeAllViews();
				tvCommunitys.setText(listName.get(communityIndex));
				hosts.addAll(Number23Util.filterBycommunityId(HostList,
						list.get(communityIndex)));
				initPagerView();

			} else {
				Log.e("unlockdev", "else=====:" + communityIndex);
				hosts.clear();
				listsView.clear();
				llDot.removeAllViews();
				vpHost.removeAllViews();
				tvCommunitys.setText(listName.get(communityIndex));
				ArrayList<GetHostListReponseJson.Host> communityHosts = Number23Util.filterBycommunityId(
						HostList, list.get(communityIndex));
				hosts.addAll(communityHosts);
				Log.e("unlockdev", "hosts:" + hosts.size());
				initPagerView();

			}
			break;
		}
		

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void spButton() {
		// The popup is shown at once with a loading item, and getCommunityList replaces its
		// contents when the request completes.
		PopupMenu popupMenu = new PopupMenu(getActivity(),mTitleBarView.getSpTextView());
		Menu menu = popupMenu.getMenu();
		menu.add("加载中...");
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Loading and failure items also arrive here, with id 0; without a loaded list
				// there is nothing to select.
				if (bindServerAddressesList == null || bindServerAddressesList.size() == 0) {
					return false;
				}
				LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddressesList.get(item.getItemId());
				
				String communityName = bindServerAddress.getName();
				TextView spTextView = mTitleBarView.getSpTextView();
				spTextView.setText(TextUtils.isEmpty(communityName) ? "未知" : communityName);
				// The proxy server is cleared and the new community id and name are stored before
				// auto-login and push registration restart, so both use the new community.
				CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
				CloudConfig.getCloudConfig().putString(getActivity(), "key_communityid", bindServerAddress.getId());
				CloudConfig.getCloudConfig().putString(getActivity(), "key_communityname", bindServerAddress.getName());
				AutoLogin.getAutoLogin(getActivity()).start();//重新自动登录
				RegisterPush.getRegisterPush(getActivity()).start();
				return false;
			}
		});
		popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {

			@Override
			public void onDismiss(PopupMenu menu) {
				// Clearing the list on dismiss means a later popup starts with no selection data
				// until its own request completes.
				bindServerAddressesList = null;
			}
		});
		popupMenu.show();
		getCommunityList(menu);
	}
	/**
	 * Fills the popup with every bound address except the current community, matched on id without
	 * regard to case. Each item's id is its index in the filtered list, which onMenuItemClick
	 * relies on.
	 */
	private void spMenuLoad(Menu menu, LoginOkReponseJson loginOkReponseJson) {
		menu.clear();
		ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressesList = loginOkReponseJson.getBindServerAddressList();
		
		for (Iterator<LoginOkReponseJson.BindServerAddress> iterator = bindServerAddressesList.iterator(); iterator.hasNext();) {
			LoginOkReponseJson.BindServerAddress address = iterator.next();
			address.getId();
			CloudConfig.getCloudConfig().getString(getActivity(), "key_communityid");
			if (address.getId().equalsIgnoreCase(CloudConfig.getCloudConfig().getString(getActivity(), "key_communityid"))) {
				iterator.remove();
			}
		}
		// Stores the filtered list, so item ids match the indices of this field.
		this.bindServerAddressesList = bindServerAddressesList;
		if (bindServerAddressesList.size() == 0) {
			menu.add("没有绑定其它分机");
		}
		for (int i = 0; i < bindServerAddressesList.size(); i++) {
			LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddressesList.get(i);
			menu.add(Menu.NONE, i, Menu.NONE, bindServerAddress.getName());
		}
	}
	/**
	 * Sends an unlock command to a device. The target URI is built from the device code and the
	 * stored server and port; e.g. code 1001, server s and port 5060 give sip:1001@s:5060. A chat
	 * room is created for that address and the JSON {"cmd":"unlock"} is sent through it.
	 */
	private void unlocked(String deviceCode) {

		JSONObject unlocked = new JSONObject();
		try {
			unlocked.put("cmd", "unlock");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String sip_server = CloudConfig.getCloudConfig().getString(
				getActivity(), "key_smarthome_server");
		int sip_port = CloudConfig.getCloudConfig().getInt(getActivity(),
				"key_smarthome_port");
		String linphoneAddress = "sip:" + deviceCode + "@" + sip_server + ":"
				+ sip_port;
		int windowID = (int) wrtsip.wrtsipcreatechatroom(linphoneAddress);
		sendMsg(unlocked.toString(), windowID);

	}
	/**
	 * Sends the message through the command helper into the given chat window, with a random int
	 * as message id and no subject.
	 */
	private void sendMsg(String msg, int windowID) {
		String mSubject = null;
		Random random = new Random();
		int msgId = random.nextInt();
		Log.e("unlockdev", "msgId:" + msgId);
		CmdHelper.SEND_MESSAGE_CMD(CmdHelper.getInstance(), windowID, msgId,
				msg, mSubject);
	}

	/**
	 * Shows the progress bar and sends a PUT request with the stored username and password to get
	 * the user's devices. A parsed response fills the data and builds the pager, which also hides
	 * the progress bar. Both a parse error and a network failure only hide the progress bar.
	 */
	private void attemptUpdate() {
		pbUnlockShow.setVisibility(View.VISIBLE);
		Log.e("unlockdev4", "pbUnlockShow.getVisibility()" + ":"
				+ pbUnlockShow.getVisibility());
		String username = CloudConfig.getCloudConfig().getString(getActivity(),
				"key_username");
		String password = CloudConfig.getCloudConfig().getString(getActivity(),
				"key_password");
		GetHostListJson getHostListJson = new GetHostListJson();
		getHostListJson.setUserName(username);
		getHostListJson.setPassword(password);
		OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();
		StringParser parser = new StringParser();
		OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.PUT,
				"http://server.example:8080/tnserver/user/device", getHostListJson.getJson());
		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
				new WRTCallback<JSONObject>(parser) {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("unlockdev", "response:" + response);
						try {
							GetHostListReponseJson getHostListReponseJson = GetHostListReponseJson
									.parse(response);
							initData(getHostListReponseJson);
							initPagerView();
						} catch (Exception e) {
							e.printStackTrace();
							pbUnlockShow.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(IOException e) {
						super.onFailure(e);
						pbUnlockShow.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Builds the parallel id and name lists from the stored community id set; each name is read
	 * from config using the id as its key. The first community is displayed and its hosts are
	 * selected. It needs at least one stored id, and it appends to the lists, which onDestroyView
	 * clears.
	 */
	private void initData(GetHostListReponseJson getHostListReponseJson) {
		Set<String> communityNameList = CloudConfig.getCloudConfig().getNames(getActivity().getApplicationContext(),"communityNames");
		Set<String> communityIds = CloudConfig.getCloudConfig().getCommunityId(getActivity().getApplicationContext(), "communityIds");
		Log.e("unlockdev", "communityId2:" + communityIds);
		Log.e("unlockdev", "communityNameList:" + communityNameList);
		Iterator<String> iterator = communityIds.iterator();
		while (iterator.hasNext()) {
			String communityId = iterator.next();
			String communityName = CloudConfig.getCloudConfig().getString(getActivity(), communityId);
			listName.add(communityName);
			list.add(communityId);
		}
		tvCommunitys.setText(listName.get(0));
		HostList = getHostListReponseJson.getHosts();

		Log.e("unlockdev", "HostList.size():" + HostList.size());
		// The arrow for cycling communities is shown only when there is more than one community.
		if (communityIds.size() > 1 && HostList != null) {
			imgRight.setVisibility(View.VISIBLE);
		} else {
			imgRight.setVisibility(View.GONE);
			Log.e("unlockdev", "imgRight:........");
		}

		hosts = Number23Util.filterBycommunityId(HostList, list.get(0));
	}

	/**
	 * Builds one pager page per group of three hosts, plus one indicator dot per page; e.g. 5
	 * hosts give a page at i=0 with three names and one at i=3 with two names and the third slot
	 * hidden. It then installs the adapter and returns to the first page.
	 */
	@SuppressWarnings("unused")
	public void initPagerView() {

		new ArrayList<View>();
		for (int j = 0; j < hosts.size(); j++) {
			Log.e("unlockdev4",
					"hosts.get(i).getDeviceName():"
							+ hosts.get(j).getDeviceName());
		}
		for (int i = 0; i < hosts.size(); i += 3) {
			View view1 = new View(getActivity());

			View viewChild = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_unlock_vp_item, null);
			ImageView img_keyOne = (ImageView) viewChild
					.findViewById(R.id.img_keyOne);
			TextView tv_keyOne = (TextView) viewChild
					.findViewById(R.id.tv_keyOne);
			ImageView img_keyTwo = (ImageView) viewChild
					.findViewById(R.id.img_keyTwo);
			TextView tv_keyTwo = (TextView) viewChild
					.findViewById(R.id.tv_keyTwo);
			ImageView img_keyThree = (ImageView) viewChild
					.findViewById(R.id.img_keyThree);
			TextView tv_keyThree = (TextView) viewChild
					.findViewById(R.id.tv_keyThree);

			LinearLayout ll_keyTwo = (LinearLayout) viewChild
					.findViewById(R.id.ll_keyTwo);
			LinearLayout ll_keyThree = (LinearLayout) viewChild
					.findViewById(R.id.ll_keyThree);

			tv_keyOne.setText(hosts.get(i).getDeviceName());
			Log.e("tiantian", "one:" + hosts.get(i).getDeviceName());
			// Counts the hosts left from i: two or more fill the second slot, and a third fills
			// the last one; a single host hides both the second and third slots.
			if (hosts.size() - i > 1) {
				tv_keyTwo.setText(hosts.get(i + 1).getDeviceName());
				Log.e("tiantian", "two:" + hosts.get(i + 1).getDeviceName());
				if (hosts.size() > i + 2) {
					tv_keyThree.setText(hosts.get(i + 2).getDeviceName());
					Log.e("tiantian",
							"Three:" + hosts.get(i + 2).getDeviceName());
				} else {
					ll_keyThree.setVisibility(View.GONE);
				}
			} else if ((hosts.size() - i == 1)) {

				ll_keyThree.setVisibility(View.GONE);
				ll_keyTwo.setVisibility(View.GONE);
			} else {
				ll_keyThree.setVisibility(View.GONE);
			}

			listsView.add(viewChild);
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ImageView img = new ImageView(getActivity());
			img.setBackgroundResource(R.drawable.bg);
			mParams.rightMargin = 10;
			img.setLayoutParams(mParams);
			llDot.addView(img);

		}
		initViewpager();
		// Rounds the host count up to a multiple of 3; e.g. 4 becomes 6, 5 becomes 6 and 6 stays
		// 6. Here it is only logged.
		int paddedSize = 1;
		if (hosts.size() % 3 == 0) {
			paddedSize = hosts.size();
		} else if (hosts.size() % 3 == 1) {
			paddedSize = hosts.size() + 2;
		} else if (hosts.size() % 3 == 2) {
			paddedSize = hosts.size() + 1;
		}

		Log.e("unlockdev", "Integer.MAX_VALUE / 2:" + (Integer.MAX_VALUE / 2));
		Log.e("unlockdev", "vpHost.getCurrentItem():" + vpHost.getCurrentItem());
		Log.e("unlockdev", "strs:" + paddedSize);
		vpHost.setCurrentItem(0);

	}

	/**
	 * Hides the progress bar, installs a new adapter over the current pages and hosts, and sets up
	 * the dots and swipe rules.
	 */
	private void initViewpager() {
		pbUnlockShow.setVisibility(View.GONE);
		Log.e("unlockdev4", "pbUnlockShow.getVisibility()2:"
				+ pbUnlockShow.getVisibility());
		pagerAdapter = new UnlockViewPagerAdapter(getActivity(), listsView,
				hosts);

		vpHost.setAdapter(pagerAdapter);
		// With three hosts or fewer there is a single page, so swiping is switched off.
		if (hosts.size() <= 3) {
			vpHost.setScrollble(false);
		} else {
			vpHost.setScrollble(true);
		}

		// Starts with only the first dot enabled, which marks the first page as current.
		for (int j = 1; j < llDot.getChildCount(); j++) {
			llDot.getChildAt(j).setEnabled(false);
		}
		vpHost.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.e("unlockdev", "onPageScrolled");
				Log.e("unlockdev4", "i:" + position + " " + "i1:" + positionOffsetPixels);
				Log.e("unlockdev4", "进入陷阱" + "onPageScrolled");

			}

			@Override
			public void onPageSelected(int position) {
				Log.e("unlockdev", "position------------------:" + position);
				// Page count is the host count divided by 3, rounded up; e.g. 7 hosts give 3
				// pages.
				int banners = 0;
				if (hosts.size() % 3 == 0) {
					banners = hosts.size() / 3;

				} else {
					banners = hosts.size() / 3 + 1;

				}
				// Scrolling stays on only while another page follows the selected one and there is
				// more than one page; with 3 pages, positions 0 and 1 keep it on and position 2
				// turns it off.
				if ((banners >= position + 2 && hosts.size() > 3)) {
					vpHost.setScrollble(true);

				} else {
					vpHost.setScrollble(false);
					Log.e("unlockdev4", "进入陷阱");
				}
				Log.e("unlockdev4", "llDot.getChildCount()："
						+ llDot.getChildCount());
				for (int j = 0; j < llDot.getChildCount(); j++) {
					llDot.getChildAt(j).setEnabled(false);
				}

				int paddedSize = 1;
				if (hosts.size() % 3 == 0) {
					paddedSize = hosts.size();
				} else if (hosts.size() % 3 == 1) {
					paddedSize = hosts.size() + 2;
				} else if (hosts.size() % 3 == 2) {
					paddedSize = hosts.size() + 1;
				}
				Log.e("unlockdev", "position------------------:" + position);
				Log.e("unlockdev", "strs-----------------------:" + paddedSize);
				// paddedSize / 3 equals the page count, so the dot index is the position within
				// that count; e.g. with 7 hosts, paddedSize is 9, giving 3 dots, and position 2
				// enables dot 2.
				llDot.getChildAt(position % (paddedSize / 3)).setEnabled(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.e("unlockdev", "onPageScrollStateChanged:" + state);

			}
		});

	}

	/**
	 * Shows a modal progress dialog that cannot be cancelled by touch or back; back instead moves
	 * the whole task to the background, and the key is reported as handled.
	 */
	public void showWaitingDialog(String message) {
		waitingDialog = CustomProgressDialog.createDialog(getActivity());
		waitingDialog.setMessage(message);
		waitingDialog.setCancelable(false);
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean haveHandle = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					haveHandle = true;
					getActivity().moveTaskToBack(true);
					break;
				default:
					break;
				}
				return haveHandle;
			}
		});
		waitingDialog.show();
	}

	/**
	 * Nulling the reference after dismissing lets the method be called again without acting on a
	 * closed dialog.
	 */
	public void dismissWaitingDialog() {
		if (waitingDialog != null && waitingDialog.isShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	/**
	 * Maps the application's registration state to the title-bar label: 0 offline, 1 online, 2
	 * logging in. An offline state also starts a login attempt, and any other value shows an empty
	 * label.
	 */
	private void modfiyRegisterState() {
		String state = "";
		int registerState = ((MyApplication) getActivity().getApplication()).getRegisterState();
		switch (registerState) {
		case 0:
			 state = "离线";
			 //离线就自动登录一次
			 updtaState();
			
			break;
		case 1:
			 state = "在线";
			break;
		case 2:
			 state = "正在登录...";
			break;
		default:
			break;
		}
		Log.e("maozedong","state........"+state);
		mTitleBarView.setTitleLeftTxt(state);
	}

	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// The root view consumes every touch that reaches it, as onTouch always returns true.
		view.setOnTouchListener(this);

	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return true;
	}
	/**
	 * Shows the toast again every 300 ms, starting at once, and a second timer cancels both the
	 * toast and the repeating timer after cnt milliseconds.
	 */
	public void showMyToast(final Toast toast, final int cnt) {
		final Timer t = new Timer();
		t.schedule(new TimerTask() {
			public void run() {
				toast.show();
			}
		}, 0, 300);
		new Timer().schedule(new TimerTask() {
			public void run() {
				toast.cancel();
				t.cancel();
			}
		}, cnt);
	}
	/**
	 * Clears the unlock status text 500 ms later on the UI thread, using the shared timer.
	 */
	public void startTime() {

		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						unlockStatus.setText("");
					}
				});

			}
		};
		timer.schedule(task, 500);

	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 unlocks the device in unlockDeviceCode, or warns when no code is set;
			// message 2 clears the notice text.
			if ((1 == msg.what)) {
				Log.e("unlockdev", "unlockDeviceCode:" + unlockDeviceCode);
				if (unlockDeviceCode == null || "".equals(unlockDeviceCode)) {
					Toast.makeText(getActivity(), "未绑定主机或者小门口机！", Toast.LENGTH_SHORT).show();

				} else {
					unlocked(unlockDeviceCode);
				}

			}
			if (2 == msg.what) {
				notice.setText("");
			}

		}
	};

	/**
	 * Posts the stored credentials, with ca set to "0", to get the account's bound communities,
	 * then fills the popup menu. Status 1 loads the addresses, while status 0, a parse exception
	 * or a network failure show a failure item. Any other status leaves the loading item in place.
	 */
	private void getCommunityList(final Menu menu) {
		String username = CloudConfig.getCloudConfig().getString(getActivity(), "key_username");
		String password = CloudConfig.getCloudConfig().getString(getActivity(), "key_password");
		LoginJson loginJson = new LoginJson();
		loginJson.setUserName(username);
		loginJson.setPassword(password);
		loginJson.setCa("0");
		OkHttpSingleton okHttpSingleton =OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();
		StringParser parser = new StringParser();
		OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://server.example:8080/tnserver/user/apps", loginJson.getJson());
		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(parser) {

					@Override
					public void onResponse(JSONObject response) {
						try {
							int bodyStatus = (Integer) response.get("status");
							if (bodyStatus == 0) {
								LoginErrorReponseJson.parse(response);
								menu.clear();
								menu.add("获取失败");
							} else if (bodyStatus == 1) {
								LoginOkReponseJson loginOkReponseJson = LoginOkReponseJson.parse(response);
								spMenuLoad(menu, loginOkReponseJson);
							}
						} catch (Exception e) {
							e.printStackTrace();
							menu.clear();
							menu.add("获取失败");
						}
					}

					@Override
					public void onFailure(IOException e) {
						super.onFailure(e);
						menu.clear();
						menu.add("获取失败");
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("unlockdev", "onResume:...........");
		// Refreshes the registration label every time the fragment becomes visible again.
		modfiyRegisterState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("unlockdev", "onStop:...........");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resets the community lists and pages so that the next onCreateView and initData start
		// from empty lists instead of appending duplicates.
		communityIndex = 0;
		list.clear();
		listsView.clear();
		listName.clear();
		Log.e("unlockdev", "onDestroyView:...........");

		if (myBroadcastReceive != null) {
			getActivity().unregisterReceiver(myBroadcastReceive);
			Log.e("unlockdev", "UnlockFragment--unregisterReceiver");

		}
		// Cancelling stops any pending status-clearing task; a new timer is created with the next
		// view.
		if (timer != null) {
			timer.cancel();
			timer = null;

		}
	}
	/**
	 * 判断服务是否运行
	 * 
	 * @param mContext
	 * @param className
	 *            服务的名称
	 * @return true代表正在运行，否则没有运行
	 */
	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 30 running services are examined, each compared by class name.
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(30);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	/**
	 * Does nothing without a network connection; it starts UDPService if it is not running and
	 * triggers auto-login in both cases.
	 */
	private void updtaState() {
		if (!Util.checkNet(getActivity())) {
			return;
		}
		//判断udp是否已经启动
		boolean serviceRunning = isServiceRunning(getActivity(), UDPService.class.getName());
		if (!serviceRunning) {
			Intent intent = new Intent(getActivity(), UDPService.class);
			getActivity().startService(intent);
			AutoLogin.getAutoLogin(getActivity()).start();
		} else {
			AutoLogin.getAutoLogin(getActivity()).start();
		}
	}
	/**
	 * Handles the three registered actions on behalf of the fragment.
	 */
	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int j = 0;

			if (action.equals("com.lansato.sip.action.register.state")) {
				Log.e("unlockdev", "MyBroadcastReceive改变状态");
				j++;
				modfiyRegisterState();
				Log.e("unlockdev", "jjjjjjj:" + j);
				// Rebuilds the community lists and pager only when hosts are loaded and the
				// progress bar is still visible; the lists are appended to, not cleared first.
				if (hosts != null && hosts.size() > 0
						&& pbUnlockShow.getVisibility() == View.VISIBLE) {
					Set<String> communityNameList = CloudConfig.getCloudConfig().getNames(getActivity().getApplicationContext(),"communityNames");
					Set<String> communityIds = CloudConfig.getCloudConfig().getCommunityId(getActivity().getApplicationContext(), "communityIds");
					Log.e("unlockdev", "communityId2:" + communityIds);
					Log.e("unlockdev", "communityNameList:" + communityNameList);
					Iterator<String> iterator = communityIds.iterator();
					while (iterator.hasNext()) {
						String communityId = iterator.next();
						String communityName = CloudConfig.getCloudConfig().getString(getActivity(), communityId);
						listName.add(communityName);
						list.add(communityId);
					}
					tvCommunitys.setText(listName.get(0));
					if (communityIds.size() > 1 && HostList != null) {
						imgRight.setVisibility(View.VISIBLE);
					} else {
						imgRight.setVisibility(View.GONE);
						Log.e("unlockdev", "imgRight:........");
					}
					initPagerView();
				}
			} else if (action.equals("com.lansato.sip.action.unlock.success")) {

				try {
					// The player is reset and replaced by a new one for the success sound; any
					// exception is printed and the toast and status text are still shown.
					player.reset();
					player = MediaPlayer.create(getActivity(),
							R.raw.unlock_success_zh);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast to = Toast.makeText(getActivity()
						.getApplicationContext(), R.string.unlock_success, Toast.LENGTH_SHORT);
				showMyToast(to, 300);
				Log.e("unlockdev", "U---unlock_success");
				String deviceName = CloudConfig.getCloudConfig().getString(
						context, "unlockDeviceName");
				// Status text is the stored unlock device name plus a success suffix; startTime
				// clears it after 500 ms.
				unlockStatus.setText(deviceName + "-" + "开锁成功");
				startTime();
			} else if (action.equals("com.lansato.sip.action.unlock.failed")) {
				Toast toast = Toast.makeText(getActivity()
						.getApplicationContext(), R.string.unlock_failed, Toast.LENGTH_SHORT);
				showMyToast(toast, 300);
				String deviceName = CloudConfig.getCloudConfig().getString(
						context, "unlockDeviceName");
				// Same as the success path with a failure suffix; here the sound is played after
				// the status text is set.
				unlockStatus.setText(deviceName + "-" + "开锁失败");
				startTime();
				try {
					player.reset();
					player = MediaPlayer.create(getActivity(),
							R.raw.unlockfailed_zh);
					player.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} 
		}

	}
	

}
