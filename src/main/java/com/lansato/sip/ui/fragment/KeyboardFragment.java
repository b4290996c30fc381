/*
 * Dial-pad fragment that places outgoing intercom calls through CmdHelper after the user picks a
 * community from a popup menu. Pressing the call button makes spButton show a popup that
 * getCommunityList fills from the stored community ids. Picking an entry either calls at once,
 * when that community is already logged in, or switches the login to it and lets attemptCall poll
 * until registration completes. attemptCall first asks the server for the user's bound devices and
 * keeps only W_TALK ones. Only then does it send the call command and write a call log through
 * insertLog. The static callNumber and noteName fields carry the last dialed number and name to
 * the broadcast receiver, which opens CallingActivity when a call begins and refreshes the
 * register-state label when registration changes.
 */
package com.lansato.sip.ui.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.MyApplication;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.BindDeviceBean;
import com.lansato.sip.json.GetBindListJson;
import com.lansato.sip.json.GetBindListReponseJson;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.service.UDPService;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.ui.activity.BindDeviceActivity;
import com.lansato.sip.ui.activity.CallingActivity;
import com.lansato.sip.ui.view.DialerView;
import com.lansato.sip.util.CallFormat;
import com.lansato.sip.util.MasterOperationUtils;
import com.lansato.sip.util.Number23Util;
import com.lansato.sip.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class KeyboardFragment extends Fragment
    implements DialerView.OnCallButtonClickListener,
    DialerView.OnLeftFunctionButtonClickListener, View.OnClickListener {

    private static final String FLAG_CALL_NUMBER = "call_number";

    /**
     * 拨号区域
     */
    protected DialerView dialerView;
    /**
     * Last display name of a dialed device, shared through static state with the receiver so the
     * calling screen can show it. Written by spButton's menu handler and again by insertLog.
     */
    private static String noteName;
    /**
     * Last full dialed number, which is the community id followed by the device number. The
     * receiver sends it to CallingActivity as both displayName and deviceCode.
     */
    private static String callNumber;
    private View spView;
    /**
     * Parallel to communityIdList: index i in both lists describes the same community, and popup
     * item ids are these indices.
     */
    private ArrayList<String> communityNameList;
    private ArrayList<String> communityIdList;
    private TextView spTextView;
    private View tv_pop_show;
    String state;

    /**
     * Filled only by spMenuLoad and reset to null when the popup is dismissed.
     */
    private ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressesList;
    /**
     * Label showing the text that modfiyRegisterState derives from the application's register
     * state.
     */
    private TextView stateShow;
    private MyBroadcastReceive myBroadcastReceive;
    private static KeyboardFragment keyboardFragment;

    /**
     * Registers the receiver on the host activity here, so it lives from creation until onDestroy
     * unregisters it. This is wider than the visible lifetime, which is why the receiver checks
     * isResumed and isVisible itself.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册广播
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lansato.sip.action.callBegined");
        intentFilter.addAction("com.lansato.sip.action.register.state");
        getActivity().registerReceiver(myBroadcastReceive, intentFilter);

        // Applies a fixed call-format setup through CallFormat on the application context each
        // time the fragment is created.
        CallFormat.setCallFormat(getActivity().getApplicationContext(), 0, 0, 0, 0,
            0, 2, 2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.page_call, null);
        //隐藏软键盘
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialerView = (DialerView) v.findViewById(R.id.dialer);
        spView = v.findViewById(R.id.spLayout);

        spTextView = (TextView) v.findViewById(R.id.spTextView);
        stateShow = (TextView) v.findViewById(R.id.tv_stateShow);
        dialerView.setOnCallButtonClickListener(this);
        dialerView.setOnLeftFunctionButtonClickListener(this);
        tv_pop_show = dialerView.findViewById(R.id.tv_pop_show);

        // The header shows the community stored under key_communityname; the menu handler rewrites
        // both that key and this label when the user switches community.
        String communityname = CloudConfig.getCloudConfig().getString(getActivity(), "key_communityname");
        spTextView.setText(TextUtils.isEmpty(communityname) ? getResources().getString(R.string.unknown) : communityname);
        spView.setOnClickListener(this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Only the call button reacts. The number and flag come from DialerView, and the popup is
     * anchored on tv_pop_show instead of the pressed view.
     */
    @Override
    public void onClick(View v, String number, int flag) {
        Log.e("tester9", "number:" + number);
        switch (v.getId()) {
            case R.id.call:
                spButton(tv_pop_show, number, flag);
                break;

        }
    }

    /**
     * poupmenu菜单，动态加载
     *
     * @param v
     */
    private void spButton(View v, final String dialNumber, final int flag) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        Menu menu = popupMenu.getMenu();
        menu.add("");

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Guards the placeholder entry shown when no community is stored: with an empty id
                // list nothing can be indexed, so the click is ignored.
                if (communityIdList == null || communityIdList.size() == 0)
                    return false;
                String name = communityNameList.get(item.getItemId());
                spTextView.setText(TextUtils.isEmpty(name) ? getResources().getString(R.string.unknown) : name);
                String noLogin_communityid = communityIdList.get(item.getItemId());
                Log.e("tester", "noLogin_communityid:" + noLogin_communityid);
                Log.e("tester", "number:" + dialNumber);
                String number = "";
                // With flag 1, the dialed number is rebuilt from the stored device number that
                // contains the chosen community id. For example, devNum "12345678ABCDEFGxx" and
                // dialNumber "0000000HIJKLMNOP" give "ABCDEFG" + "HIJKLMNO". devNum and dialNumber
                // each need at least 15 characters, or substring throws. If several devices match,
                // the last one wins.
                if (flag == 1) {
                    Set<String> communityDevNumList = CloudConfig.getCloudConfig().getCommunityDevNums(getContext(), "communityDevNumList");
                    for (String devNum : communityDevNumList) {
                        Log.e("tester", "devNum:" + devNum);
                        if (devNum.contains(noLogin_communityid)) {
                            number = devNum.substring(8, 15) + dialNumber.substring(7, 15);
                        }

                    }
                }
                // Falls back to the raw dialed number when flag is not 1 or no stored device
                // matched.
                if (number.equals("")) {
                    number = dialNumber;
                }
                String deviceName = Number23Util.nameWith23(getContext(), noLogin_communityid + number);
                //****判断账号的注销的状态****
                if (MasterOperationUtils.isLoginCommunity(getContext(), noLogin_communityid)) {

                    KeyboardFragment.attemptCall(getActivity(), noLogin_communityid + number, deviceName, true);
                    KeyboardFragment.noteName = deviceName;
                    KeyboardFragment.callNumber = noLogin_communityid + number;
                } else {


                    Log.e("tester9", "正在注销小区");
                    //当前正在登录，需要主动注销
                    ((MyApplication) getActivity().getApplication()).setRegisterState(0);

                    CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());//退出

                    //**********登陆其他小区*****************
                    CloudConfig.getCloudConfig().putString(getActivity(), "key_communityid", communityIdList.get(item.getItemId()));
                    CloudConfig.getCloudConfig().putString(getActivity(), "key_communityname", communityNameList.get(item.getItemId()));
                    Log.e("tester9", "noLogin_communityid + number:" + (noLogin_communityid + number));
                    String deviceName2 = Number23Util.nameWith23(getContext(), noLogin_communityid + number);

                    AutoLogin.getAutoLogin(getActivity()).start();//重新登陆
                    Log.e("tester9", "deviceName2:" + deviceName2);

                    KeyboardFragment.noteName = deviceName2;
                    KeyboardFragment.callNumber = noLogin_communityid + number;
                    KeyboardFragment.attemptCall(getActivity(), noLogin_communityid + number, deviceName2, false);
                }

                return false;
            }
        });
        // Dropping the server-address list on dismiss stops a later popup from seeing entries from
        // an earlier menu.
        popupMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                bindServerAddressesList = null;
            }
        });
        popupMenu.show();

        getCommunityList(menu);
    }

    /**
     * 显示其他注册小区账号,清除老数据
     *
     * @param menu
     */
    private void getCommunityList(Menu menu) {
        ArrayList<String> communityNameList = new ArrayList<String>();
        ArrayList<String> communityIdList = new ArrayList<String>();
        Set<String> communityIds = CloudConfig.getCloudConfig().getCommunityId(getActivity().getApplicationContext(), "communityIds");

        for (String id : communityIds) {
            String name = CloudConfig.getCloudConfig().getString(getActivity(), id);

            communityNameList.add(name);
            communityIdList.add(id);

        }

        this.communityIdList = communityIdList;
        this.communityNameList = communityNameList;

        spMenuLoad1(menu, communityIdList, communityNameList);
    }

    /**
     * 从本地显示
     *
     * @param menu
     * @param communityIdList
     * @param communityNameList
     */
    private void spMenuLoad1(Menu menu, ArrayList<String> communityIdList, ArrayList<String> communityNameList) {
        menu.clear();
        if (communityIdList.size() == 0) {
            menu.add(R.string.no_bind_other_extension);
        }
        for (int i = 0; i < communityIdList.size(); i++) {
            menu.add(0, i, 0, communityNameList.get(i));
        }
    }

    /**
     * Builds the popup from the bound server addresses in a login response, keeping that list in
     * bindServerAddressesList. Item ids are list indices, with a placeholder when the list is
     * empty.
     */
    private void spMenuLoad(Menu menu, LoginOkReponseJson loginOkReponseJson) {
        menu.clear();
        ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddresses = loginOkReponseJson.getBindServerAddressList();
        this.bindServerAddressesList = bindServerAddresses;
        if (bindServerAddressesList.size() == 0) {
            menu.add(R.string.no_bind_other_extension);
        }
        for (int i = 0; i < bindServerAddresses.size(); i++) {
            LoginOkReponseJson.BindServerAddress bindServerAddress = bindServerAddresses.get(i);
            menu.add(0, i, 0, bindServerAddress.getName());
        }
    }

    /**
     * Resets the application's missed-call counter and removes the notification posted under this
     * fixed id, so returning to the dial pad clears the missed-call alert.
     */
    private void clearNotification() {
        MyApplication app = (MyApplication) getActivity().getApplication();
        app.setMissCallNumber(0);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(17716);
    }

    /**
     * Tells the user no extension is bound. The positive button opens BindDeviceActivity, and the
     * negative button only closes the dialog.
     */
    private static void unbindDialog(final Context context) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setMessage(R.string.no_extension_bind)
            .setPositiveButton(R.string.bind_immediately, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, BindDeviceActivity.class);
                    context.startActivity(intent);
                }
            })
            .setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .create();
        alertDialog.show();
    }


    /**
     * Maps the application's register state to the label text: 0 offline, 1 online, 2 logging in.
     * Any other value leaves the label empty. State 0 also calls updtaState to try logging in
     * again, so every refresh while offline retries the login.
     */
    private void modfiyRegisterState() {
        state = "";
        int registerState = ((MyApplication) getActivity().getApplication()).getRegisterState();
        Log.e("tester9", "registerState--key:" + registerState);
        switch (registerState) {

            case 0:
                state = getResources().getString(R.string.off_line);
                updtaState();
                break;
            case 1:
                state = getResources().getString(R.string.online);
                break;
            case 2:
                state = getResources().getString(R.string.logining);
                break;
        }
        Log.e("maozedong", "state........" + state);
        stateShow.setText(state);
    }


    @Override
    public void onResume() {
        super.onResume();

        clearNotification();

        modfiyRegisterState();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("tester", "keyboardFragment-onDestroy");
        if (myBroadcastReceive != null)
            getActivity().unregisterReceiver(myBroadcastReceive);

    }

    /**
     * 指定呼叫地址
     *
     * @param context
     * @param number
     */
    public static void attemptCall2(final Context context, final String number, final String displayname) {


        if (number == null) {
            Toast.makeText(context, R.string.call_fail, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("tester9", "拨打的号码:" + number);
            Log.e("tester9", "拨打的名称:" + displayname);
            CmdHelper.CALL_CMD(CmdHelper.getInstance(), number);
            insertLog(context, number, displayname);

        }
    }


    /**
     * Places a call only after the server confirms the user has a bound W_TALK device.
     * inLoginCommunity chooses between calling as soon as the answer arrives and waiting for
     * registration in the target community. The number and name are saved under call_deviceCode
     * and call_deviceName before the request is sent.
     */
    public static void attemptCall(final Context context, final String number, final String displayname, final boolean inLoginCommunity) {


        if (number == null) {
            Toast.makeText(context, R.string.call_fail, Toast.LENGTH_SHORT).show();
        } else {
            Log.e("tester9", "拨打的号码:" + number);
            Log.e("tester9", "拨打的名称:" + displayname);
            /**
             * 保存号码
             */
            CloudConfig.getCloudConfig().putString(context, "call_deviceCode", number);
            CloudConfig.getCloudConfig().putString(context, "call_deviceName", displayname);
            final ProgressDialog progressdialog = new ProgressDialog(context);
            progressdialog.setMessage(context.getResources().getString(R.string.calling1));
            // The dialog can be cancelled with Back but not by touching outside it. A cancel
            // before the answer arrives makes the response handler return early, and a cancel
            // during polling stops the timer.
            progressdialog.setCanceledOnTouchOutside(false);
            progressdialog.show();

            final String userName = CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_username");
            final String password = CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_password");

            GetBindListJson getBindListJson = new GetBindListJson();
            getBindListJson.setUserName(userName);
            getBindListJson.setPassword(password);

            String bindurl = "http://server.example" + ":8080/tnserver/user/device";
            OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
            final OkHttpClient client = okHttpSingleton.getClient();
            StringParser stringParser = new StringParser();
            // POSTs the stored username and password as JSON. The response and failure handlers
            // below do all the remaining work.
            OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, bindurl, getBindListJson.getJson());
            client.newCall(okHttpRequest.getRequest()).enqueue(new WRTCallback<JSONObject>(stringParser) {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("tester", "respones:" + response);

                    try {
                        GetBindListReponseJson getBindListReponseJson = GetBindListReponseJson.parse(response);
                        final ArrayList<BindDeviceBean> bindDeviceBeans = getBindListReponseJson.getBindDeviceBeans();
                        // Removes every device whose type is not W_TALK, ignoring case, so only
                        // intercom-capable devices decide whether a call may go ahead.
                        Iterator<BindDeviceBean> iterator = bindDeviceBeans.iterator();
                        while (iterator.hasNext()) {
                            BindDeviceBean bindDeviceBean = iterator.next();
                            if (!bindDeviceBean.getDeviceType().equalsIgnoreCase("W_TALK")) {
                                iterator.remove();
                            }
                        }
                        if (bindDeviceBeans.isEmpty()) {
                            progressdialog.dismiss();
                            unbindDialog(context);
                        } else {

                            if (inLoginCommunity) {
                                progressdialog.dismiss();
                                // Sets the display name from the first kept device's number and
                                // the username, and stores that device number under device_num,
                                // before sending the call command.
                                CmdHelper.SET_DISPLAY_NAME_CMD(CmdHelper.getInstance(), bindDeviceBeans.get(0).getDevNum(), userName);
                                Log.e("tester", "bindDeviceBeans.get(0).getDevNum():" + bindDeviceBeans.get(0).getDevNum());
                                CloudConfig.getCloudConfig().putString(context, "device_num", (bindDeviceBeans.get(0).getDevNum()));
                                CmdHelper.CALL_CMD(CmdHelper.getInstance(), number);

                                insertLog(context, number, displayname);

                            } else {

                                if (!progressdialog.isShowing()) return; // the wait was cancelled before this answer

                                // Polls once a second, with the first check run immediately. The
                                // call goes out only when the register state is 1 and the stored
                                // community id equals the first 8 characters of the number,
                                // meaning the login started by spButton has finished. The number
                                // must have at least 8 characters.
                                final Timer timer = new Timer();
                                // 每秒检查一次，直到目标小区登录成功后再呼叫
                                timer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        MyApplication app = (MyApplication) context.getApplicationContext();
                                        int registerState = app.getRegisterState();
                                        String communityid = CloudConfig.getCloudConfig().getString(context, "key_communityid");
                                        Log.e("tester9", "登录的小区:" + (number.substring(0, 8)));
                                        if ((registerState == 1) && (communityid.equals(number.substring(0, 8)))) {

                                            // Cancelling inside the matching branch makes the call
                                            // go out once, even though the timer would otherwise
                                            // keep firing.
                                            timer.cancel();


                                            progressdialog.dismiss();
                                            Log.e("tester9", "进入呼叫天地");
                                            CmdHelper.SET_DISPLAY_NAME_CMD(CmdHelper.getInstance(), bindDeviceBeans.get(0).getDevNum(), userName);
                                            CmdHelper.CALL_CMD(CmdHelper.getInstance(), number);
                                            insertLog(context, number, displayname);

                                        }
                                    }

                                }, 0, 1000);
                                // Cancelling the wait (Back) also ends the polling.
                                progressdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        timer.cancel();
                                    }
                                });

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("tester", "监视Exception：" + e.toString());
                        Toast.makeText(context, R.string.call_fail, Toast.LENGTH_SHORT).show();

                    }


                }

                @Override
                public void onFailure(IOException e) {
                    super.onFailure(e);
                    progressdialog.dismiss();
                    Log.e("tester", "IOException:" + e);
                    boolean have_network = Util.isNetworkAvailable((Activity) context);
                    if (have_network) {
                        Toast.makeText(context, R.string.call_server_excep, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.nenwork_excep, Toast.LENGTH_SHORT).show();
                    }

                }
            });


        }
    }

    /**
     * Records the outgoing call and updates the static number and name the receiver reads. The
     * entry gets type 2 and the current time in milliseconds as a string. It is stored for the
     * logged-in username only, and nothing is written when no username is saved.
     */
    private static void insertLog(Context context, String number, String displayname) {
        KeyboardFragment.callNumber = number;
        KeyboardFragment.noteName = displayname;
        String userName = CloudConfig.getCloudConfig().getString(context, "key_username");
        com.lansato.sip.sql.CallLog calllog = new com.lansato.sip.sql.CallLog();//保存呼叫日志
        calllog.setUsername(userName);
        calllog.setNumber(number);
        calllog.setDate(String.valueOf(System.currentTimeMillis()));
        calllog.setType(2);
        CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "displayName");
        Log.e("tester9", "deviceName,:" + displayname);

        calllog.setDisplayName(displayname);
        String username = CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_username");
        if (!TextUtils.isEmpty(username)) {
            RecentCallHelper.insertCallLog(context.getApplicationContext().getApplicationContext(), username, calllog);
        }
    }

    /**
     * Looks through at most 30 running services for one whose class name matches exactly. An empty
     * list returns false at once.
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        ActivityManager activityManager =
            (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
            = activityManager.getRunningServices(30);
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
     * 判断网络的状态，如果有网络，执行登录，状态改变(注销---》未注销/登录中)
     */
    private void updtaState() {

        if (Util.checkNet(getActivity())) {
            //执行登录
            boolean isServiceRunning = isServiceRunning(getActivity(), UDPService.class.getName());
            if (!isServiceRunning) {
                getActivity().startService(new Intent(getActivity(), UDPService.class));

                AutoLogin.getAutoLogin(getActivity()).start();
            } else {
                AutoLogin.getAutoLogin(getActivity()).start();
            }

        }

    }

    /**
     * Handles the two actions registered in onCreate. A register-state change always refreshes the
     * label. A call-begun event opens the calling screen only while the fragment is resumed and
     * visible.
     */
    private class MyBroadcastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("com.lansato.sip.action.register.state")) {
                Log.e("tester9", "MyBroadcastReceive改变状态");
                /**
                 * 修改状态
                 */
                modfiyRegisterState();
            } else if (action.equals("com.lansato.sip.action.callBegined") && isResumed() && isVisible()) {

                Log.e("tester9", "主动呼叫界面启动---key");
                // The call id arrives in extra msg1, with 0 used when it is missing, and is passed
                // on to CallingActivity together with the static number and name that the last
                // attemptCall or insertLog stored.
                int callID = intent.getIntExtra("msg1", 0);

                Intent callingIntent = new Intent(getActivity(), CallingActivity.class);
                callingIntent.putExtra("type", CallingActivity.FLAG_TYPE_OUT);
                callingIntent.putExtra("callID", callID);
                //把显示昵称改为号码
                callingIntent.putExtra("displayName", callNumber);
                callingIntent.putExtra("deviceCode", callNumber);
                callingIntent.putExtra("noteName", noteName);
                Log.e("tester9", "callNumber--onReceive:............" + callNumber);
                Log.e("tester9", "callNumber--noteName:............" + noteName);
                startActivity(callingIntent);
            }
        }
    }
}
