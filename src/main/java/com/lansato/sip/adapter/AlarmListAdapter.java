/*
 * Binds each alarm to the platform's two-line list row with no view holder, so getView looks both
 * text views up again each time. The list is shared by reference, so the owner calls
 * notifyDataSetChanged after changing it.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansato.sip.json.GetAlarmListReponseJson;

import java.util.ArrayList;

/**
 * One row per alarm from the server: its type over its time. Keeps the list it is given; its owner
 * refills that list in place.
 */
public class AlarmListAdapter extends BaseAdapter {

	private ArrayList<GetAlarmListReponseJson.Alarm> items;
	private LayoutInflater inflater;

	public AlarmListAdapter(Context context, ArrayList<GetAlarmListReponseJson.Alarm> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when the owner reorders or refills the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a fresh row is inflated; a recycled row is just rebound. The stock
			// simple_list_item_2 layout supplies the text1 and text2 views.
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		GetAlarmListReponseJson.Alarm alarm = items.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(alarm.getAlarmType());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(alarm.getAlarmTime());
		return convertView;
	}
}
