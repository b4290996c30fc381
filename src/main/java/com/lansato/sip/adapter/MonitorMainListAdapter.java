/*
 * Binds a list of name strings to single-text rows, one row per string in list order, reusing
 * recycled rows through a holder kept in each view's tag. The list is held by reference, so it
 * must not be null and changes to it show on the next refresh.
 */
package com.lansato.sip.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lansato.sip.R;

import java.util.ArrayList;

import org.linphone.mediastream.Log;

public class MonitorMainListAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private ArrayList<String> idList;
	private ArrayList<String> nameLists;
	
	public MonitorMainListAdapter(Activity activity, ArrayList<String> nameList) {
		inflater= LayoutInflater.from(activity);
		this.nameLists= nameList;
		Log.e("devlog","nameLists:"+nameLists);
	}
	
	@Override
	public int getCount() {
		return nameLists.size();
	}

	@Override
	public Object getItem(int position) {
		return nameLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		android.util.Log.e("devlog5","position:"+position);
		MonitorMainViewHold monitorMainViewHold;
		// Only new rows are inflated and searched for the TextView; recycled rows take the holder
		// from their tag and just get new text.
		if(null == convertView){
			monitorMainViewHold = new MonitorMainViewHold();
			convertView = inflater.inflate(R.layout.monitor_main_list_item, null);
			monitorMainViewHold.itemTv = (TextView) convertView.findViewById(R.id.monitor_main_item_tv);
			convertView.setTag(monitorMainViewHold);
		}else{
			monitorMainViewHold = (MonitorMainViewHold) convertView.getTag();
		}
		
		monitorMainViewHold.itemTv.setText(nameLists.get(position));
		return convertView;
	}
	public class MonitorMainViewHold{
		TextView itemTv;
	}
}
