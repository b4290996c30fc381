package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationJson {
	private String telephone;

	/**
	 * Builds {telephone}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("telephone", telephone);
			return json;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
