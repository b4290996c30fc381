/*
 * Binds ChatType items to item_msg_type rows with no view holder, looking up the four child views
 * on every getView. The image value is used as a drawable resource id, and both counts are shown
 * as decimal text.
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
import com.lansato.sip.adapter.item.ChatType;

import java.util.ArrayList;

/**
 * Message-category rows: image, name, total count and an unread badge that shows only when
 * something is unread.
 */
public class MsgTypeAdapter extends BaseAdapter {

	private ArrayList<ChatType> items;
	private LayoutInflater inflater;

	public MsgTypeAdapter(Context context, ArrayList<ChatType> items) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg_type, parent, false);
		}
		ChatType chatType = items.get(position);
		((ImageView) convertView.findViewById(R.id.image)).setImageResource(chatType.getImage());
		((TextView) convertView.findViewById(R.id.name)).setText(chatType.getName());
		((TextView) convertView.findViewById(R.id.count)).setText(String.valueOf(chatType.getMsgCount()));
		TextView unread = (TextView) convertView.findViewById(R.id.unread);
		unread.setText(String.valueOf(chatType.getUnread()));
		// INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not they
		// have unread messages. A count of zero or below hides the badge, though its text is still
		// set.
		unread.setVisibility(chatType.getUnread() > 0 ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
