/*
 * Turns an alarm-list answer into a status and a list of Alarm entries. parse is all or nothing,
 * so one bad entry discards the whole answer.
 */
package com.lansato.sip.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAlarmListReponseJson {
	private int status;
	/**
	 * Starts empty, so a parsed answer without "alarms" still gives a non-null list.
	 */
	private ArrayList<Alarm> alarms = new ArrayList<Alarm>();

	/**
	 * Reads {status, alarms: [{alarmID, alarmType, alarmTime}]}; "alarms" may be absent (no
	 * alarms). Returns null for null input, a missing status or a bad entry.
	 */
	public static GetAlarmListReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		GetAlarmListReponseJson mGetAlarmListReponseJson = new GetAlarmListReponseJson();
		try {
			mGetAlarmListReponseJson.status = jsonobj.getInt("status");
			// optJSONArray yields null when "alarms" is absent or is not an array. The loop guard
			// then skips it, leaving the list empty.
			JSONArray alarmJs = jsonobj.optJSONArray("alarms");
			for (int n = 0; alarmJs != null && n < alarmJs.length(); n++) {
				// Each entry needs all three keys; a missing one throws, and parse then returns
				// null.
				JSONObject alarmJo = alarmJs.getJSONObject(n);
				Alarm alarm = new Alarm();
				alarm.alarmID = alarmJo.getInt("alarmID");
				alarm.alarmType = alarmJo.getString("alarmType");
				alarm.alarmTime = alarmJo.getString("alarmTime");
				mGetAlarmListReponseJson.alarms.add(alarm);
			}
		} catch (Exception e) {
			return null;
		}
		return mGetAlarmListReponseJson;
	}

	public int getStatus() {
		return status;
	}

	public ArrayList<Alarm> getAlarms() {
		return alarms;
	}

	public static class Alarm {
		private int alarmID;
		private String alarmType;
		private String alarmTime;
		public int getAlarmID() {
			return alarmID;
		}
		public String getAlarmType() {
			return alarmType;
		}
		public String getAlarmTime() {
			return alarmTime;
		}
	}
}
