package com.lansato.sip.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lansato.sip.adapter.item.CallLogItem;

import java.util.ArrayList;

/**
 * The call-log rows with a check box drawn from each item's check flag. The box takes no clicks:
 * the activity flips the flag and the box itself.
 */
public class EditCallLogAdapter extends CallLogAdapter {

	public EditCallLogAdapter(Context context, ArrayList<CallLogItem> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setChecked(items.get(position).isCheckFlag());
		return view;
	}
}
