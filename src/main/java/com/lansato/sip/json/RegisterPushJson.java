/*
 * Builds the body that registers a device token for push, together with the account credentials
 * and the system and app types.
 */
package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPushJson {
	private String username;
	private String password;
	private String systemType;
	private String appType;
	private String device_token;

	/**
	 * Builds {username, password, systemType, appType, device_token}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			// The keys here are username and device_token, not the userName spelling the other
			// request builders use, so keep them exactly as written.
			json.put("username", username);
			json.put("password", password);
			json.put("systemType", systemType);
			json.put("appType", appType);
			json.put("device_token", device_token);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setSystemType(String systemType) {
		this.systemType = systemType;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setDevice_token(String device_token) {
		this.device_token = device_token;
	}
}
