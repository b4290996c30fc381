/*
 * Lists unlock log entries by handing the base adapter a holder type. getHolder creates a
 * HomeHolder, whose initView inflates one row and keeps its three text views, and whose
 * refreshView fills them with an entry's device name, device number and insert time.
 */
package com.lansato.sip.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lansato.sip.BaseHolder;
import com.lansato.sip.R;
import com.lansato.sip.adapter.base.MyBaseAdapter;
import com.lansato.sip.json.UnlockLogGetJson;

import java.util.ArrayList;

public class UnlockLogAdapter extends MyBaseAdapter<UnlockLogGetJson.DataEntity> {

	private Context context;

	public UnlockLogAdapter(ArrayList<UnlockLogGetJson.DataEntity> data, Context context) {
		super(data, context);
		this.context = context;
	}

	/**
	 * An inner class rather than a static one, so initView can inflate with the adapter's context.
	 */
	public class HomeHolder extends BaseHolder<UnlockLogGetJson.DataEntity> {

		private TextView tv_name;
		private TextView tv_code;
		private TextView tv_date;

		@Override
		public View initView() {
			View view = View.inflate(context, R.layout.activity_unlock_log_item, null);
			tv_name = (TextView) view.findViewById(R.id.name);
			tv_code = (TextView) view.findViewById(R.id.code);
			tv_date = (TextView) view.findViewById(R.id.date);
			return view;
		}

		@Override
		public void refreshView(UnlockLogGetJson.DataEntity data) {
			tv_name.setText(data.getDeviceName());
			tv_code.setText(data.getDeviceNumber());
			tv_date.setText(data.getInsertTime());
		}

	}

	@Override
	public BaseHolder<UnlockLogGetJson.DataEntity> getHolder() {
		return new HomeHolder();
	}

}
