package com.lansato.sip.json;

import org.json.JSONObject;

public class RegisterReponseJson {
	private int status;
	private String result;

	/**
	 * Reads "status" and the optional "result" text ("" when absent). Returns null for null input
	 * or when "status" is missing or not a number.
	 */
	public static RegisterReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		RegisterReponseJson mRegisterReponseJson = new RegisterReponseJson();
		try {
			mRegisterReponseJson.status = jsonobj.getInt("status");
			mRegisterReponseJson.result = jsonobj.optString("result");
		} catch (Exception e) {
			return null;
		}
		return mRegisterReponseJson;
	}

	public int getStatus() {
		return status;
	}

	public String getResult() {
		return result;
	}
}
