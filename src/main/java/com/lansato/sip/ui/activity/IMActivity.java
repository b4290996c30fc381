/*
 * Lists the IM conversations of the account stored under "key_username", loading them with an
 * AsyncTask from IMHelper on every resume and on every "com.lansato.sip.action.newMsg" broadcast.
 * The right title button toggles an edit mode that shows row checkboxes, a select-all box and a
 * delete button. The visibility of editRelativeLayout serves as the edit-mode flag. Each reload
 * ends in cancelEdit, so new data also leaves edit mode. Outside edit mode a row tap opens
 * IMDetaiActivity. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.IMContactAdapter;
import com.lansato.sip.adapter.item.IM_Contacts;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.IMHelper;
import com.lansato.sip.ui.TitleView;

import java.util.ArrayList;
import java.util.Iterator;

public class IMActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private TitleView titleView;
	private TextView emptyHit;
	private ListView listView;
	private ImageButton deleteButton;
	private CheckBox checkBoxAll;
	private RelativeLayout editRelativeLayout;
	private LinearLayout optionsLinearLayout;
	private IMContactAdapter imMsgAdapter;
	private MyBroadcastReceive myBroadcastReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im);

		emptyHit = (TextView) findViewById(R.id.emptyHit);
		// Starts empty; updateUI fills it later with converAll.
		imMsgAdapter = new IMContactAdapter(getApplicationContext(), new ArrayList<IM_Contacts>());
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(imMsgAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setEmptyView(emptyHit);

		editRelativeLayout = (RelativeLayout) findViewById(R.id.editRe);
		optionsLinearLayout = (LinearLayout) findViewById(R.id.options);
		deleteButton = (ImageButton) findViewById(R.id.deletebutton);
		checkBoxAll = (CheckBox) findViewById(R.id.check_all);
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle(R.string.im_msg);
		titleView.setLeftButton(R.string.return_, new TitleView.OnLeftButtonClickListener() {

			@Override
			public void onClick(View bthView) {
				finish();
			}
		});
		titleView.setRightButton(R.string.edit, new TitleView.OnRightButtonClickListener() {

			@Override
			public void onClick(View bthView) {
				Button mRightBtn = (Button) titleView.findViewById(R.id.right_btn);
				// Entering edit mode shows the checkboxes. Leaving it clears every selection and
				// the select-all box, the same steps as cancelEdit.
				if (editRelativeLayout.getVisibility() == View.GONE) {
					editRelativeLayout.setVisibility(View.VISIBLE);
					optionsLinearLayout.setVisibility(View.VISIBLE);
					mRightBtn.setText(R.string.cancle);
					imMsgAdapter.showCheckBox(true);
				} else {
					editRelativeLayout.setVisibility(View.GONE);
					optionsLinearLayout.setVisibility(View.GONE);
					mRightBtn.setText(R.string.edit);
					imMsgAdapter.selectAll(false);
					imMsgAdapter.showCheckBox(false);
					checkBoxAll.setChecked(false);
				}
			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(IMActivity.this).setIcon(R.drawable.waring_48).setTitle(getString(R.string.delete_msg)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Without a stored account the database delete is skipped, but checked
						// rows are still removed from the list.
						String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
						if (account != null) {
							// The whole item list, checked and unchecked, is passed to
							// IMHelper.deleteMore.
							IMHelper.deleteMore(getApplicationContext(), account, imMsgAdapter.getAllItem());
						}
						// Checked rows are removed in place with Iterator.remove, which avoids a
						// ConcurrentModificationException while walking the adapter's own list.
						Iterator<IM_Contacts> it = imMsgAdapter.getAllItem().iterator();
						while (it.hasNext()) {
							IM_Contacts record = it.next();
							if (record.isCheckFlag()) {
								it.remove();
							}
						}
						imMsgAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		});

		checkBoxAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both checking and unchecking the box apply to every row.
				imMsgAdapter.selectAll(isChecked);
			}
		});

		myBroadcastReceive = new MyBroadcastReceive();
		registerReceiver(myBroadcastReceive, new IntentFilter("com.lansato.sip.action.newMsg"));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Parameters are ignored by doInBackground; the task only reads the stored account.
		new updateUI().execute(null, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myBroadcastReceive);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves edit mode and only closes the screen when edit mode is off.
		if (editRelativeLayout.getVisibility() == View.VISIBLE) {
			cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	private void cancelEdit() {
		Button mRightBtn = (Button) titleView.findViewById(R.id.right_btn);
		editRelativeLayout.setVisibility(View.GONE);
		optionsLinearLayout.setVisibility(View.GONE);
		mRightBtn.setText(R.string.edit);
		imMsgAdapter.selectAll(false);
		imMsgAdapter.showCheckBox(false);
		checkBoxAll.setChecked(false);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		IM_Contacts record = (IM_Contacts) parent.getAdapter().getItem(position);
		String display = record.getDisplayName();
		String username = record.getUsername();
		// The returned domain is not used.
		record.getDomain();
		MyContacts contacts = new MyContacts();
		contacts.setName(display);
		contacts.setUsername(username);
		// In edit mode a tap flips the row's flag and toggles the holder's checkbox, so the
		// visible row matches without redrawing the list. The row view's tag must be an
		// IMContactAdapter.ViewHolder.
		if (editRelativeLayout.getVisibility() == View.VISIBLE) {
			if (record.isCheckFlag()) {
				record.setCheckFlag(false);
			} else {
				record.setCheckFlag(true);
			}
			IMContactAdapter.ViewHolder holder = (IMContactAdapter.ViewHolder) view.getTag();
			holder.checkBox.toggle();
		} else {
			Intent intent = new Intent(IMActivity.this, IMDetaiActivity.class);
			// MyContacts carries only the display name and username.
			intent.putExtra("flag_contacts", contacts);
			startActivity(intent);
		}
	}

	private class MyBroadcastReceive extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast triggers a full reload rather than adding a single message.
			if (intent.getAction().equals("com.lansato.sip.action.newMsg")) {
				new updateUI().execute(null, null);
			}
		}
	}

	/**
	 * Raw AsyncTask: the query runs off the UI thread, and onPostExecute runs on it.
	 */
	class updateUI extends AsyncTask {

		@Override
		protected Object doInBackground(Object... params) {
			String account = CloudConfig.getCloudConfig().getString(getApplicationContext(), "key_username");
			if (account != null) {
				return IMHelper.queryConversations(getApplicationContext(), account);
			}
			// With no stored account, an empty list clears the screen instead of leaving old rows.
			return new ArrayList<IM_Contacts>();
		}

		@Override
		protected void onPostExecute(Object result) {
			imMsgAdapter.converAll((ArrayList<IM_Contacts>) result);
			// Any selection in progress is dropped when new data arrives.
			cancelEdit();
		}

	}

}
