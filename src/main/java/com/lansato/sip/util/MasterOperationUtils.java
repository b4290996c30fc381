/*
 * Runs user actions on a device number: calling, unlocking, lift control and opening a share
 * screen. Unlock and lift control build a small JSON command, form a SIP address from the number
 * plus the server and port stored in CloudConfig, open a chat room to that address and send the
 * command through CmdHelper. Calling compares the number's community prefix with the logged-in
 * community. On a mismatch it switches the stored community, clears the proxy, restarts auto login
 * and calls with a different last argument.
 */
package com.lansato.sip.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lansato.sip.AutoLogin;
import com.lansato.sip.MyApplication;
import com.lansato.sip.config.CloudConfig;
import com.lansato.sip.network.CmdHelper;
import com.lansato.sip.ui.activity.WeixinShareActivity;
import com.lansato.sip.ui.fragment.KeyboardFragment;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.wrtsip;

public class MasterOperationUtils {

	public static void call(Context context, String number, String name){
		callOperate(context, number, name);
	}
	
	public static void unlock(Context context, String number){
		Log.e("ganxinrong9", "unlock:"+number);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("cmd", "unlock");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String sip_server=CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");
		int sip_port=CloudConfig.getCloudConfig().getInt(context, "key_smarthome_port");
		// For example, number 1001, server value S and port 5060 give "sip:1001@S:5060".
		String name="sip:"+number+"@"+sip_server+":"+sip_port;
		Log.e("ganxinrong1", "jsonObject-unlock:"+jsonObject.toString());
		Log.e("ganxinrong1", "name-unlock:"+name);
		// The room handle is cast to int because sendMsg takes the window id as an int.
		int windowID=(int) wrtsip.wrtsipcreatechatroom(name);
		sendMsg(jsonObject.toString(), windowID);
	}
	
	public static void weixinShare(Context context, String number, String name){
		Intent intent=new Intent(context,WeixinShareActivity.class);
		intent.putExtra("deviceCode", number);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}
	
	public static void ladderUp(Context context, String number){
		Log.e("ganxinrong9", "ladderUp:"+number);
		ladderOperate(context, "up", number);
	}
	
	public static void ladder_down(Context context, String number){
		ladderOperate(context, "down", number);
	}

	/**
	 * updown becomes the "param" value, so the wrappers select the direction with "up" or "down".
	 */
	public static void ladderOperate(Context context, String updown,String number){
		Log.e("ganxinrong9", "ladderOperate:"+number);
		JSONObject jsonObject=new JSONObject();
		try {
			jsonObject.put("cmd", "liftctrl");
			jsonObject.put("param", updown);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String sip_server=CloudConfig.getCloudConfig().getString(context, "key_smarthome_server");
		int sip_port=CloudConfig.getCloudConfig().getInt(context, "key_smarthome_port");
		String name="sip:"+number+"@"+sip_server+":"+sip_port;
		Log.e("ganxinrong", "jsonObject.toString():"+jsonObject.toString());
		Log.e("ganxinrong1", "name:"+name);
		
		String device_num=CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "device_num");
		String username=CloudConfig.getCloudConfig().getString(context.getApplicationContext(), "key_username");
		Log.e("ganxinrong1", "device_num:"+device_num);
		CmdHelper instance = CmdHelper.getInstance();
		
		// An unset or empty device number falls back to a fixed default before the display name is
		// set.
		if(device_num==null||device_num.equals("")){
			device_num="07550002010010100100401";
		}
		CmdHelper.SET_DISPLAY_NAME_CMD(instance,  device_num, username);
		int windowID=(int) wrtsip.wrtsipcreatechatroom(name);
		sendMsg(jsonObject.toString(), windowID);
	}
	
	public static void callOperate(Context context,String number, String name){
		// The first 8 characters of the number are the community id; a shorter number is called in
		// the community logged in.
		String noLogin_communityid=number.length() < 8 ? null : number.substring(0, 8);
		// A number shorter than 8 characters is called directly with true as the last argument.
		// Otherwise, for example, "12345678001" gives the prefix "12345678", and it is called
		// directly only if key_communityid equals "12345678".
		if(noLogin_communityid == null || isLoginCommunity(context,noLogin_communityid)){
			KeyboardFragment.attemptCall(context, number, name, true);
			android.util.Log.e("ganxinrong9", "直接拨打number："+number);
		}else{
			android.util.Log.e("ganxinrong9", "不拨打number："+number);
			
			//记录未登录社区信息
			String noLogin_communityName=CloudConfig.getCloudConfig().getString(context, noLogin_communityid);
			((MyApplication)context.getApplicationContext()).setRegisterState(0);
			CmdHelper.SET_CLEAR_PROXY_SERVER_CMD(CmdHelper.getInstance());
			CloudConfig.getCloudConfig().putString(context, "key_communityid", noLogin_communityid);
			CloudConfig.getCloudConfig().putString(context, "key_communityname", noLogin_communityName);
			AutoLogin.getAutoLogin(context).start();
			// The call is attempted right after auto login is started, passing false instead of
			// true.
			KeyboardFragment.attemptCall(context, number, name, false);
		}
	}
	
	private static void sendMsg(String src, int windowID) {
		// Each message gets a random int id, so two sends share an id only by chance.
		int msgId=new Random().nextInt();
		CmdHelper.SEND_MESSAGE_CMD(
				CmdHelper.getInstance(), windowID,
				msgId,
				src, null);
		Log.e("ganxinrong3", "msg:"+src);
		Log.e("ganxinrong3", "windowID:"+windowID);
		Log.e("ganxinrong3", "msgId:"+msgId);
	}
	
	/**
	 * Compares only the first 8 characters of communityid with the stored key_communityid.
	 * communityid must be at least 8 characters long, which callOperate ensures before calling.
	 */
	public static boolean isLoginCommunity(Context context,String communityid){
		String login_communityId=CloudConfig.getCloudConfig().getString(context, "key_communityid");
		String noLogin_communityId=communityid.substring(0, 8);
		if(login_communityId.equals(noLogin_communityId)){
			return true;
		}else{
			return false;
		}
	}
}
