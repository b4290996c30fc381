package com.lansato.sip.json;

import org.json.JSONObject;

public class UnLogReponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static UnLogReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		UnLogReponseJson mUnLogReponseJson = new UnLogReponseJson();
		try {
			mUnLogReponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mUnLogReponseJson;
	}

	public int getStatus() {
		return status;
	}
}
