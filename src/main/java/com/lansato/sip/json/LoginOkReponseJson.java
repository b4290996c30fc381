package com.lansato.sip.json;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer of /tnserver/user/apps with status 1: the SIP user name (appID) and the bound
 * communities, each with its servers (W_TALK, W_MSG) and their addresses. The nested classes are
 * Serializable, as the list travels in an Intent.
 */
public class LoginOkReponseJson {
	private String appID;
	private ArrayList<BindServerAddress> bindServerAddressList = new ArrayList<BindServerAddress>();

	/**
	 * Returns null for null input or when any key of
	 * {appID, bindServerAddressList: [{id, name, status, serverAddressList: [{name, addressList: [{domin, port}]}]}]}
	 * is missing or of the wrong type. An empty bindServerAddressList means no bound community.
	 */
	public static LoginOkReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		LoginOkReponseJson mLoginOkReponseJson = new LoginOkReponseJson();
		try {
			mLoginOkReponseJson.appID = jsonobj.getString("appID");
			JSONArray bindJs = jsonobj.getJSONArray("bindServerAddressList");
			for (int i = 0; i < bindJs.length(); i++) {
				JSONObject bindJo = bindJs.getJSONObject(i);
				BindServerAddress bind = new BindServerAddress();
				bind.id = bindJo.getString("id");
				bind.name = bindJo.getString("name");
				bind.status = bindJo.getInt("status");
				JSONArray serverJs = bindJo.getJSONArray("serverAddressList");
				for (int j = 0; j < serverJs.length(); j++) {
					JSONObject serverJo = serverJs.getJSONObject(j);
					ServerAddress server = new ServerAddress();
					server.name = serverJo.getString("name");
					JSONArray addressJs = serverJo.getJSONArray("addressList");
					for (int k = 0; k < addressJs.length(); k++) {
						JSONObject addressJo = addressJs.getJSONObject(k);
						Address address = new Address();
						address.domin = addressJo.getString("domin");
						address.port = addressJo.getInt("port");
						server.addressList.add(address);
					}
					bind.serverAddressList.add(server);
				}
				mLoginOkReponseJson.bindServerAddressList.add(bind);
			}
		} catch (Exception e) {
			return null;
		}
		return mLoginOkReponseJson;
	}

	public String getAppID() {
		return appID;
	}

	public ArrayList<BindServerAddress> getBindServerAddressList() {
		return bindServerAddressList;
	}

	/**
	 * One bound community: its 8-digit id, its name, status 2 when its service is paused.
	 */
	public static class BindServerAddress implements Serializable {
		private String id;
		private String name;
		private int status;
		private ArrayList<ServerAddress> serverAddressList = new ArrayList<ServerAddress>();
		public String getId() {
			return id;
		}
		public String getName() {
			return name;
		}
		public int getStatus() {
			return status;
		}
		public ArrayList<ServerAddress> getServerAddressList() {
			return serverAddressList;
		}
	}

	/**
	 * A server of a community by role: "W_TALK" (SIP) or "W_MSG" (messages).
	 */
	public static class ServerAddress implements Serializable {
		private String name;
		private ArrayList<Address> addressList = new ArrayList<Address>();
		public String getName() {
			return name;
		}
		public ArrayList<Address> getAddressList() {
			return addressList;
		}
	}

	public static class Address implements Serializable {
		private String domin;
		private int port;
		public String getDomin() {
			return domin;
		}
		public int getPort() {
			return port;
		}
	}
}
