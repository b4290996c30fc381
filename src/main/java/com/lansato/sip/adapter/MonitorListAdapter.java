/*
 * Shows monitored devices as an expandable list: each group row is one device from the supplied
 * list, and its child rows are action buttons whose number and kind depend on the device's
 * getIsHost value. getChildType maps a group and child position to a row type, and getChildView
 * uses that type both to inflate and to bind the row. It also wires click handlers that send a
 * JSON command to the device through a SIP chat room (via sendMsg), start a call (via call) or
 * open the share screen. The adapter keeps the caller's list by reference and reads it in every
 * callback and click, so changes to it appear after the list is refreshed.
 */
package com.lansato.sip.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansato.sip.R;
import com.lansato.sip.adapter.item.MonitorItem;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.ui.activity.WeixinShareActivity;
import com.lansato.sip.ui.fragment.KeyboardFragment;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;
import org.linphone.wrtsip;

public class MonitorListAdapter extends BaseExpandableListAdapter{
	private Activity context;
	private LayoutInflater inflater;
	/**
	 * Device rows, indexed by group position; every count and lookup calls it, so it must not be
	 * null.
	 */
	private List<MonitorItem> list;

	public MonitorListAdapter(Activity context ,List<MonitorItem> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}
	@Override
	public int getGroupCount() {
		return list.size();
	}
	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Child count by isHost: 1 gives four rows (types 0 to 3 in getChildType), 2 gives three
		// (types 1 to 3), and any other value gives one, so for example host 3 shows only the call
		// row.
		return list.get(groupPosition).getIsHost() == 1 ? 4 :
			list.get(groupPosition).getIsHost() == 2 ? 3 : 
				list.get(groupPosition).getIsHost() == 3 ? 1 : 1;
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Records the requested child position on the group item and returns that same item, so
		// every child of a group resolves to one object whose stored position is whatever was
		// asked last.
		list.get(groupPosition).setChildPosition(childPosition);
		return list.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public int getChildTypeCount() {
		// Four child layouts, matching the types 0 to 3 that getChildType yields for the counts in
		// getChildrenCount; recycled child views are pooled per type, so a reused view comes back
		// with the holder fields its type looked up.
		return 4;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder;
		if(null == convertView) {
			groupViewHolder = new GroupViewHolder();
			convertView = inflater.inflate(R.layout.monitorlist_group_item, null);
			groupViewHolder.title = (TextView) convertView.findViewById(R.id.grouptext);
			groupViewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.groupicon);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		MonitorItem item = (MonitorItem) getGroup(groupPosition);
		groupViewHolder.title.setText(item.getName());
		
		// The icon is reset on every bind because a recycled group view may come from a group in
		// the other state.
		if(isExpanded)
			groupViewHolder.groupIcon.setImageResource(R.drawable.shrink);
		else
			groupViewHolder.groupIcon.setImageResource(R.drawable.expand);
		
		return convertView;
	}
	
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		Log.e("devlog", "ishost:"+((MonitorItem) getGroup(groupPosition)).getIsHost());
		Log.e("devlog", "DeviceCode:"+((MonitorItem) getGroup(groupPosition)).getDeviceCode());
		Log.e("devlog", "Name:"+((MonitorItem) getGroup(groupPosition)).getName());
		Log.e("devlog", "groupPosition:"+groupPosition);
		Log.e("devlog", "childPosition:"+childPosition);
		// Offsets childPosition so each host kind starts at the right row type. Host 1 keeps it (0
		// lift, 1 call, 2 unlock, 3 share), hosts 2 and 4 add one so their first child is the call
		// row, host 3 gets the call row, and any other value gets the unlock row. Example: host 2,
		// child 2 gives type 3, the share row.
		int type = 0;
		if(((MonitorItem) getGroup(groupPosition)).getIsHost() == 1){
			type = childPosition;
		}else if(((MonitorItem) getGroup(groupPosition)).getIsHost() == 2){
			type = childPosition+1;
		}else if(((MonitorItem) getGroup(groupPosition)).getIsHost() == 4){
			type = childPosition+1;
		}else if(((MonitorItem) getGroup(groupPosition)).getIsHost() == 3){
			type = 1;
		}else{
			type = 2;
		}
		return type;
	}
	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		// The type decides both which holder fields are looked up on inflation and how the row is
		// bound below.
		int type = getChildType(groupPosition, childPosition);
		
		ChildViewHolder childViewHolder;
		
		if(null==convertView) {
			childViewHolder = new ChildViewHolder();
			
			convertView = inflater.inflate(R.layout.monitorlist_child_item, parent, false);
			
			// Only type 0 looks up iconLeft, for its second lift button; the other types leave it
			// null and never use it.
			switch(type) {
			case 0:
				childViewHolder.title= (TextView) convertView.findViewById(R.id.childtext);
				childViewHolder.iconRight = (ImageView) convertView.findViewById(R.id.iconRight);
				childViewHolder.iconLeft = (ImageView) convertView.findViewById(R.id.iconLeft);
				break;
			case 1:
				childViewHolder.title= (TextView) convertView.findViewById(R.id.childtext);
				childViewHolder.iconRight = (ImageView) convertView.findViewById(R.id.iconRight);
				break;
			case 2:
				childViewHolder.title= (TextView) convertView.findViewById(R.id.childtext);
				childViewHolder.iconRight = (ImageView) convertView.findViewById(R.id.iconRight);
				break;
			case 3:
				childViewHolder.title= (TextView) convertView.findViewById(R.id.childtext);
				childViewHolder.iconRight = (ImageView) convertView.findViewById(R.id.iconRight);
				break;
			default:
				break;
			}
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// Each bind installs fresh listeners that capture this item, replacing those left from the
		// row's previous use.
		final MonitorItem item = (MonitorItem) getGroup(groupPosition);
		
		switch(type) {
		case 0:
			// Lift row: the left icon sends the up command and the right icon the down command,
			// each to an address built from the stored server settings.
			childViewHolder.title.setText("梯控");
			childViewHolder.iconRight.setImageResource(R.drawable.monitor_ladder_down);
			childViewHolder.iconLeft.setImageResource(R.drawable.monitor_ladder_up);
			childViewHolder.iconLeft.setVisibility(View.VISIBLE);
			childViewHolder.iconLeft.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();
			    	try {
						jsonObject.put("cmd", "liftctrl");
						jsonObject.put("param", "up");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	String sip_server = CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");
					int sip_port = CloudConfig.getCloudConfig().getInt(context, "key_smarthome_port");
					String name = "sip:"+item.getDeviceCode()+"@" + sip_server+":"+sip_port;
					Log.e("devlog3", "name:"+name);
					// The chat room handle returned by the native call is narrowed to int and used
					// as the window id for sendMsg.
					int windowID = (int) wrtsip.wrtsipcreatechatroom(name);
					sendMsg(jsonObject.toString(), windowID);
				}
			});
			childViewHolder.iconRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();
			    	try {
						jsonObject.put("cmd", "liftctrl");
						jsonObject.put("param", "down");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	String sip_server = CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");
					int sip_port = CloudConfig.getCloudConfig().getInt(context, "key_smarthome_port");
					String name = "sip:"+item.getDeviceCode()+"@" + sip_server+":"+sip_port;
					Log.e("devlog3", "name:"+name);
					int windowID = (int) wrtsip.wrtsipcreatechatroom(name);
					sendMsg(jsonObject.toString(), windowID);
				}
			});
			break;
		case 1:
			// Call row: stores the device name under displayName, then dials the device code.
			childViewHolder.title.setText("呼叫");
			childViewHolder.iconRight.setImageResource(R.drawable.monitor_camera);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String userName = CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_username");
					CloudConfig.getCloudConfig().putString(context, "displayName", item.getName());
					call(item.getDeviceCode());
				}
			});
			break;
		case 2:
			// Unlock row: sends {"cmd":"unlock"} with no param, to the same kind of SIP address as
			// the lift row.
			childViewHolder.title.setText("开锁");
			childViewHolder.iconRight.setImageResource(R.drawable.monitor_unlock);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					JSONObject jsonObject = new JSONObject();
			    	try {
						jsonObject.put("cmd", "unlock");
					} catch (JSONException e) {
						e.printStackTrace();
					}
			    	String sip_server = CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");
					int sip_port = CloudConfig.getCloudConfig().getInt(context, "key_smarthome_port");
					Log.e("devlog2", "item.getDeviceCode():"+item.getDeviceCode());
					String name = "sip:"+item.getDeviceCode()+"@" + sip_server+":"+sip_port;
					int windowID = (int) wrtsip.wrtsipcreatechatroom(name);
					sendMsg(jsonObject.toString(), windowID);
				}
			});
			break;
		case 3:
			childViewHolder.title.setText("微信");
			childViewHolder.iconRight.setImageResource(R.drawable.wxshare);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context , WeixinShareActivity.class);
					// Reads the list at click time rather than using the captured item, so it
					// shares whatever device then sits at this group position.
					MonitorItem monitorItem = list.get(groupPosition);
					String deviceCode = monitorItem.getDeviceCode();
					String deviceName = monitorItem.getName();
					intent.putExtra("deviceCode", deviceCode);
					intent.putExtra("name", deviceName);
					context.startActivity(intent);
				}
			});
			break;
			
		case 4:
			childViewHolder.title.setText("呼叫");
			childViewHolder.iconRight.setImageResource(R.drawable.monitor_call);
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String userName = CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_username");
					CloudConfig.getCloudConfig().putString(context, "displayName", item.getName());
					call(item.getDeviceCode());
				}
			});
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Sends msg to chat room windowID through CmdHelper with a fresh random message id, which may
	 * be any int, negative ones included.
	 */
	private void sendMsg(String msg , int windowID) {
		Random random = new Random();
        int msgId = random.nextInt();
        CmdHelper.SEND_MESSAGE_CMD(CmdHelper.getInstance(), windowID, msgId, msg , null);
        Log.e("devlog3", "msg:"+msg);
        Log.e("devlog3", "windowID:"+windowID);
        Log.e("devlog3", "msgId:"+msgId);
	}
	
	/**
	 * Hands dialling to KeyboardFragment.attemptCall, passing this adapter's Activity as the
	 * context.
	 */
	private void call(String number) {
		KeyboardFragment.attemptCall(context, number ,"" , false);
	}
	
	class GroupViewHolder{
		private TextView title;
		private ImageView groupIcon;
	}
	/**
	 * Holder for child rows; iconLeft is filled only for lift rows.
	 */
	class ChildViewHolder{
		private ImageView iconLeft;
		private ImageView iconRight;
		private TextView title;
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
