/*
 * Builds the rows of an operation popup whose content depends only on the list's size and each
 * row's position, never on the TypeSelect items themselves. With four entries the rows are
 * monitor, ladder up, ladder down and share to WeChat; with two they are monitor and share to
 * WeChat. getView inflates a row once, caches its icon and label in a ViewHolder tag, and then
 * sets both from fixed drawables and strings.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.bean.TypeSelect;

import java.util.ArrayList;

public class TypeSelectPopuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TypeSelect> typeSelectList;
	private LayoutInflater inflater;
	
	
	public TypeSelectPopuAdapter(Context context, ArrayList<TypeSelect> typeSelectList) {
		this.context =context;
		this.typeSelectList =typeSelectList;
		inflater =LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return typeSelectList.size();
	}

	@Override
	public Object getItem(int position) {
		return typeSelectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		// Rows are recycled by the list, and the holder tag saves repeating the findViewById
		// lookups on each bind.
		if (convertView ==null) {
			holder =new ViewHolder();
			convertView =inflater.inflate(R.layout.item_operation_popu, null);
			holder.img_left =(ImageView) convertView.findViewById(R.id.img_pop_left);
			holder.tv_show =(TextView) convertView.findViewById(R.id.tv_pop_show);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder) convertView.getTag();
		}
		
		// For any size other than four or two, and for positions outside each branch, nothing is
		// set, so the row shows its inflated layout or whatever a recycled view last held.
		if (typeSelectList.size() ==4) {
			if (position ==0) {
				holder.img_left.setImageResource(R.drawable.monitor);
				holder.tv_show.setText(R.string.monitor);
			}else if (position ==1) {
				holder.img_left.setImageResource(R.drawable.monitor_ladder_up);
				holder.tv_show.setText(R.string.ladder_up);
			}else if (position ==2) {
				holder.img_left.setImageResource(R.drawable.monitor_ladder_down);
				holder.tv_show.setText(R.string.ladder_down);
			}else if (position ==3) {
				holder.img_left.setImageResource(R.drawable.weixn_share);
				holder.tv_show.setText(R.string.share_to_weChat);
			}
		}else if (typeSelectList.size() ==2) {
			if (position ==0) {
				holder.img_left.setImageResource(R.drawable.monitor);
				holder.tv_show.setText(R.string.monitor);
			}else if (position ==1) {
				holder.img_left.setImageResource(R.drawable.weixn_share);
				holder.tv_show.setText(R.string.share_to_weChat);
			}
		}
		
		
		return convertView;
	}
	
	public class ViewHolder {
		private ImageView img_left;
		private TextView tv_show;
		private ImageView img_right;
	}

}
