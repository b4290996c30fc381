/*
 * Builds the bind request body, pairing the device's code, name, type and password with the
 * account's userName and password.
 */
package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class BindJson {
	private String deviceCode;
	private String deviceName;
	private String devicePassword;
	private String deviceType;
	private String password;
	private String userName;

	/**
	 * Builds {deviceCode, deviceName, devicePassword, deviceType, password, userName}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("deviceCode", deviceCode);
			json.put("deviceName", deviceName);
			// devicePassword and password are separate keys: the first belongs with deviceCode,
			// the second with userName.
			json.put("devicePassword", devicePassword);
			json.put("deviceType", deviceType);
			json.put("password", password);
			json.put("userName", userName);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public void setDevicePassword(String devicePassword) {
		this.devicePassword = devicePassword;
	}
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
