package com.lansato.sip.json;

/**
 * Holds the row type of the unlock records that UnlockLogActivity reads from the swipelog answer.
 */
public class UnlockLogGetJson {

	public static class DataEntity {
		private String deviceName;
		private String deviceNumber;
		private String insertTime;
		public String getDeviceName() {
			return deviceName;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		public String getDeviceNumber() {
			return deviceNumber;
		}
		public void setDeviceNumber(String deviceNumber) {
			this.deviceNumber = deviceNumber;
		}
		public String getInsertTime() {
			return insertTime;
		}
		public void setInsertTime(String insertTime) {
			this.insertTime = insertTime;
		}
	}
}
