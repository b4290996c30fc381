/*
 * Shows a list of TypeSelect rows in a focusable popup dropped below an anchor view. A tap on a
 * row closes the popup and reports the row's position, plus the type read from that row, to the
 * listener set through setOnItemMyListener. The list passed in is kept by the click handler, so
 * positions are looked up in it at tap time.
 */
package com.lansato.sip.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lansato.sip.R;
import com.lansato.sip.adapter.TypeSelectPopuAdapter;
import com.lansato.sip.bean.TypeSelect;

import java.util.ArrayList;

/**
 * A popup list of a device's operations. A tap dismisses it and hands the position and the row's
 * type to the OnItemListener.
 */
public class CustomOperationPopWindow extends PopupWindow {

	public interface OnItemListener {
		void OnItemListener(int position, int type);
	}

	private OnItemListener onItemListener;

	public CustomOperationPopWindow(Context context, final ArrayList<TypeSelect> typeSelectList) {
		// Inflated with no parent and sized WRAP_CONTENT both ways, so the popup takes its
		// content's size. The last argument makes it focusable, so it receives key presses.
		super(LayoutInflater.from(context).inflate(R.layout.popup_operation, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.popup_bg)));
		// With outside touches allowed, a touch outside the popup dismisses it.
		setOutsideTouchable(true);
		ListView listView = (ListView) getContentView().findViewById(R.id.lv_operation);
		listView.setAdapter(new TypeSelectPopuAdapter(context, typeSelectList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed before the callback, so anything the listener opens appears after this
				// popup is gone.
				dismiss();
				// setOnItemMyListener has to be called before the first tap, as the listener is
				// used here without a check.
				onItemListener.OnItemListener(position, typeSelectList.get(position).getType());
			}
		});
	}

	public void showPopupWindow(View anchor) {
		showAsDropDown(anchor);
	}

	public void setOnItemMyListener(OnItemListener onItemListener) {
		this.onItemListener = onItemListener;
	}
}
