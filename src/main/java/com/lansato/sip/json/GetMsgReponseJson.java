package com.lansato.sip.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of /rest/msg/getMsgByID: the messages, each a notice (its time and texts, kept as a
 * push notice) or a ring or talking advert (its pictures, downloaded).
 */
public class GetMsgReponseJson {
	private ArrayList<Value> values = new ArrayList<Value>();

	/**
	 * Reads {values: [{messageid, messagetype, time, textContents: [text], pictures: [{content:
	 * {cellphone: url}}]}]}; time, textContents and pictures may be absent. Returns null for null
	 * input, a missing list, id or type.
	 */
	public static GetMsgReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		GetMsgReponseJson mGetMsgReponseJson = new GetMsgReponseJson();
		try {
			JSONArray valueJs = jsonobj.getJSONArray("values");
			for (int n = 0; n < valueJs.length(); n++) {
				JSONObject valueJo = valueJs.getJSONObject(n);
				Value value = new Value();
				value.messageid = valueJo.getInt("messageid");
				value.messagetype = valueJo.getInt("messagetype");
				value.time = valueJo.optLong("time");
				JSONArray textJs = valueJo.optJSONArray("textContents");
				for (int i = 0; textJs != null && i < textJs.length(); i++) {
					value.textContents.add(textJs.getString(i));
				}
				JSONArray pictureJs = valueJo.optJSONArray("pictures");
				for (int i = 0; pictureJs != null && i < pictureJs.length(); i++) {
					JSONObject contentJo = pictureJs.getJSONObject(i).getJSONObject("content");
					Picture picture = new Picture();
					for (Iterator<String> keys = contentJo.keys(); keys.hasNext();) {
						String key = keys.next();
						picture.content.put(key, contentJo.getString(key));
					}
					value.pictures.add(picture);
				}
				mGetMsgReponseJson.values.add(value);
			}
		} catch (Exception e) {
			return null;
		}
		return mGetMsgReponseJson;
	}

	public ArrayList<Value> getValues() {
		return values;
	}

	public static class Value {
		public static final int MESSAGETYPE_NOTICE = 1;
		public static final int MESSAGETYPE_ADVERT_RING = 2;
		public static final int MESSAGETYPE_ADVERT_TALKING = 3;
		private int messageid;
		private int messagetype;
		private long time;
		private ArrayList<String> textContents = new ArrayList<String>();
		private ArrayList<Picture> pictures = new ArrayList<Picture>();
		public int getMessageid() {
			return messageid;
		}
		public int getMessagetype() {
			return messagetype;
		}
		/** Milliseconds since 1970, as PushNotice keeps it. */
		public long getTime() {
			return time;
		}
		public ArrayList<String> getTextContents() {
			return textContents;
		}
		public ArrayList<Picture> getPictures() {
			return pictures;
		}
	}

	/**
	 * One advert picture: its URLs by screen kind ("cellphone" for phones).
	 */
	public static class Picture {
		private Map<String, String> content = new HashMap<String, String>();
		public Map<String, String> getContent() {
			return content;
		}
	}
}
