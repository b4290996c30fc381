package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMsgByIdJson {
	private int msgid;

	/**
	 * Builds {msgid}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("msgid", msgid);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}
}
