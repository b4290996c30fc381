/*
 * Parses the bound-device list into BindDeviceBean objects; unlike the alarm list, the array
 * itself is required.
 */
package com.lansato.sip.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBindListReponseJson {
	private ArrayList<BindDeviceBean> bindDeviceBeans = new ArrayList<BindDeviceBean>();

	/**
	 * Reads {bindDeviceBeans: [{deviceType, devNum, deviceName, deviceCode}]}. Returns null for
	 * null input or when the list or an entry field is missing.
	 */
	public static GetBindListReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		GetBindListReponseJson mGetBindListReponseJson = new GetBindListReponseJson();
		try {
			// An empty array is accepted and gives an empty list; a missing or non-array value
			// throws and makes parse return null.
			JSONArray beanJs = jsonobj.getJSONArray("bindDeviceBeans");
			for (int n = 0; n < beanJs.length(); n++) {
				JSONObject beanJo = beanJs.getJSONObject(n);
				BindDeviceBean bean = new BindDeviceBean();
				// BindDeviceBean has only getters, so its package-private fields are set directly
				// here. This works only because both classes share a package.
				bean.deviceType = beanJo.getString("deviceType");
				bean.devNum = beanJo.getString("devNum");
				bean.deviceName = beanJo.getString("deviceName");
				bean.deviceCode = beanJo.getString("deviceCode");
				mGetBindListReponseJson.bindDeviceBeans.add(bean);
			}
		} catch (Exception e) {
			return null;
		}
		return mGetBindListReponseJson;
	}

	public ArrayList<BindDeviceBean> getBindDeviceBeans() {
		return bindDeviceBeans;
	}
}
