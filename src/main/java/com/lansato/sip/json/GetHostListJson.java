/*
 * Builds the JSON request body that asks for a host list, nesting the device value, user name and
 * password under one "getHostList" key; callers set the fields, then call getJson.
 */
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
	 * Yields {"getHostList":{"dev","userName","password"}}; a null field is not replaced by an
	 * empty string, so org.json drops that key, and a JSONException gives null.
	 */
	public JSONObject getJson(){
	   try {

		    JSONObject json = new JSONObject();
		    JSONObject hostListJson = new JSONObject();
		    hostListJson.put("dev", dev);
		    hostListJson.put("userName", userName);
		    hostListJson.put("password", password);
		    json.put("getHostList", hostListJson);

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
	public void setPassword(String password) {
		this.password = password;
	}
	
	
	
	
}
