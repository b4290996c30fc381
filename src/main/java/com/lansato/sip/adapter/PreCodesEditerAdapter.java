/*
 * Backs a reorderable list of named, checkable entries. Each row shows the item's name and checked
 * state, plus a drag handle whose visibility follows an adapter-wide drag flag. The caller's list
 * is held by reference, so remove and insert change it in place and then refresh the rows.
 * setDragEnabled keeps the DragSortListView's drag mode and the handle visibility in step by
 * setting both before refreshing.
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

import com.mobeta.android.dslv.DragSortListView;
import com.lansato.sip.R;
import com.lansato.sip.adapter.item.PreCodesItem;

import java.util.ArrayList;

public class PreCodesEditerAdapter extends BaseAdapter {
	private ArrayList<PreCodesItem> preCodesItems;
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Read by getView on every bind; it starts false, so handles stay hidden until
	 * setDragEnabled(true) is called.
	 */
	private boolean dragEnabled =false;
	
	
	public PreCodesEditerAdapter(Context context, ArrayList<PreCodesItem> preCodesItems) {
		this.context =context;
		this.preCodesItems =preCodesItems;
		inflater =LayoutInflater.from(context);
	}

	public void remove(PreCodesItem item){
		preCodesItems.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Position follows ArrayList.add rules: it ranges from 0 to getCount() inclusive, and
	 * getCount() appends at the end.
	 */
	public void insert(PreCodesItem item, int position){
		preCodesItems.add(position, item);
		notifyDataSetChanged();
	}

	public void setDragEnabled(DragSortListView listView, boolean isEnable){
		listView.setDragEnabled(isEnable);
		dragEnabled =isEnable;
		notifyDataSetChanged();
	}

	public boolean getDragEnabled(){
		return dragEnabled;
	}

	@Override
	public int getCount() {
		return preCodesItems.size();
	}

	@Override
	public Object getItem(int position) {
		return preCodesItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list positions, so after a reorder an id belongs to whatever item now sits
		// at that position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder =null;
		PreCodesItem preCodesItem =preCodesItems.get(position);
		// Only a new row inflates its layout and looks up the three child views; a recycled row
		// reuses the ViewHolder stored in its tag.
		if (convertView ==null) {
			viewHolder =new ViewHolder();
			convertView =inflater.inflate(R.layout.precodes_item, null);
			viewHolder.imageView =(ImageView) convertView.findViewById(R.id.drag_handle);
			viewHolder.textView =(TextView) convertView.findViewById(R.id.textview);
			viewHolder.checkBox =(CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder =(ViewHolder) convertView.getTag();
		}

		viewHolder.textView.setText(preCodesItem.getName());
		viewHolder.checkBox.setChecked(preCodesItem.isChecked());
		if (dragEnabled) {
			viewHolder.imageView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.imageView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	public static class ViewHolder {
		public ImageView imageView;
		public TextView textView;
		public CheckBox checkBox;
	}
}
