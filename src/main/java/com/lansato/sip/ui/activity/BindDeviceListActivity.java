/*
 * Lists the W_TALK devices bound to the stored account and lets the user unbind one. Both server
 * calls go through the shared OkHttp client and read the stored username and password from
 * CloudConfig. attemptUpdate runs on create, on swipe, and after BindDeviceActivity returns
 * RESULT_OK. It refills items, which the inner adapter reads directly, and caches community ids
 * and names derived from each device number and name. Unbinding passes through onItemClick,
 * showDialog, a second confirmation and attemptUnbind, which removes the item or sends the user to
 * LoginActivity.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.R;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.BindDeviceBean;
import com.lansato.sip.json.GetBindListJson;
import com.lansato.sip.json.GetBindListReponseJson;
import com.lansato.sip.json.UnBindReponseJson;
import com.lansato.sip.json.UnbindJson;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.view.TitleBarView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Holds the items list shared by the adapter, the click handler and both response callbacks; items
 * must only be replaced through clear or remove so the adapter keeps the same list.
 */
public class BindDeviceListActivity extends Activity implements AdapterView.OnItemClickListener
{
    /**
     * Created once in onCreate and reused for every unbind request, so attemptUnbind can show it
     * and its callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
    private TitleBarView mTitleBarView;
    private ListView listView;
    private TextView emptyHit;
    private BindDeviceAdapter adapter;
    /**
     * Holds only W_TALK devices, in server order; its indices are list positions minus the header.
     */
    private ArrayList<BindDeviceItem> items;

