/*
 * Gathers the ten fields of a share request into one JSON body. The setters only store values and
 * getJson reads them all at once, so a field set after getJson does not appear in an object
 * already built.
 */
package com.lansato.sip.json;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareWeixinJson {
	private String userName;
	private String password;
	private String communityName;
	private String hostName;
	private String deviceCode;
	private String uuid;
	private int count;
	private String endTime;
	private String beginTime;
	private String srcAppID;

	/**
	 * Builds {userName, password, communityName, hostName, deviceCode, uuid, count, endTime, beginTime, srcAppID}; a null field is left out. Returns null on JSONException.
	 */
	public JSONObject getJson(){
		try {
			JSONObject json = new JSONObject();
			json.put("userName", userName);
			json.put("password", password);
			json.put("communityName", communityName);
			json.put("hostName", hostName);
			json.put("deviceCode", deviceCode);
			json.put("uuid", uuid);
			// count is an int, so it is always present and is 0 if never set, while any of the
			// nine string fields left null is dropped.
			json.put("count", count);
			// endTime and beginTime go out as the strings given; nothing here checks their format
			// or order.
			json.put("endTime", endTime);
			json.put("beginTime", beginTime);
			json.put("srcAppID", srcAppID);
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
	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public void setSrcAppID(String srcAppID) {
		this.srcAppID = srcAppID;
	}
}
