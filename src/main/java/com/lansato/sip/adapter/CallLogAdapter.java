/*
 * Binds CallLogItem rows to item_calllog and caches the four child views in a ViewHolder stored as
 * the row's tag. EditCallLogAdapter reuses this getView and then reads that same tag to reach the
 * check box. That is why the holder and its checkBox field are public and the items field is
 * protected. Here the check box is left as the layout defines it.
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
import com.lansato.sip.adapter.item.CallLogItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Call-log rows: a type icon (incoming, outgoing, missed), the name and the time. Keeps the list it
 * is given; its owner refills that list in place.
 */
public class CallLogAdapter extends BaseAdapter {

	protected ArrayList<CallLogItem> items;
	private LayoutInflater inflater;

	public CallLogAdapter(Context context, ArrayList<CallLogItem> items) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_calllog, parent, false);
			holder = new ViewHolder();
			holder.type = (ImageView) convertView.findViewById(R.id.img_type);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// The tag is read back both by the else branch on recycled rows and by
			// EditCallLogAdapter after super.getView.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CallLogItem item = items.get(position);
		// stored types: 1 incoming, 2 outgoing, 3 missed
		if (item.getType() == 3) {
			holder.type.setImageResource(R.drawable.calllog_missed);
		} else if (item.getType() == 2) {
			holder.type.setImageResource(R.drawable.calllog_outgoing);
		} else {
			// Type 1 and any value other than 2 or 3 get the incoming icon.
			holder.type.setImageResource(R.drawable.calllog_incoming);
		}
		holder.name.setText(item.getName());
		// The stored date is a decimal string of epoch milliseconds; parseLong throws
		// NumberFormatException on anything else, null included. The result is formatted in the
		// device's time zone as yyyy-MM-dd HH:mm, with a new SimpleDateFormat on each bind.
		holder.date.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
				.format(new Date(Long.parseLong(item.getDate()))));
		return convertView;
	}

	/**
	 * Public so that code outside this adapter, such as the edit subclass, can read the fields
	 * through a row's tag.
	 */
	public static class ViewHolder {
		ImageView type;
		TextView name;
		TextView date;
		public CheckBox checkBox;
	}
}
