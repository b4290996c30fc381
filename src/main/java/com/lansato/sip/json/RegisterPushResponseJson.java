package com.lansato.sip.json;

import org.json.JSONObject;

public class RegisterPushResponseJson {
	private int status;

	/**
	 * Reads "status"; returns null for null input or when "status" is missing or not a number.
	 */
	public static RegisterPushResponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		RegisterPushResponseJson mRegisterPushResponseJson = new RegisterPushResponseJson();
		try {
			mRegisterPushResponseJson.status = jsonobj.getInt("status");
		} catch (Exception e) {
			return null;
		}
		return mRegisterPushResponseJson;
	}

	public int getStatus() {
		return status;
	}
}
