/*
 * Builds the unbind body, naming the device by code and password and the account by userName and
 * password. It uses BindJson's key names without deviceName and deviceType.
 */
package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindJson {
	private String deviceCode;
	private String devicePassword;
	private String userName;
	private String password;

	/**
	 * Builds {deviceCode, devicePassword, userName, password}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("deviceCode", deviceCode);
			json.put("devicePassword", devicePassword);
			json.put("userName", userName);
			json.put("password", password);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setDevicePassword(String devicePassword) {
		this.devicePassword = devicePassword;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
