package com.lansato.sip;

import android.view.View;

/**
 * One list row: initView builds the row once, refreshView fills it for each item. The row keeps
 * its holder as tag, so MyBaseAdapter can reuse it.
 */
public abstract class BaseHolder<T> {

	private View rootView;

	public BaseHolder() {
		rootView = initView();
		rootView.setTag(this);
	}

	public View getRootView() {
		return rootView;
	}

	public void setData(T data) {
		refreshView(data);
	}

	public abstract View initView();

	public abstract void refreshView(T data);
}
