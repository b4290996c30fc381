/*
 * Lists the current account's call log with a checkbox on each entry, so the user can mark entries
 * and delete them. An AsyncTask loads the records and contacts off the UI thread, builds
 * CallLogItems with a resolved name and refills the items list that the adapter was given at
 * creation. The select-all box, row taps and the delete dialog all act on the check flags in that
 * one list. Deleting removes the marked entries from storage by auto ID, then from the list, and
 * broadcasts a call log update action.
 */
package com.lansato.sip.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.EditCallLogAdapter;
import com.lansato.sip.adapter.item.CallLogItem;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.util.CallFormat;
import com.lansato.sip.view.TitleBarView;

import java.util.ArrayList;
import java.util.Iterator;

public class EditCallLogActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,AdapterView.OnItemClickListener {
	private CheckBox checkBoxAll;
	private Button deleteButton; 
	private ListView listView;
	private TextView emptyHit;
    private EditCallLogAdapter adapter;
    /**
     * The adapter holds this same list object, so it is only cleared and refilled, never
     * reassigned.
     */
    private ArrayList<CallLogItem> items ;
    private TitleBarView mTitleBarView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit_calllog);
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
		checkBoxAll = (CheckBox) findViewById(R.id.check_all);
		deleteButton = (Button) findViewById(R.id.deletebutton);
		listView = (ListView) findViewById(R.id.listView);
		emptyHit = (TextView) findViewById(R.id.emptyHit);
		checkBoxAll.setOnCheckedChangeListener(this);
		deleteButton.setOnClickListener(this);
		
		items = new ArrayList<CallLogItem>();
		adapter = new EditCallLogAdapter(getApplicationContext(), items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setEmptyView(emptyHit);
		
        mTitleBarView.setBackgroundBlue();
        mTitleBarView.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        mTitleBarView.setTitleText(R.string.delete_log);
        mTitleBarView.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				EditCallLogActivity.this.finish(); 
			}
		});
		
		new updateUI().execute(null,null);
	}

	@Override
	public void onClick(View arg0) {
		// Only the delete button is registered with this listener, so every click asks for
		// confirmation before anything is removed.
		new AlertDialog.Builder(this).setIcon(R.drawable.waring_48)
			.setTitle(this.getString(R.string.delete_calllog))		
			.setPositiveButton(this.getString(R.string.ok),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						String account = CloudConfig.getCloudConfig().getString(EditCallLogActivity.this.getApplicationContext(), "key_username");
						// With no stored account nothing is deleted, but the adapter is still
						// refreshed and the update broadcast still sent.
						if(account != null){
							ArrayList<Integer> list = new ArrayList<Integer>();
							for(CallLogItem item : items){
								if(item.isCheckFlag()){
									list.add(item.getAuto_id());
								}
							}
							// RecentCallHelper takes an int array, so the collected boxed IDs are
							// copied into one of the same length; if nothing is marked, the array
							// is empty.
							int [] autoIds = new int[list.size()]; 
							for (int i = 0; i < list.size(); i++) {  
								autoIds[i] = list.get(i);  
				            } 
							RecentCallHelper.deleteMore(EditCallLogActivity.this.getApplicationContext(),account, autoIds);
							// Removing through the iterator avoids a
							// ConcurrentModificationException, which removing inside a for-each
							// loop would throw.
							for(Iterator<CallLogItem> it = items.iterator();it.hasNext();){
								CallLogItem item = it.next();
								if(item.isCheckFlag()){
									it.remove();
								}
							}
						}
						adapter.notifyDataSetChanged();
						// Lets other screens that show the call log reload after the deletion.
						sendBroadcast(new Intent("com.lansato.sip.action.updata.callLog"));
					}
				}
			)
			.setNegativeButton(this.getString(R.string.cancle),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}
			)
			.show();		
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Sets every entry to the box's state, so unchecking the box also clears entries that were
		// marked one by one.
		for(CallLogItem item : items){
			item.setCheckFlag(isChecked);
		}
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int index, long id) {
		CallLogItem item = items.get(index);
		if(item.isCheckFlag()){
			item.setCheckFlag(false);
		}else{
			item.setCheckFlag(true);
		}
		// The row's checkbox is toggled through its ViewHolder as well, so it matches the flag
		// flipped above.
		EditCallLogAdapter.ViewHolder holder = (EditCallLogAdapter.ViewHolder) view.getTag();  
		holder.checkBox.toggle();
		adapter.notifyDataSetChanged();
	}
	
	class updateUI extends AsyncTask<String,String,ArrayList<CallLogItem>> {  
		@Override
		protected void onPreExecute() {
			emptyHit.setText(R.string.load_view);
			super.onPreExecute();
		}
		@Override
		protected ArrayList<CallLogItem> doInBackground(String... params) {
			ArrayList<MyContacts> myContactsList = new ArrayList<MyContacts>();
			ArrayList<CallLog> dataList = null;
			String account = CloudConfig.getCloudConfig().getString(EditCallLogActivity.this.getApplicationContext(), "key_username");
			// Without an account the list stays empty, and onPostExecute then shows the no-record
			// text.
			if(account != null){
		    	dataList  = RecentCallHelper.querycallLogList(EditCallLogActivity.this.getApplicationContext(),account);
				myContactsList.addAll(ContactsHelper.queryContacts(
						EditCallLogActivity.this.getApplicationContext(),account));
			}else{
				dataList = new ArrayList<CallLog>();
			}
			ArrayList<CallLogItem> items = new ArrayList<CallLogItem>();  
			for (CallLog temp : dataList) {  
				CallLogItem item = new CallLogItem();
				item.setAuto_id(temp.getAuto_id());
				String devId = temp.getNumber();
				// Only 23-character numbers are matched against contacts. For example, the first
				// contact whose display name begins with the number's first 21 characters gives
				// the name; if none matches, the name comes from CallFormat as for other numbers.
				if(devId.length() == 23 ){
					// Device number: look up a contact whose display name starts with its first 21 digits
					for(MyContacts contacts : myContactsList){
						if(contacts.getDisplayname().startsWith(devId.substring(0,21))){
							item.setName(contacts.getName() );
							break;
						} 
					}
					if(TextUtils.isEmpty(item.getName())){
						item.setName(CallFormat._23TroomNumber(EditCallLogActivity.this.getApplicationContext(), devId));
					}
				}else{
					item.setName(CallFormat._23TroomNumber(EditCallLogActivity.this.getApplicationContext(), devId));
				}
				item.setContent(temp.getNumber());
				item.setUsername(temp.getUsername());
				item.setNumber(temp.getNumber());
	    		item.setDate(temp.getDate());
	    		item.setType(temp.getType());
               	Log.e("ganxinrong","getType:" + temp.getType());
               	Log.e("ganxinrong","getDisplayName:" + temp.getDisplayName());
               	Log.e("ganxinrong","getNickName:" + temp.getNickName());
				// A stored nickname takes precedence, and the record's display name is used only
				// when the nickname is null.
				if(temp.getNickName() == null){
					item.setDisplayName(temp.getDisplayName());
					Log.e("ganxinrong","\u8fdb\u5165\u3002\u3002");
				}else{
					item.setDisplayName(temp.getNickName());
					Log.e("ganxinrong","\u8fdb\u5165\uff0c\uff0c");
				}
				items.add(item); 
			}
			return items; 
		}  
		@Override
		protected void onPostExecute(ArrayList<CallLogItem> result) {
			// Runs on the UI thread; the adapter sees the new rows once it is notified.
			EditCallLogActivity.this.items.clear();
			EditCallLogActivity.this.items.addAll(result);
			adapter.notifyDataSetChanged();
			// Replaces the loading text set in onPreExecute; when rows exist, the ListView hides
			// this empty view itself.
			if(result.size() ==0){
				emptyHit.setText(R.string.no_record);
			}
		} 
		
	 } 
}
