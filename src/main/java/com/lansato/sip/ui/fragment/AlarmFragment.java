/*
 * Builds a screen listing alarm entries, plus a routine that loads those entries from a server
 * over HTTP. One ArrayList is shared with AlarmListAdapter, and the TextView emptyHit serves as
 * the ListView's empty view. attemptUpdate sends the stored account credentials in a POST and
 * refills that list in place. It also reuses emptyHit's text as a status line for loading, failure
 * and "nothing new". The SwipeRefreshLayout spinner is turned on before the request and off in
 * both the response and failure callbacks.
 */
package com.lansato.sip.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.AlarmListAdapter;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetAlarmListJson;
import com.lansato.sip.json.GetAlarmListReponseJson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class AlarmFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private AlarmListAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only ever changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<GetAlarmListReponseJson.Alarm> items;
    private ListView listView;
    /**
     * Doubles as the empty view and a status label; attemptUpdate keeps rewriting its text, which
     * the user sees only while the list has no rows.
     */
    private TextView emptyHit;
    private TextView clear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_alarm, null);

        listView = (ListView) rootView.findViewById(R.id.listView1);
        emptyHit = (TextView) rootView.findViewById(R.id.emptyHit);
        clear = (TextView) rootView.findViewById(R.id.clear);

        inflater.inflate(R.layout.item_bind_device_list_header, null);
        items = new ArrayList<>();
        adapter = new AlarmListAdapter(getActivity(), items);

        listView.setAdapter(adapter);
        // The ListView shows emptyHit instead of rows whenever the adapter reports zero items.
        listView.setEmptyView(emptyHit);

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        // Set the color scheme of the SwipeRefreshLayout by providing 4 color resource ids
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);
        // Set a listener to be invoked when a swipe to refresh gesture is detected.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });

        CloudConfig.getCloudConfig().getBooleanDefaultTrue(getActivity(), "alarmLog");
        // Initial empty-view text; attemptUpdate replaces it with the loading string as soon as it
        // runs.
        emptyHit.setText(R.string.temporarily_closed);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("devlog2", "看你有没有见过");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("devlog2", "看你有没有见过onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Fetches the alarm list from the server and refreshes the list view.
    private void attemptUpdate() {
        // Show the progress indicator
        swipeRefreshLayout.setRefreshing(true);

        // Credentials come from CloudConfig under these keys and go into the request body as they
        // are.
        String username = CloudConfig.getCloudConfig().getString(getActivity(), "key_username");
        String password = CloudConfig.getCloudConfig().getString(getActivity(), "key_password");

        emptyHit.setText(R.string.load_view);

        GetAlarmListJson getAlarmListJson = new GetAlarmListJson();
        getAlarmListJson.setUserName(username);
        getAlarmListJson.setPassword(password);
        // Asks for at most 20 alarms, with alarm ID 0 as the starting point.
        getAlarmListJson.setNumber(20);
        getAlarmListJson.setAlarmID(0);
        OkHttpSingleton okHttpSingleton = OkHttpSingleton.getOkHttpSingleton();
        OkHttpClient okHttpClient = okHttpSingleton.getClient();
        StringParser parser = new StringParser();
        OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST, "http://alarm-server.example:8080/homeServer/alarm", getAlarmListJson.getJson());

        Call call = okHttpClient.newCall(okHttpRequest.getRequest());

        // The callback is built around the StringParser and receives the reply as a JSONObject, or
        // an IOException in onFailure.
        okhttp3.Callback callback = new WRTCallback<JSONObject>(parser) {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    Log.e("devlog", "response:"+response);
                    // Stopped before parsing, so the spinner still ends if anything below throws.
                    swipeRefreshLayout.setRefreshing(false);
                    GetAlarmListReponseJson getAlarmListReponseJson = GetAlarmListReponseJson.parse(response);
                    // Only status 1 counts as success; then the list is replaced wholesale and the
                    // alarmLog flag is set. On any other status the old rows stay.
                    if(getAlarmListReponseJson.getStatus() == 1){
                        ArrayList<GetAlarmListReponseJson.Alarm> alarms = getAlarmListReponseJson.getAlarms();
                        items.clear();
                        items.addAll(alarms);
                        CloudConfig.getCloudConfig().putBoolean(getActivity(), "alarmLog", true);
                    }else{
                        emptyHit.setText(R.string.unable_to_obtain_new_security_information);
                    }

                    // Checked after both branches, so it can overwrite the failure text set above.
                    // Example: status 0 with no rows loaded earlier ends with the "no new" text
                    // plus a toast, while status 0 with rows already shown keeps those rows and
                    // the failure text.
                    if(items.isEmpty()){
                        emptyHit.setText(R.string.no_new_security_information);
                        Toast.makeText(getActivity(), R.string.no_new_security_information, Toast.LENGTH_SHORT).show();
                    }

                    // Needed after the in-place change, or the ListView keeps drawing the old
                    // rows.
                    adapter.notifyDataSetChanged();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                super.onFailure(e);
                swipeRefreshLayout.setRefreshing(false);
                emptyHit.setText(R.string.unable_to_obtain_security_information);
            }
        };

        // Asynchronous; attemptUpdate returns before any reply, and the results arrive only
        // through the callback above.
        call.enqueue(callback);
    }
}
