package com.lansato.sip.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.R;
import com.lansato.sip.UpdateManager;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.json.LoginOkReponseJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.sql.PushHelper;
import com.lansato.sip.ui.activity.BindDeviceActivity;
import com.lansato.sip.ui.activity.LoginActivity;
import com.lansato.sip.ui.fragment.CallFragment;
import com.lansato.sip.ui.fragment.MoreFragment;
import com.lansato.sip.ui.fragment.MsgFragment;
import com.lansato.sip.ui.fragment.UnlockFragment;

import java.util.ArrayList;

/**
 * Main screen with four tabs at fixed positions: 0 unlock, 1 calling, 2 message, 3 center. The
 * INDEX extra and setReadPoint use these positions.
 */
public class FragmentTabs extends FragmentActivity {
    public static final String INDEX = "index";
    public static final String FLAG_LOGINOUT = "flag_loginout";
    private FragmentTabHost mTabHost;
    private Dialog dialog;
    private MyBroadcastReceive myBroadcastReceive;
    private AlertDialog unbindAlertDialog;
    private AlertDialog rejectAlertDialog;
    private AlertDialog multiBindAlertDialog;

    /**
     * Starts true so that nothing gated on it shows before the first onResume. onResume sets it
     * false and onPause sets it true again.
     */
    private boolean isOnPause = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs);
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setBackgroundColor(Color.WHITE);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);
        mTabHost.addTab(mTabHost.newTabSpec("unlock").setIndicator(getTabItemView(this, R.string.unlock, R.drawable.selector_tab_item_call)),//开锁
                UnlockFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("calling").setIndicator(getTabItemView(this, R.string.calling, R.drawable.selector_tab_item_msg)),//通话
                CallFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("message").setIndicator(getTabItemView(this, R.string.message, R.drawable.selector_tab_item_contacts)),//消息
                MsgFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("center").setIndicator(getTabItemView(this, R.string.center, R.drawable.selector_tab_item_more)),//个人中心
                MoreFragment.class, null);

        // Registered in onCreate and unregistered in onDestroy, so broadcasts still arrive while
        // the activity is paused or stopped.
        myBroadcastReceive = new MyBroadcastReceive();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.lansato.sip.action.pushMsg");
        myIntentFilter.addAction("com.lansato.sip.action.newMsg");
        myIntentFilter.addAction("com.lansato.sip.action.register.state");
        myIntentFilter.addAction("com.lansato.sip.action.login.unbind");
        myIntentFilter.addAction("com.lansato.sip.action.login.bindMulti");
        myIntentFilter.addAction("com.lansato.sip.action.login.reject");
        //注册广播
        registerReceiver(myBroadcastReceive, myIntentFilter);
        //设置Tab默认选中的页
        mTabHost.setCurrentTab(getIntent().getIntExtra(INDEX, 0));
        UpdateManager.getUpdateManager().checkAppUpdate(this, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing INDEX extra selects tab 0, the unlock tab.
        mTabHost.setCurrentTab(intent.getIntExtra(INDEX, 0));
        String action = intent.getAction();
        // Clears the login flag and the proxy server before opening the login screen. finish()
        // keeps back navigation from returning here.
        if (action != null && action.equals(FLAG_LOGINOUT)) {
            CloudConfig.getCloudConfig().putBoolean(getApplicationContext(), "key_logined", false);
            CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
            Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(loginintent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("tracer5", "onStart()");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("tracer5", " onRestart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("tracer5", " onResume()");
        isOnPause = false;
        new updateUI().execute(null, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("tracer5", "onStop()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("tracer5", " onPause()");
        isOnPause = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("tracer5", "onDestroy()");
        //注销广播
        if (myBroadcastReceive != null) {
            unregisterReceiver(myBroadcastReceive);
            Log.e("tracer", "fragmentTabs--unregisterReceiver");
        }
    }


    private View getTabItemView(Context context, int textId, int imgId) {
        View view = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        ImageView imgView = (ImageView)view.findViewById(R.id.imageview);
        imgView.setImageResource(imgId);
        TextView textView = (TextView)view.findViewById(R.id.textview);
        textView.setText(textId);
        return view;
    }

    public void setReadPoint(int index, boolean isShow) {
        // index must be a valid tab position, 0 to 3. INVISIBLE hides the dot but keeps its
        // layout space.
        ImageView imageView = (ImageView)mTabHost.getTabWidget().getChildAt(index).findViewById(R.id.red_point);
        if (isShow) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    private class MyBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.lansato.sip.action.pushMsg") || action.equals("com.lansato.sip.action.newMsg")) {
                // The unread counts are read off the main thread. The badge is updated in
                // onPostExecute.
                new updateUI().execute(null, null);
            } else if (action.equals("com.lansato.sip.action.register.state")) {
                // 注册状态变化时不做处理
            } else if (action.equals("com.lansato.sip.action.login.unbind")) {
                // Shown only while the activity is resumed and no unbind dialog is already
                // showing. A broadcast that arrives while paused is dropped, not queued.
                if ((unbindAlertDialog == null || !unbindAlertDialog.isShowing()) && !isOnPause) {
                    unbindDialog();
                }
            } else if (action.equals("com.lansato.sip.action.login.bindMulti")) {

                if (multiBindAlertDialog == null || !multiBindAlertDialog.isShowing()) {
                    // The extra is cast unchecked to an ArrayList of BindServerAddress.
                    ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressList = (ArrayList<LoginOkReponseJson.BindServerAddress>)intent.getSerializableExtra("bindServerAddressList");
                    multiBindDialog(bindServerAddressList);
                }
            } else if (action.equals("com.lansato.sip.action.login.reject")) {
                if (rejectAlertDialog == null || !rejectAlertDialog.isShowing()) {
                    rejectDialog();
                }
            }
        }
    }

    class updateUI extends AsyncTask {
        @Override
        protected Object doInBackground(Object... arg0) {
            Boolean showBadge = false;
            String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
            if (username != null) {
                int[] pushCounts = PushHelper.requestPushMsgNumber(FragmentTabs.this.getApplicationContext(), username);
                int[] imCounts = IMHelper.requestIMMsgNumber(FragmentTabs.this.getApplicationContext(), username);
                // Element 1 of each count array is compared with zero. If either one is nonzero,
                // the badge shows. With no stored username the result is false, so the badge is
                // hidden.
                showBadge = (pushCounts[1] == 0 && imCounts[1] == 0) ? false : true;
            }
            return showBadge;
        }

        @Override
        protected void onPostExecute(Object result) {
            Boolean isShow = (Boolean)result;
            // The message badge is drawn on tab position 2, the message tab.
            setReadPoint(2, isShow);
        }

    }

    private void unbindDialog() {

        // Not cancelable, and touching outside does not dismiss it. The user must either bind a
        // device or cancel, which logs out.
        unbindAlertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.hint).setMessage(R.string.no_extension_bound_need_login)
                .setPositiveButton(R.string.bind_immediately, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), BindDeviceActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same logout steps as the FLAG_LOGINOUT path in onNewIntent.
                        CloudConfig.getCloudConfig().putBoolean(getApplicationContext(), "key_logined", false);
                        CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
                        Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(loginintent);
                        FragmentTabs.this.finish();
                    }
                }).create();

        unbindAlertDialog.setCanceledOnTouchOutside(false);
        unbindAlertDialog.show();
    }

    private void multiBindDialog(final ArrayList<LoginOkReponseJson.BindServerAddress> bindServerAddressList) {
        // items keeps the list order, so the click index `which` maps straight back into
        // bindServerAddressList. Status 2 adds the paused-service label to the name.
        String[] items = new String[bindServerAddressList.size()];
        for (int i = 0; i < bindServerAddressList.size(); i++) {
            LoginOkReponseJson.BindServerAddress address = bindServerAddressList.get(i);
            if (address.getStatus() == 2) {
                items[i] = getString(R.string.pouse_service) + address.getName();
            } else {
                items[i] = address.getName();
            }
        }
        multiBindAlertDialog = new AlertDialog.Builder(this).setTitle(R.string.select_cell_login).setCancelable(false).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
                LoginOkReponseJson.BindServerAddress address = bindServerAddressList.get(which);
                AutoLogin.getAutoLogin(getApplicationContext()).chooseCommunityID(address.getId());
            }
        }).create();
        multiBindAlertDialog.setCanceledOnTouchOutside(false);
        multiBindAlertDialog.show();

    }

    private void rejectDialog() {

        // Its only button opens the bind screen, and the dialog cannot be dismissed any other way.
        rejectAlertDialog = new AlertDialog.Builder(this).setCancelable(false).setTitle(R.string.hint).setMessage(R.string.current_cell_paused_service)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getApplicationContext(), BindDeviceActivity.class);
                        startActivity(intent);
                    }
                }).create();
        rejectAlertDialog.setCanceledOnTouchOutside(false);
        rejectAlertDialog.show();
    }

}
