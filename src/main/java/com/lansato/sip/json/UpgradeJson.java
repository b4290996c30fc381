/*
 * Builds the upgrade request body {"upgrade":{"dev","deviceCode"}} for one device code, with a
 * settable device value.
 */
package com.lansato.sip.json;

import com.lansato.sip.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeJson {
	private String deviceCode;
	/**
	 * Defaults to the application device value, read when the object is created.
	 */
	private String dev = MyApplication.DEV;
	public JSONObject getJson(){
       try {

            JSONObject json = new JSONObject();
            JSONObject upgradeJson = new JSONObject();
            // Null values are sent as empty strings, so both keys always appear; a JSONException
            // yields null instead of throwing.
            upgradeJson.put("dev", dev==null?"":dev);
            upgradeJson.put("deviceCode", deviceCode == null?"":deviceCode);

            json.put("upgrade", upgradeJson);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
	}
	public String getDev() {
		return dev;
	}
	public void setDev(String dev) {
		this.dev = dev;
	}
	public String getDeviceCode() {
		return deviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		this.deviceCode = deviceCode;
	}
	
	
	
}
