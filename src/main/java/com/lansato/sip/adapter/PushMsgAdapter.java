/*
 * Renders a list of push notices, each with a time, a read or unread icon and styling, an optional
 * selection checkbox and a date header where the day changes. Selection state lives on each
 * PushNotice's check flag. selectAll writes it on every item, isSelectAll reads it back, and
 * getView shows it only while showCheckBox is on. Each state change calls notifyDataSetChanged so
 * the visible rows are rebound.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.PushNotice;
import com.lansato.sip.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;

public class PushMsgAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<PushNotice> msgs;

	
	public PushMsgAdapter(Context context, ArrayList<PushNotice> msgs) {
		this.context =context;
		this.msgs =msgs;
		mInflater =LayoutInflater.from(context);
	}
	
	private boolean showCheckBox =false;
	public void selectAll(boolean flag) {
		for (PushNotice msg :msgs) {
			msg.setCheckFlag(flag);
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Stops at the first unchecked notice; an empty list returns true.
	 */
	public boolean isSelectAll() {
		boolean flag =true;
		for (PushNotice msg :msgs) {
			if (!msg.isCheckFlag()) {
				flag =false;
				break;
			}
		}
		
		return flag;
	}
	
	public void showCheckBox(boolean flag) {
		showCheckBox =flag;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		
		if (convertView ==null){
			viewHolder =new ViewHolder();
			convertView =mInflater.inflate(R.layout.push_item, null);
			viewHolder.imageView =(ImageView) convertView.findViewById(R.id.image);
			viewHolder.sendTime =(TextView) convertView.findViewById(R.id.data);
			viewHolder.userName =(TextView) convertView.findViewById(R.id.name);
			viewHolder.content =(TextView) convertView.findViewById(R.id.content);
			viewHolder.checkBox =(CheckBox) convertView.findViewById(R.id.checkOne);
			viewHolder.alpha =(TextView) convertView.findViewById(R.id.alpha);
			convertView.setTag(viewHolder);
		}else {
			viewHolder =(ViewHolder) convertView.getTag();
		}
		
		PushNotice msg =msgs.get(position);
		String mTime = DateUtil.convert(new Date(msg.getTime()), "HH:mm:ss");
		viewHolder.sendTime.setText(mTime);
		if (msg.isMarkRead()) {
			viewHolder.imageView.setImageResource(R.drawable.text_push_2);
		}else {
			viewHolder.imageView.setImageResource(R.drawable.text_push_1);
		}
		// Only the first text content is shown, and with none the row shows just an ellipsis. A
		// 150-character string becomes its first 99 characters plus "...", 102 characters in
		// total, while a string of exactly 100 is left whole.
		if (msg.getTextContents().size() >0) {
			String displayString =msg.getTextContents().get(0);
			if (displayString.length() >100) {
				displayString =displayString.substring(0, 99) +"...";
			}
			viewHolder.content.setText(displayString);
		}else {
			viewHolder.content.setText("...");
		}
		
		// Unread notices get a bold name and one fixed content color, read ones plain text and
		// another color. Both branches set each value because rows are recycled.
		if (msg.isMarkRead()) {
			viewHolder.userName.getPaint().setFakeBoldText(false);
			viewHolder.content.setTextColor(0xff93999d);
		}else {
			viewHolder.userName.getPaint().setFakeBoldText(true);
			viewHolder.content.setTextColor(0xff0000ff);
		}
		
		// The checked state is written only while checkboxes are shown; a hidden checkbox keeps
		// whatever a recycled row last held.
		if (showCheckBox) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.checkBox.setChecked(msg.isCheckFlag());
		}else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}
		
		// Dates are compared as yyyy-MM-dd strings, so the header shows when this notice falls on
		// a different day from the one before it. For the first row the previous string stays
		// empty, so its header always shows, and it reads the localized today text when the date
		// matches the current day.
		String currentData = DateUtil.convert(new Date(msg.getTime()), "yyyy-MM-dd");
		String beforData = "";
		if (position !=0) {
			beforData = DateUtil.convert(new Date(msgs.get(position-1).getTime()), "yyyy-MM-dd");
		} else {
			if (currentData.equals(DateUtil.convert(new Date(System.currentTimeMillis()), "yyyy-MM-dd"))) {
				currentData = context.getString(R.string.today);
			}
		}
		if (!beforData.equals(currentData)) { 
			viewHolder.alpha.setVisibility(View.VISIBLE);
			viewHolder.alpha.setText(currentData);
		} else {
			viewHolder.alpha.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	
	public static class ViewHolder {
		public TextView content;
		public ImageView imageView;
		public TextView sendTime;
		public TextView userName;
		public CheckBox checkBox;
		public TextView alpha;
	}
}
