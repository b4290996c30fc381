package com.lansato.sip.json;

import org.json.JSONObject;

public class BindReponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static BindReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		BindReponseJson mBindReponseJson = new BindReponseJson();
		try {
			mBindReponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mBindReponseJson;
	}

	public int getStatus() {
		return status;
	}
}
