package com.lansato.sip.json;

import org.json.JSONObject;

public class VerificationReponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static VerificationReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		VerificationReponseJson mVerificationReponseJson = new VerificationReponseJson();
		try {
			mVerificationReponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mVerificationReponseJson;
	}

	public int getStatus() {
		return status;
	}
}
