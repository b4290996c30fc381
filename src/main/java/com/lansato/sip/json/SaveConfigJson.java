package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveConfigJson {
	private String userName;
	private String password;
	private boolean configSetting;

	/**
	 * Builds {userName, password, configSetting}; the switch travels as "timeoutIsTransfer:1" or
	 * "timeoutIsTransfer:0", the text the settings screens read back. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			json.put("configSetting", configSetting ? "timeoutIsTransfer:1" : "timeoutIsTransfer:0");
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public void setConfigSetting(boolean configSetting) {
		this.configSetting = configSetting;
	}
}
