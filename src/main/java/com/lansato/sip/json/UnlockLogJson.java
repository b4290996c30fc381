/*
 * Builds the unlock-log query for one account across several communities.
 */
package com.lansato.sip.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockLogJson {
	private String userName;
	private String password;
	private List<String> communityCodes;

	/**
	 * Builds {userName, password, communityCodes: [code, ...]}. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			// Unlike the other builders, this wraps a list in a JSONArray. The setter keeps the
			// caller's own list, so changes made to it before getJson show up in the body, in list
			// order.
			json.put("communityCodes", new JSONArray(communityCodes));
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
	public void setCommunityCodes(List<String> communityCodes) {
		this.communityCodes = communityCodes;
	}
}
