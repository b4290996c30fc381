/*
 * Draws IM_Contacts rows from item_im_contact and carries the edit-mode state. showCheckBox
 * toggles the boxes for all rows, selectAll writes every item's check flag, and converAll swaps
 * the contents. Each of these calls notifyDataSetChanged itself. The list is kept by reference and
 * getAllItem returns it, so callers read and change the same items the rows draw from.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.IM_Contacts;

import java.util.ArrayList;

/**
 * IM conversation rows: the peer's name and user. In edit mode each row shows a check box drawn
 * from the item's check flag.
 */
public class IMContactAdapter extends BaseAdapter {

	private ArrayList<IM_Contacts> items;
	private LayoutInflater inflater;
	private boolean showCheckBox;

	public IMContactAdapter(Context context, ArrayList<IM_Contacts> items) {
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public void showCheckBox(boolean show) {
		showCheckBox = show;
		notifyDataSetChanged();
	}

	/**
	 * Sets the flag on every item whether or not the boxes are showing.
	 */
	public void selectAll(boolean checked) {
		for (IM_Contacts contacts : items) {
			contacts.setCheckFlag(checked);
		}
		notifyDataSetChanged();
	}

	/** The list the rows are drawn from, not a copy. */
	public ArrayList<IM_Contacts> getAllItem() {
		return items;
	}

	/**
	 * Clears and refills the same list object, so anyone holding it sees the new contents. Passing
	 * that same list as the argument clears it first and leaves it empty.
	 */
	public void converAll(ArrayList<IM_Contacts> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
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
			convertView = inflater.inflate(R.layout.item_im_contact, parent, false);
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		IM_Contacts contacts = items.get(position);
		// GONE rather than INVISIBLE, so outside edit mode the box takes no room.
		holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
		// Set on every bind, because a recycled row would otherwise keep the previous item's box
		// state.
		holder.checkBox.setChecked(contacts.isCheckFlag());
		holder.name.setText(contacts.getDisplayName());
		holder.number.setText(contacts.getUsername());
		return convertView;
	}

	/**
	 * The public class and checkBox field let code outside the adapter reach a row's box through
	 * its tag.
	 */
	public static class ViewHolder {
		public CheckBox checkBox;
		TextView name;
		TextView number;
	}
}
