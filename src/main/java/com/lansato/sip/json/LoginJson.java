/*
 * Builds the login request body, nesting user name and password beside a "dev-info" object that
 * holds the fixed device value and the settable ca string.
 */
package com.lansato.sip.json;

import com.lansato.sip.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginJson {
	private String userName;
	private String password;// 用户密码
	/**
	 * Final and read from the application when the object is created, so it has a getter but no
	 * setter.
	 */
	private final String dev = MyApplication.DEV;
	private String ca;
	public JSONObject getJson(){
       try {

            JSONObject json = new JSONObject();
            JSONObject loginJson = new JSONObject();
            // Null fields become empty strings so every key is always sent, giving
            // {"login":{"userName":"","password":"","dev-info":{"dev":...,"ca":""}}} for an
            // untouched object.
            loginJson.put("userName", userName==null?"":userName);
            loginJson.put("password", password==null?"":password);

            JSONObject devInfoJson = new JSONObject();
            devInfoJson.put("dev", dev==null?"":dev);
            devInfoJson.put("ca", ca==null?"":ca);

         loginJson.put("dev-info", devInfoJson);
         json.put("login", loginJson);
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDev() {
		return dev;
	}
	
	
	
	public String getCa() {
		return ca;
	}
	public void setCa(String ca) {
		this.ca = ca;
	}
	
	
}
