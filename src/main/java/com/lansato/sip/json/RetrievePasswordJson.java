package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrievePasswordJson {
	private String userName;
	private String password;
	private String verification;

	/**
	 * Builds {userName, password, verification}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			json.put("verification", verification);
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
	public void setVerification(String verification) {
		this.verification = verification;
	}
}
