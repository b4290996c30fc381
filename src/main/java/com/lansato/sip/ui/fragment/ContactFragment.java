/*
 * Lists the current account's contacts beside an alphabet scroll bar, opens a contact's details on
 * tap, and starts EditContactsActivity from the add button. ContactAdapter shares the list with
 * UpdateUI, which reloads it from ContactsHelper on every onResume and replaces its contents on
 * the main thread. A receiver that lives as long as the view redraws the rows on a friend-state
 * broadcast without reloading them.
 */
package com.lansato.sip.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.ContactAdapter;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.ui.activity.EditContactsActivity;
import com.lansato.sip.ui.activity.LookOneActivity;
import com.lansato.sip.ui.view.QuickAlphabeticBar;

import java.util.ArrayList;

public class ContactFragment extends Fragment implements View.OnClickListener{
	
	private View rootView;
	/**
	 * 联系人列表
	 * */
	private ArrayList<MyContacts> myContactsList;
	/**
	 * 联系人适配器
	 * */
	private ContactAdapter contactAdapter;
	
	private ListView listView;
	private QuickAlphabeticBar quickAlphabeticBar;
	private MyBroadcastReceive myBroadcastReceive;
	
	private ImageView addImg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// Registered when the view is created and unregistered in onDestroyView, so it is active
		// only while the view exists.
		myBroadcastReceive=new MyBroadcastReceive();
		IntentFilter intentFilter=new IntentFilter("com.lansato.sip.action.friend.state.change");
		getActivity().registerReceiver(myBroadcastReceive, intentFilter);
		
		rootView = inflater.inflate(R.layout.page_contact, null);
		addImg=(ImageView)rootView.findViewById(R.id.addImg);
		listView=(ListView)rootView.findViewById(R.id.acbuwa_list);
		quickAlphabeticBar=(QuickAlphabeticBar)rootView.findViewById(R.id.fast_scroller);
		addImg.setOnClickListener(this);
		
		// initData needs listView and quickAlphabeticBar, so it must run after the lookups above.
		initData();
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the fragment resumes, so a contact added in EditContactsActivity
		// shows up on return.
		new UpdateUI().execute(new String[] { null, null });
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(myBroadcastReceive);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("zhangsan", "onDestroy()contact");
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addImg:
			startActivity(new Intent(getActivity(), EditContactsActivity.class));
			break;

		default:
			break;
		}
	}
		
	private void initData() {
		myContactsList=new ArrayList<MyContacts>();
		// The adapter keeps this list instance; UpdateUI refills it in place rather than replacing
		// it.
		contactAdapter=new ContactAdapter(getActivity(), myContactsList, quickAlphabeticBar);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap at position size()+1 is ignored. Any other position is looked up through
				// the adapter and sent to LookOneActivity as the "flag_msg" extra.
				if (position!=myContactsList.size()+1) {
					MyContacts myContacts=(MyContacts)parent.getAdapter().getItem(position);
					startActivity(new Intent(getActivity(),LookOneActivity.class).putExtra("flag_msg", myContacts));
				}
			}
		});
		quickAlphabeticBar.init(rootView);
		quickAlphabeticBar.setListView(listView);
		quickAlphabeticBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 更新联系人列表
	 * */
	private class UpdateUI extends AsyncTask<String, String, ArrayList<MyContacts>>{
		// Taken on the main thread: the fragment may be detached before the worker runs.
		private final Context context = getActivity().getApplicationContext();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected  ArrayList<MyContacts> doInBackground(String... params) {
			ArrayList<MyContacts> contactsList=new ArrayList<MyContacts>();
			String accountString=null;
			accountString=CloudConfig.getCloudConfig().getString(
					context, "key_username");
			// With no stored username an empty list is returned, which clears the display.
			if (accountString!=null) {
				ArrayList<MyContacts> arrayList=ContactsHelper.queryContacts(context, accountString);
				contactsList.addAll(arrayList);
			}
			return contactsList;
		}
		@Override
		protected void onPostExecute(ArrayList<MyContacts> result) {
			myContactsList.clear();
			myContactsList.addAll(result);
			contactAdapter.notifyDataSetChanged();
		}
	}
	
	private class MyBroadcastReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.lansato.sip.action.friend.state.change")) {
				// Only redraws the rows already shown; the contact list is not queried again.
				contactAdapter.notifyDataSetChanged();
			}
		}
	}	
}
