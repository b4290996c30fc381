package com.lansato.sip.json;

import com.lansato.sip.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class GetHostListJson {
	private String dev = MyApplication.DEV;
	private String userName;
	private String password;// 用户密码
	
	
	public String getDev() {
		return dev;
	}
	public void setDev(String dev) {
		this.dev = dev;
	}
	
	/**
	 * Builds {"getHostList": {dev, userName, password}}. Unlike LoginJson, nulls are not replaced
	 * by empty strings, so a null field is left out of the object. Returns null on JSONException.
	 */
	public JSONObject getJson(){
	   try {

		    JSONObject json = new JSONObject();
		    JSONObject loginJson = new JSONObject();
		    loginJson.put("dev", dev);
		    loginJson.put("userName", userName);
		    loginJson.put("password", password);
		    json.put("getHostList", loginJson);

		    return json;
		} catch (JSONException e) {
		    e.printStackTrace();
		    return null;
		}
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String pssword) {
		this.password = pssword;
	}
	
	
	
	
}
