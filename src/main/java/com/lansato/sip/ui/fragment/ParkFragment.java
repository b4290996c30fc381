/*
 * Loads parking information for the user's communities and lists it. The community ids are read
 * from the stored configuration and turned into a JSON array of objects with a "communityCode"
 * field. A progress dialog is shown, and the array is POSTed asynchronously through the shared
 * OkHttp client. On a response, the body is parsed into GetParkListReponseJson, and the ListView
 * is filled only when the status is 1. On failure, a toast is chosen based on network
 * availability. The dialog field is shared by showDialog and dimissDialog.
 */
package com.lansato.sip.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.MsgParkAdapter;
import com.lansato.sip.adapter.item.ChatType;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetParkListReponseJson;
import com.lansato.sip.ui.view.ProgressView;
import com.lansato.sip.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkFragment extends Fragment {
	private ListView listView;
	private MsgParkAdapter msgParkAdapter;
	private Dialog dialog;
    private ArrayList<ChatType> items = new ArrayList<ChatType>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_park, null);
		listView = (ListView) rootView.findViewById(R.id.listView1);

		// The request runs each time the view is created, for example every time MsgFragment
		// switches to this tab.
		attemptUpdate();

		return rootView;
	}

	private void attemptUpdate() {

		Set<String> communityIdSets= CloudConfig.getCloudConfig().getCommunityId(getActivity().getApplicationContext(),"communityIds");

		// 每个小区编号作为一个对象放入请求数组
		JSONArray ja=new JSONArray();
		// For stored codes A and B the body becomes [{"communityCode":"A"},{"communityCode":"B"}].
		// An empty set still sends [].
		for (String communityCode : communityIdSets) {
		try {
			JSONObject jo1 = new JSONObject();
			jo1.put("communityCode",communityCode);
			ja.put(jo1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

		Log.e("ParkFragment","JSONArray:"+ja);

		// The dialog is shown before the call is enqueued, and both callbacks dismiss it.
		showDialog(getResources().getString(R.string.load_view));
		OkHttpSingleton okHttpSingleton= OkHttpSingleton.getOkHttpSingleton();
		OkHttpClient okHttpClient=okHttpSingleton.getClient();
		StringParser parser = new StringParser();
		// 构造请求
		OkHttpRequest okHttpRequest= new OkHttpRequest(OkHttpRequest.POST, "http://api.example:8080/tnserver_park/parkinglot/community/list", ja);
		okHttpClient.newCall(okHttpRequest.getRequest1()).enqueue(new WRTCallback<JSONObject>(parser) {
			@Override
			public void onResponse(final JSONObject response) {
				// Dismissed before parsing, so the dialog closes whatever the parse result is.
				dimissDialog();
				Log.e("ParkFragment","JSONObject-park:"+response);
				try {

                   GetParkListReponseJson getParkListReponseJson=GetParkListReponseJson.parse(response);

					// Only status 1 fills the list. Any other status leaves the ListView unchanged
					// and shows no message.
					if (getParkListReponseJson.getStatus() == 1) {

                    ArrayList<GetParkListReponseJson.ParkList> communitList= getParkListReponseJson.getCommunityList();

						Log.e("ParkFragment","communitList.size:"+communitList.size());

					    // The adapter is rebuilt from the parsed list on each successful response.
					    MsgParkAdapter msgParkAdapter = new MsgParkAdapter(getContext(), communitList);
					    listView.setAdapter(msgParkAdapter);
				}

				} catch (Exception e) {
					// Dismissing again is harmless because dimissDialog returns early when the
					// dialog is not showing.
					dimissDialog();
					Log.e("ParkFragment","Exception:"+e);
					e.printStackTrace();
				}

			}
@Override
public void onFailure(IOException e) {
	super.onFailure(e);
	Log.e("ParkFragment","IOException:"+e);
	dimissDialog();
	// Once the tab has been left there is no screen to tell.
	if (getActivity() == null) {
		return;
	}
	// With the network up, a failure is reported as a server problem; otherwise it is reported as
	// a network problem.
	boolean netstatus = Util.isNetworkAvailable(getActivity());
	if(netstatus){
		Toast.makeText(getActivity(), R.string.server_exception, Toast.LENGTH_SHORT).show();
	}else{
		Toast.makeText(getActivity(), R.string.nenwork_excep, Toast.LENGTH_SHORT).show();
	}

}

		});

	}

	private void showDialog(String msg) {

		ProgressView progressView = new ProgressView(getActivity());
		progressView.setText(msg);
		// The dialog is cancelable, so Back closes it while the HTTP call keeps running.
		dialog = new Dialog(getActivity(), R.style.Activity2Dialog);
		// 加载view
		dialog.setContentView(progressView);
		dialog.setCancelable(true);
		// 显示dialog
		dialog.show();

	}

	/**
	 * The null check covers a call made before showDialog, and the isShowing check makes a
	 * repeated call do nothing.
	 */
	private void dimissDialog() {
		Log.e("ParkFragment","dimissDialog::::::::::::");
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
