/*
 * Lists parking communities, showing each community's name and, when its parking lot is enabled, a
 * free-space count fetched from a server. getView binds the name, tags the count TextView with the
 * community code and calls attemptCount. attemptCount posts that code and fills in the surplus
 * from the reply, while disabled lots show the nothing string instead. The tag ties each
 * asynchronous reply to the row it was made for, since rows are recycled while requests are still
 * in flight.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.http.OkHttpRequest;
import com.lansato.sip.http.OkHttpSingleton;
import com.lansato.sip.http.StringParser;
import com.lansato.sip.http.WRTCallback;
import com.lansato.sip.json.GetParkListReponseJson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgParkAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this initial empty list with its argument, held by reference; a
	 * null argument fails at the size log.
	 */
	private ArrayList<GetParkListReponseJson.ParkList> communitList = new ArrayList<GetParkListReponseJson.ParkList>();

	public MsgParkAdapter(Context context,ArrayList<GetParkListReponseJson.ParkList> communitList) {
		this.context = context;
		this.communitList = communitList;
		Log.e("devlog", "communitList:"+communitList.size());
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return communitList.size();
	}

	@Override
	public Object getItem(int position) {
		return communitList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.e("devlog", "position:"+position);
		// Reads element 0; a row is only bound while the list is not empty.
		Log.e("devlog", "communitList:"+communitList.get(0).getName());
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.msg_park, null);

			viewHolder = new ViewHolder();

			viewHolder.count = (TextView) convertView
					.findViewById(R.id.tv_count);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.content.setText(communitList.get(position).getName());
		viewHolder.count.setTag(communitList.get(position).getCommunityCode());
		// A value of 0 marks a lot with no parking; any other value starts a count request, which
		// is issued again on every bind of the row.
		if(communitList.get(position).getParkinglotEnable() == 0){
			viewHolder.count.setText(R.string.nothing);
		}else{
			// A recycled row shows no count until the reply arrives. The reply is written only
			// while the TextView's tag is still its community.
			viewHolder.count.setText("");
			attemptCount(viewHolder.count,communitList.get(position).getCommunityCode());
		}
		return convertView;
	}

	private void attemptCount(final TextView tvCount, final String communityCode) {
		// The request body is {"communityCode": code}.
		JSONObject jb = new JSONObject();
		try {
			jb.put("communityCode", communityCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		OkHttpSingleton okHttpSingleton = OkHttpSingleton
				.getOkHttpSingleton();
		OkHttpClient okHttpClient = okHttpSingleton.getClient();
		StringParser parser = new StringParser();
		OkHttpRequest okHttpRequest = new OkHttpRequest(OkHttpRequest.POST,
				"http://web.example:8080/tnserver_park/parkinglot/community/surplus",
				jb);

		// enqueue runs the request without blocking getView; the reply arrives later in onResponse
		// or onFailure.
		okHttpClient.newCall(okHttpRequest.getRequest()).enqueue(
				new WRTCallback<JSONObject>(parser) {

					@Override
					public void onResponse(JSONObject response) {
						Log.e("devlog", "JSONObject-park:" + response);
						try {
							// Text is written only on status 1 and while the tag still equals this
							// community, so a row rebound to another community keeps its own text;
							// for example surplus 12 is shown as 12.
							if (response.getInt("status") == 1 && communityCode.equals(tvCount.getTag())) {
								int count = response.getJSONObject("data").getInt(
										"surplus");
								tvCount.setText(count+"");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(IOException e) {
						// On network failure the count stays empty; the error is passed to the
						// base callback and logged.
						super.onFailure(e);
						Log.e("devlog", "IOException:" + e);
					}
				});
	}

	private static class ViewHolder {
		public TextView count;
		public TextView content;
	}

}