    private SwipeRefreshLayout swipeRefreshLayout;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device_list);

        listView = (ListView) findViewById(R.id.listView1);
        emptyHit = (TextView) findViewById(R.id.emptyHit);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mTitleBarView.setTitleText(R.string.bind);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mTitleBarView.setBtnRightOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getApplicationContext(), BindDeviceActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // The header takes list position 0, which is why onItemClick subtracts one before indexing
        // items.
        View headView = getLayoutInflater().inflate(R.layout.item_bind_device_list_header, null);
        listView.addHeaderView(headView);

        items = new ArrayList<>();
        adapter = new BindDeviceAdapter(this);
        listView.setAdapter(adapter);
        // The empty view stays visible while items is empty, so its text doubles as the loading,
        // no-device and error message set by the callbacks.
        listView.setEmptyView(emptyHit);
        listView.setOnItemClickListener(this);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright,
                R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                attemptUpdate();
            }
        });

        // Must exist before attemptUpdate, because unbind callbacks dismiss this same dialog.
        progressDialog = new ProgressDialog(BindDeviceListActivity.this);
        // Initial load; it also switches the refresh spinner on, not only a swipe.
        attemptUpdate();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any RESULT_OK returned to this activity triggers a
        // refresh.
        if (resultCode == Activity.RESULT_OK)
        {
            attemptUpdate();
        }
    }

    /**
     * Starts the unbind flow with a plain confirmation, then showDialog asks for the login
     * password. Example: with two devices, tapping list position 2 selects items.get(1).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position 0 is the list header
        if (position != 0)
        {
            position = position - 1;
            // Captured as final so the dialog callbacks act on this exact object even if items is
            // refilled meanwhile.
            final BindDeviceItem item = items.get(position);
            Log.e("BindDeviceList", "position：" + position);
            LayoutInflater inflater = LayoutInflater.from(BindDeviceListActivity.this);
            View view_one = inflater.inflate(R.layout.editview_only_one, null);
            EditText edtPassWord = (EditText) view_one.findViewById(R.id.editText1);
            edtPassWord.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            new AlertDialog.Builder(this)
                    .setTitle(R.string.is_remove_band)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            showDialog(item);
                        }
                    }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }).create().show();
        }
    }

    /**
     * Shows a password dialog and compares the entry with the stored key_password. A mismatch
     * shows a toast and closes the dialog; a match opens a final confirmation whose positive
     * button calls attemptUnbind.
     */
    private void showDialog(final BindDeviceItem item)
    {
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.dialog_device_unbind_edt, null);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BindDeviceListActivity.this).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String password = CloudConfig.getCloudConfig().getString(BindDeviceListActivity.this, "key_password");
                EditText edtPassword = (EditText) view.findViewById(R.id.edt_password);
                String enteredPassword = edtPassword.getText().toString();
                Log.e("BindDeviceList", "password checked");
                Log.e("BindDeviceList", "password checked");

                // Exact, case-sensitive match against the password saved in CloudConfig; no server
                // round trip happens here.
                if (!password.equals(enteredPassword))
                {
                    Toast.makeText(BindDeviceListActivity.this, R.string.password_incorrect, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else
                {
                    new AlertDialog.Builder(BindDeviceListActivity.this).setTitle(R.string.is_remove_band1)
                            .setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // The device password sent in the unbind request is the empty
                                    // string; the login credentials are added inside
                                    // attemptUnbind.
                                    String password = "";
                                    attemptUnbind(item, password);
                                }
                            })
                            .setNegativeButton(R.string.cancle, new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {

                                }
                            }).create().show();
                }
            }
        });
        alertDialog.setTitle(R.string.enter_login_password_confirm_delete);
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setView(view);
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.show();
    }

    /**
     * Clears the proxy server setting and restarts auto-login, but only when devnum begins with
     * the stored community id. Example: id 12345678 matches device 12345678001.
     */
    private void reLogin(String devnum)
    {
        String communityID = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_communityid");
        if (devnum.startsWith(communityID))
        {
            CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
            AutoLogin.getAutoLogin(getApplicationContext()).start();
        }
    }

    /**
     * Posts the stored credentials to fetch the bound-device list asynchronously. The callback
     * rebuilds items and the cached community data, then refreshes the adapter.
     */
    private void attemptUpdate()
    {
        swipeRefreshLayout.setRefreshing(true);
        String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        String password = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_password");
        // Shown through the empty view until the response replaces it.
        emptyHit.setText(R.string.load_view);

        GetBindListJson getBindListJson = new GetBindListJson();
        getBindListJson.setUserName(username);
        getBindListJson.setPassword(password);

        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        OkHttpRequest request = new OkHttpRequest(OkHttpRequest.POST, "http://web.server.example:8080/tnserver/user/device", getBindListJson.getJson());
        client.newCall(request.getRequest()).enqueue(new WRTCallback<JSONObject>(parser)
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.e("BindDeviceList", "response_list:" + response);
                // Stops the spinner before parsing, so it also stops when parsing throws.
                swipeRefreshLayout.setRefreshing(false);
                try
                {
                    GetBindListReponseJson getBindListReponseJson = GetBindListReponseJson.parse(response);
                    ArrayList<BindDeviceBean> bindDeviceBeans = getBindListReponseJson.getBindDeviceBeans();
                    // Saved from the unfiltered server list, so this devNum may belong to a
                    // non-W_TALK device.
                    if (!bindDeviceBeans.isEmpty())
                    {
                        CloudConfig.getCloudConfig().putString(BindDeviceListActivity.this, "bindDeviceFirst", bindDeviceBeans.get(0).getDevNum());
                    }
                    // Cleared only after a response arrives; on failure the previous list stays on
                    // screen.
                    items.clear();

                    for (BindDeviceBean bindDeviceBean : bindDeviceBeans)
                    {
                        // Case-insensitive, so "w_talk" also passes; every other device type is
                        // left out of the list.
                        if (bindDeviceBean.getDeviceType().equalsIgnoreCase("W_TALK"))
                        {
                            BindDeviceItem item = new BindDeviceItem();
                            item.deviceName = bindDeviceBean.getDeviceName();
                            // The device code becomes talkId, which the adapter shows as the
                            // second line and attemptUnbind sends as the device to unbind.
                            item.talkId = bindDeviceBean.getDeviceCode();
                            item.deviceType = bindDeviceBean.getDeviceType();
                            item.devNum = bindDeviceBean.getDevNum();
                            items.add(item);
                        }
                    }
                    if (items.isEmpty())
                    {
                        emptyHit.setText(R.string.no_device_bind);
                    } else
                    {
                        // TreeSets drop duplicates and sort, so several devices in one community
                        // give one entry each.
                        Set<String> communityIdList = new TreeSet<String>();
                        Set<String> communityNameList = new TreeSet<String>();
                        for (int i = 0; i < items.size(); i++)
                        {
                            // Caches the name prefix under the first eight characters of devNum.
                            // Example: devNum 12345678001 and name Garden-Gate1 store key 12345678
                            // with value Garden. A devNum shorter than eight characters, or a name
                            // without "-", throws, and the catch below shows the error text.
                            CloudConfig.getCloudConfig().putString(BindDeviceListActivity.this, items.get(i).devNum.substring(0, 8), items.get(i).deviceName.substring(0, items.get(i).deviceName.indexOf("-")));
                            communityIdList.add(items.get(i).devNum.substring(0, 8));
                            String nameString = items.get(i).deviceName;
                            int index = nameString.indexOf("-");
                            communityNameList.add(nameString.substring(0, index));
                            Log.e("BindDeviceList", "--deviceName--:" + nameString.substring(0, index));
                        }

                        // Overwrites the stored sets each time with the communities of the current
                        // list only.
                        CloudConfig.getCloudConfig().putNames(BindDeviceListActivity.this, "communityNames", communityNameList);
                        CloudConfig.getCloudConfig().putCommunityId(BindDeviceListActivity.this, "communityIds", communityIdList);
                    }
                    adapter.notifyDataSetChanged();

                } catch (Exception e)
                {
                    e.printStackTrace();
                    emptyHit.setText(R.string.list_of_devices_cannot_obtained);
                }
            }

            @Override
            public void onFailure(IOException exception)
            {
                // Calls the base handler first, then resets the spinner and shows the error text.
                super.onFailure(exception);
                swipeRefreshLayout.setRefreshing(false);
                emptyHit.setText(R.string.list_of_devices_cannot_obtained);
            }
        });
    }

    /**
     * Sends a DELETE carrying the device code, the given device password and the stored login
     * credentials. On status 1 it removes the item and updates the cached community data. If the
     * device is in the current community, or none remain, it logs the user out and opens
     * LoginActivity.
     */
    private void attemptUnbind(final BindDeviceItem item, String password)
    {
        String talkid = item.talkId;
        String username = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
        String userPassword = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_password");


        progressDialog.setMessage(getResources().getString(R.string.unbundling));
        // Tapping outside cannot dismiss the dialog, so it stays up until a callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        UnbindJson unbindJson = new UnbindJson();
        unbindJson.setDeviceCode(talkid);
        unbindJson.setDevicePassword(password);
        unbindJson.setUserName(username);
        unbindJson.setPassword(userPassword);

        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient client = okHttpSingleton.getClient();
        StringParser parser = new StringParser();

        OkHttpRequest request = new OkHttpRequest(OkHttpRequest.DELETE, "http://web.server.example:8080/tnserver/device", unbindJson.getJson(), "unbind");
        client.newCall(request.getRequestDel()).enqueue(new WRTCallback<JSONObject>(parser)
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.e("BindDeviceList", "respoense:" + response);

                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }

                try
                {
                    UnBindReponseJson unBindReponseJson = UnBindReponseJson.parse(response);

                    // Only status 1 counts as success; any other status shows the failure toast
                    // and leaves the list unchanged.
                    if (unBindReponseJson.getStatus() == 1)
                    {
                        Toast.makeText(getApplicationContext(), R.string.unbund_success, Toast.LENGTH_SHORT).show();

                        String communityid = CloudConfig.getCloudConfig().getString(BindDeviceListActivity.this, "key_communityid");
                        Log.e("BindDeviceList", "communityid::" + communityid);
                        Log.e("BindDeviceList", "item.devNum::" + item.devNum);
                        // Uses contains, not startsWith, so the stored community id matching
                        // anywhere in devNum counts as the current community.
                        if (item.devNum.contains(communityid))
                        {
                            // Marks the user as logged out, clears the proxy server and opens the
                            // login screen.
                            CloudConfig.getCloudConfig().putBoolean(BindDeviceListActivity.this, "key_logined", false);
                            CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
                            Intent intent = new Intent(BindDeviceListActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // finish() does not return from this method, so the removal and list
                            // update below still run.
                            finish();
                        }

                        // BindDeviceItem does not override equals, so this removes only the same
                        // object captured at click time. If a refresh has rebuilt items since,
                        // nothing is removed.
                        items.remove(item);

                        for (int i = 0; i < items.size(); i++)
                        {
                            Log.e("BindDeviceList", "deviceName:" + items.get(i).deviceName);
                            Log.e("BindDeviceList", "talkId:" + items.get(i).talkId);
                            Log.e("BindDeviceList", "devNum:" + items.get(i).devNum);
                        }

                        // Unbinding the last device logs the user out exactly as the
                        // current-community case does.
                        if (items.size() == 0)
                        {
                            emptyHit.setText(R.string.no_device_bind);
                            CloudConfig.getCloudConfig().putBoolean(BindDeviceListActivity.this, "key_logined", false);
                            CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
                            Intent intent = new Intent(BindDeviceListActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        } else
                        {
                            // Rebuilds the cached community id and name sets from the remaining
                            // items, with the same eight-character and "-" rules as attemptUpdate.
                            Set<String> communityIdList = new TreeSet<String>();
                            Set<String> communityNameList = new TreeSet<String>();
                            for (int i = 0; i < items.size(); i++)
                            {
                                communityIdList.add(items.get(i).devNum.substring(0, 8));
                                String nameString = items.get(i).deviceName;
                                int index = nameString.indexOf("-");
                                communityNameList.add(nameString.substring(0, index));
                                Log.e("BindDeviceList", "--deviceName--:" + nameString.substring(0, index));
                            }

                            CloudConfig.getCloudConfig().putNames(BindDeviceListActivity.this, "communityNames", communityNameList);
                            CloudConfig.getCloudConfig().putCommunityId(BindDeviceListActivity.this, "communityIds", communityIdList);
                        }
                        adapter.notifyDataSetChanged();

                    } else
                    {
                        Toast.makeText(getApplicationContext(), R.string.unbund_fail, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                    Log.e("BindDeviceList", "Exception:" + e.toString());
                    Toast.makeText(getApplicationContext(), R.string.unbund_data_excep, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(IOException exception)
            {
                // Network or IO failure: the progress dialog is dismissed and a server-error toast
                // is shown.
                super.onFailure(exception);
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                }
                if (exception != null)
                {
                    Log.e("BindDeviceList", "IOException:" + exception.toString());
                }
                Toast.makeText(getApplicationContext(), R.string.unbund_fail_server_excep, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One row of the list, filled from a BindDeviceBean in attemptUpdate. devNum's first eight
     * characters serve as the community id.
     */
    class BindDeviceItem
    {
        public String deviceName;
        public String talkId;
        public String deviceType;
        public String devNum;
    }

    /**
     * Reads the activity's items directly, so each change to that list must be followed by
     * notifyDataSetChanged. Positions here exclude the header, because ListView wraps this adapter
     * when a header is added.
     */
    class BindDeviceAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;

        public BindDeviceAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids are not stable across refreshes or removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // Inflates and caches the two text views only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_bind_device_list, null);
                holder.nameTextView = (TextView) convertView.findViewById(R.id.name);
                holder.describeTextView = (TextView) convertView.findViewById(R.id.content);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            BindDeviceItem item = items.get(position);
            holder.nameTextView.setText(item.deviceName);
            holder.describeTextView.setText(item.talkId);

            return convertView;
        }

        class ViewHolder
        {
            public TextView nameTextView;
            public TextView describeTextView;
        }

    }
}
