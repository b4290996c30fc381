package com.lansato.sip.json;

import org.json.JSONObject;

public class UnBindReponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static UnBindReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		UnBindReponseJson mUnBindReponseJson = new UnBindReponseJson();
		try {
			mUnBindReponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mUnBindReponseJson;
	}

	public int getStatus() {
		return status;
	}
}
