/*
 * Shows the current account's call history, either all of it or one call type, and offers to call
 * a number back or save it as a contact. A factory stores the filter in the fragment arguments,
 * and onCreate reads it back. onCreate also registers a receiver whose refresh broadcast reruns
 * the background loader that onCreateView starts. The loader reads the username from CloudConfig,
 * filters the call records, resolves names from contacts, and refills the list it shares with the
 * adapter on the main thread. Tapping a row opens a menu whose call action tells the host activity
 * the chosen name through MyListener before dialing.
 */
package com.lansato.sip.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lansato.sip.R;
import com.lansato.sip.adapter.CallLogAdapter;
import com.lansato.sip.adapter.item.CallLogItem;
import com.lansato.sip.adapter.item.MyContacts;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.sql.CallLog;
import com.lansato.sip.sql.ContactsHelper;
import com.lansato.sip.sql.RecentCallHelper;
import com.lansato.sip.ui.activity.EditContactsActivity;
import com.lansato.sip.util.CallFormat;
import com.lansato.sip.util.MasterOperationUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class CallLogFragment extends Fragment implements android.widget.AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Filter codes passed to newInstance; doInBackground maps each of them to the type value
	 * stored on call records.
	 */
	public static final int CALLLOG_TYPE_ALL = 1;
	public static final int CALLLOG_TYPE_INCOMING = 2;
	public static final int CALLLOG_TYPE_MISSED = 3;
	public static final int CALLLOG_TYPE_OUT = 4;
	private static final String ARG = "ARG";

	/**
	 * The filter goes into the argument bundle, so it comes back when the system recreates the
	 * fragment; onCreate reads it again.
	 */
	public static CallLogFragment newInstance(int flag_CallType) {
		CallLogFragment callLogFragment = new CallLogFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ARG, flag_CallType);
		callLogFragment.setArguments(bundle);
		return callLogFragment;
	}

	private int callType;
	private ArrayList<CallLogItem> items;
	private CallLogAdapter callLogAdapter;
	private ListView listView;
	private TextView emptyHit;
	private MyBroadcastReceive myBroadcastReceive;
	private CallFragment parentFragment;
	private ProgressBar progressBar;
	private String nameString;
	private MyListener mMyListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		callType=getArguments().getInt(ARG);
		// The cast means this fragment must be a child of a CallFragment; under any other parent
		// fragment it throws ClassCastException.
		parentFragment=(CallFragment)getParentFragment();
		
		myBroadcastReceive=new MyBroadcastReceive();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.lansato.sip.action.callBegined");
		intentFilter.addAction("com.lansato.sip.action.updata.callLog");
		// This registration is paired with the unregister call in onDestroy, and both go through
		// getActivity(), so each must run while the fragment is attached.
		getActivity().registerReceiver(myBroadcastReceive, intentFilter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {	
		View rootView = inflater.inflate(R.layout.page_calllog, null);
		progressBar=(ProgressBar)rootView.findViewById(R.id.progressBar1);
		emptyHit=(TextView)rootView.findViewById(R.id.emptyHit);
		listView=(ListView)rootView.findViewById(R.id.call_log_list);
		// This list instance is handed to the adapter, and UpdateUI edits it in place; replacing
		// it would leave the adapter showing the old list.
		items = new ArrayList<CallLogItem>();
		callLogAdapter=new CallLogAdapter(getActivity(), items);
		listView.setAdapter(callLogAdapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		// doInBackground ignores its parameters, so the two nulls carry nothing.
		new UpdateUI().execute(new String[] { null, null });
		return rootView;
	}
	/**
	 * 更新电话列表
	 * */
	private class UpdateUI extends AsyncTask<String, String, ArrayList<CallLogItem>>{
		// Taken on the main thread: the fragment may be detached before the worker runs.
		private final Context context = getActivity().getApplicationContext();

		/**
		 * Runs on the main thread before loading: it shows the spinner and hides the empty hint,
		 * which onPostExecute shows again only for an empty result.
		 */
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(ProgressBar.VISIBLE);
			emptyHit.setVisibility(TextView.GONE);
			super.onPreExecute();
		}
		
		@Override
		protected  ArrayList<CallLogItem> doInBackground(String... params) {
			// 0 = all, 1 = incoming, 2 = outgoing, 3 = missed
			int type=0;
			// For example, CALLLOG_TYPE_MISSED (3) maps to 3 and CALLLOG_TYPE_OUT (4) maps to 2;
			// an unmatched value leaves type at 0, which shows every record.
			switch (callType) {
			case CALLLOG_TYPE_ALL:
				type = 0;
				break;
			case CALLLOG_TYPE_INCOMING:
				type = 1;
				break;

			case CALLLOG_TYPE_MISSED:
				type = 3;
				break;
			case CALLLOG_TYPE_OUT:
				type = 2;
				break;
			default:
				break;
			}
			ArrayList<CallLog> tempArrayList=new ArrayList<CallLog>();
			ArrayList<MyContacts> myContactsList=new ArrayList<MyContacts>();
			String userName=null;
			userName=CloudConfig.getCloudConfig().getString(context, "key_username");
			// Without a stored username nothing is queried, so the result is empty and the empty
			// hint appears.
			if (userName!=null) {
				ArrayList<CallLog> list=RecentCallHelper.querycallLogList(context,userName);
				// Type 0 uses the query result as it is; any other type copies only the records
				// whose type equals the mapped value, keeping query order.
				if (type==0) {
					tempArrayList=list;
				}else {
					Iterator<CallLog> iterator = list.iterator();
					while (iterator.hasNext()) {
						CallLog callLog = iterator.next();
						int temptype=callLog.getType();
						if (temptype==type) {
							tempArrayList.add(callLog);
						}
					}
				}
				// Contacts are loaded once per run and then scanned for each call record below.
				ArrayList<MyContacts> myContacts=ContactsHelper.queryContacts(context, userName);
				myContactsList.addAll(myContacts);
			}
			
			ArrayList<CallLogItem>callLogItems=new ArrayList<CallLogItem>();
			//将电话记录转换成想要显示的数据结构
			
			for (CallLog callLog : tempArrayList) {
				CallLogItem callLogItem=new CallLogItem();
				callLogItem.setAuto_id(callLog.getAuto_id());
				String devId=callLog.getNumber();
				//遍历联系人列表
				if (devId.length()==23) {
					for (MyContacts myContacts : myContactsList) {
						Log.e("zhangsan2", "myContacts.getDisplayname():"+myContacts.getDisplayname());
						Log.e("zhangsan2", "devid:"+devId);
						if (myContacts.getDisplayname().startsWith(devId.substring(0, 21))) {
							callLogItem.setName(myContacts.getName());
							break;
						}
					}
					
					// TextUtils.isEmpty treats null and "" alike, so a matched contact with an
					// empty name also falls back to the formatted number.
					if (TextUtils.isEmpty(callLogItem.getName())) {
						callLogItem.setName(CallFormat._23TroomNumber(context, devId));
					}

				} else {
					callLogItem.setName(CallFormat._23TroomNumber(context, devId));
				}
				// Content and number both hold the raw number, as the call record gives it.
				callLogItem.setContent(callLog.getNumber());
				callLogItem.setUsername(callLog.getUsername());
				callLogItem.setNumber(callLog.getNumber());
				callLogItem.setDate(callLog.getDate());
				callLogItem.setType(callLog.getType());
				Log.e("zhangsan", "getType:"+callLog.getType());
				Log.e("zhangsan", "getDisplayName:"+callLog.getDisplayName());
				Log.e("zhangsan", "getNickName:"+callLog.getNickName());
				// A nickname, when present, takes priority over the record's display name.
				if (callLog.getNickName()==null) {
					callLogItem.setDisplayName(callLog.getDisplayName());
					Log.e("zhangsan", "进入。。");
				}else{
					callLogItem.setDisplayName(callLog.getNickName());
					Log.e("zhangsan", "进入，，");
				}
				callLogItems.add(callLogItem);
			}
			return callLogItems;
		}
		
		@Override
		protected void onPostExecute(ArrayList<CallLogItem> result) {
			// Runs on the main thread, so the shared list's contents and the adapter notification
			// change together, keeping the ListView consistent.
			items.clear();
			items.addAll(result);
			callLogAdapter.notifyDataSetChanged();
			progressBar.setVisibility(ProgressBar.GONE);
			if (result.size()==0) {
				emptyHit.setVisibility(TextView.VISIBLE);
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the registration done in onCreate; after this the refresh broadcast no longer
		// reaches this fragment.
		getActivity().unregisterReceiver(myBroadcastReceive);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped item goes to the dialog, which keeps acting on it if the list reloads meanwhile.
		CallLogItem callLogItem=(CallLogItem)parent.getItemAtPosition(position);

        // The order of this array fixes the indices the dialog handler switches on: 0 calls and 1
        // adds a contact. Index 2 matches no case, and a setItems dialog closes itself on any
        // choice.
        String[] items=new String[]{
				getString(R.string.call),
				getString(R.string.add_contacts),
				getString(R.string.return_)
		};
		showContactDialog(items,callLogItem,position);
	}
	/**
	 *显示电话列表点击后出现的选择对话框
	 */
	private void showContactDialog(final String items [],final CallLogItem positionItem, final int position){
		AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).setCancelable(true).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0://Call
					// A nickname saved under this number by showDialog's confirm handler wins
					// first. Otherwise the item's display name is used, and failing that the raw
					// number.
					String nickname = CloudConfig.getCloudConfig().getString(getActivity(),
							positionItem.getNumber());
					String name;
					if (nickname != null) {
						name = nickname;
						Log.e("zhangsan2", "NickName()" + name);
					} else {
						if (positionItem.getDisplayName() == null) {
							name = positionItem.getNumber();
						} else {
							name = positionItem.getDisplayName();
						}
						Log.e("zhangsan2", "callLogItem.getDisplayName():" + positionItem.getDisplayName());
					}
					Log.e("lisi", "name" + name);
					// mMyListener is set only in onAttach, when the activity implements
					// MyListener; the host receives the name before the call is placed.
					mMyListener.getMessage(name);
					MasterOperationUtils.call(getContext(), positionItem.getNumber(),
							name);
					CallLogFragment.this.nameString = positionItem.getNumber();
					Log.e("wangwu", "name= " + positionItem.getName() + "  nickNmae=" + positionItem.getNickName());
					// Stores the tapped item's display name under "displayName", overwriting the
					// value from any earlier call.
					CloudConfig.getCloudConfig().putString(getActivity(), "displayName", positionItem.getDisplayName());
					break;

					case 1://Add Contacts
                        // The number is passed both as the device id and as the number.
                        showDialog(positionItem.getNumber(),positionItem.getNumber());
						Log.e("zhangsan1", "DisplayName:"+positionItem.getDisplayName());
						Log.e("zhangsan1", "Number:"+positionItem.getNumber());
						Log.e("zhangsan1", "Auto_id:"+positionItem.getAuto_id());
					break;

					case 3:
					dialog.dismiss();
					break;

				default:
					break;
				}
			}
		}).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

    /**
     * Asks for a nickname and saves the number as a contact of the logged-in account. On confirm,
     * an empty entry only shows a toast. Otherwise insertContacts runs; a non-null result is
     * treated as an existing contact and nothing else changes. A null result renames the matching
     * call records and stores the nickname in CloudConfig keyed by the number, where the call
     * action reads it later.
     */
    private void showDialog(final String devId,final String number) {
        final View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_contact_edt, null);
        android.app.AlertDialog.Builder alertDialog=new android.app.AlertDialog.Builder(getActivity()).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }

        });
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
           @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText edtNickname = (EditText) view.findViewById(R.id.edt_nickname);
                        String nickname = edtNickname.getText().toString();
                        if (!nickname.equals("") && nickname != null) {
                            String username = CloudConfig.getCloudConfig().getString(getActivity().getApplicationContext(), "key_username");
                            // The account username is passed as both the account and the contact
                            // username, and the device id is the number.
                            MyContacts existingContact = ContactsHelper.insertContacts(getActivity(), username, nickname, username, devId,true,"");
                            Log.e("zhangsan", "islist:"+existingContact);
                            if (existingContact != null) {
                                Toast.makeText(getActivity(), R.string.contact_already_exists, Toast.LENGTH_SHORT).show();
                            } else {

                                int updateId = RecentCallHelper.updateCallLogByDeviceId(getActivity(),username,nickname,number);
                                CloudConfig.getCloudConfig().putString(getActivity(), number, nickname);

                                Log.e("zhangsan", "updateId:"+updateId);
                                Toast.makeText(getActivity(), R.string.add_contact_success, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.nickname_cannot_empty, Toast.LENGTH_SHORT).show();
                        }
                    }

        });
        alertDialog.setTitle(R.string.please_setting_nickname).setInverseBackgroundForced(true);
        alertDialog.setView(view);
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.show();

    }
	/**
	 *将电话添加到联系人列表
	 */
	private void append2Contacts(CallLogItem callLogItem){
		// Opens EditContactsActivity in type 1 with a contact whose username is the number and
		// whose name is empty, then shows a dialog that only has a confirm button.
		MyContacts myContacts=new MyContacts();
		myContacts.setUsername(callLogItem.getNumber());
		myContacts.setName("");
		Intent intent=new Intent(getActivity(), EditContactsActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("myContacts", myContacts);
		startActivity(intent);
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	/**
	 * Implemented by the host activity; it receives the name chosen for each outgoing call from
	 * the call menu.
	 */
	public interface MyListener {
		public void getMessage(String message);
	}
	/**
	 * Uses the context argument for the update but getActivity() for the username lookup. Nothing
	 * is updated when no username is stored, and a non-numeric autoID makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public void updateContacts(Context context,String autoID,String name,String username,String devid,boolean isFirend,String remark){
		String accountString=null;
		accountString=CloudConfig.getCloudConfig().getString(
				getActivity(), "key_username");
		if (accountString!=null) {
			ContactsHelper.updateContacts(context, accountString, Integer.parseInt(autoID), name, username, devid, isFirend,remark);
		}
		
	}
	
	/**
	 * Only the call-log refresh action starts a new UpdateUI; the call-started action is received
	 * but does nothing.
	 */
	private class MyBroadcastReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if (action.equals("com.lansato.sip.action.updata.callLog")) {
				new UpdateUI().execute(new String[] { null, null });
			}else if (action.equals("com.lansato.sip.action.callBegined")) {
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMyListener = (MyListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
