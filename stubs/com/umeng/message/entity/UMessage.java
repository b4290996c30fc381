/*
 * Stand-in for the Umeng push SDK's message: the custom payload, title and text of a push.
 */
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {
	public String custom;
	public String title;
	public String text;

	public UMessage(JSONObject json) {
		custom = json.optString("custom", null);
		title = json.optString("title", null);
		text = json.optString("text", null);
	}
}
