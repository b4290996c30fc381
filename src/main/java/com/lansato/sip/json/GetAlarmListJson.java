/*
 * Builds the body of an alarm list query from the account's credentials and two numbers.
 */
package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAlarmListJson {
	private String userName;
	private String password;
	private int number;
	private int alarmID;

	/**
	 * Builds {userName, password, number, alarmID}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			// number and alarmID are ints, so unlike the strings they are always sent, as 0 when
			// never set.
			json.put("number", number);
			json.put("alarmID", alarmID);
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
	public void setNumber(int number) {
		this.number = number;
	}
	public void setAlarmID(int alarmID) {
		this.alarmID = alarmID;
	}
}
