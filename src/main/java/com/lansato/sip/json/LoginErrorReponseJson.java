package com.lansato.sip.json;

import org.json.JSONObject;

public class LoginErrorReponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static LoginErrorReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		LoginErrorReponseJson mLoginErrorReponseJson = new LoginErrorReponseJson();
		try {
			mLoginErrorReponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mLoginErrorReponseJson;
	}

	public int getStatus() {
		return status;
	}
}
