package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTreeJson {
	private String userName;
	private String locationCode;

	/**
	 * Builds {userName, locationCode}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("locationCode", locationCode);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setLocationCode(String locationCode) {
		this.locationCode = locationCode;
	}
}
