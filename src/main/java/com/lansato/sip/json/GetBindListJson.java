package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBindListJson {
	private String userName;
	private String password;

	/**
	 * Builds {userName, password}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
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
}
