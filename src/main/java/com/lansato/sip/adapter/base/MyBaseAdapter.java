/*
 * Leaves row creation to a subclass's getHolder, whose BaseHolder inflates and tags its own root
 * view. getView then only binds the item. The context argument is not stored.
 */
package com.lansato.sip.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansato.sip.BaseHolder;

import java.util.ArrayList;

/**
 * An adapter over a list whose rows are BaseHolders made by getHolder and reused through the row's
 * tag.
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	private ArrayList<T> data;

	public MyBaseAdapter(ArrayList<T> data, Context context) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseHolder<T> holder;
		if (convertView == null) {
			// A new holder already carries its root view with itself as the tag, and the else
			// branch relies on that for recycled rows.
			holder = getHolder();
		} else {
			// The unchecked cast holds because a recycled view passed back to this adapter is a
			// root view from its own getHolder.
			holder = (BaseHolder<T>) convertView.getTag();
		}
		holder.setData(data.get(position));
		return holder.getRootView();
	}

	public abstract BaseHolder<T> getHolder();
}
