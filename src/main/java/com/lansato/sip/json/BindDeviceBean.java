package com.lansato.sip.json;

/**
 * One bound device of GetBindListReponseJson. devNum is the 23-digit room number whose first 8
 * digits are the community id; deviceName reads "community-rest"; deviceType "W_TALK" marks the
 * user's own talk device; deviceCode is its talk id.
 */
public class BindDeviceBean {
	String deviceType;
	String devNum;
	String deviceName;
	String deviceCode;

	public String getDeviceType() {
		return deviceType;
	}
	public String getDevNum() {
		return devNum;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public String getDeviceCode() {
		return deviceCode;
	}
}
