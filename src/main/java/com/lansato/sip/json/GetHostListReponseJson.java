/*
 * Turns a host-list reply into a status and three lists of device entries: small, host and manage.
 * parse reads the lists in that order with the same per-entry loop, adding to the lists the new
 * instance already owns through their getters, and returns null if the input is null or any
 * required part is missing or mistyped.
 */
package com.lansato.sip.json;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetHostListReponseJson {
    private int status;
    private ArrayList<Host> hosts = new ArrayList<Host>();
    private ArrayList<Host> manages = new ArrayList<Host>();
    private ArrayList<Host> smalls = new ArrayList<Host>();
    
    /**
     * Returns null for null input; otherwise "status", "hostList" and "manageList" must be
     * present, while "smallList" may be absent. For example
     * {"status":0,"hostList":[],"manageList":[]} gives status 0 and three empty lists.
     */
    public static GetHostListReponseJson parse(JSONObject jsonobj) {
        GetHostListReponseJson mGetHostListReponseJson = null;
        if (jsonobj == null){
        	mGetHostListReponseJson = null;
        }else{
        	mGetHostListReponseJson = new GetHostListReponseJson();
            try {
                int status = jsonobj.getInt("status");
                mGetHostListReponseJson.setStatus(status);
                Log.e("devlog","解析::::::::::::");
                
                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case leaves the small list empty instead of failing.
                if(!jsonobj.isNull("smallList")){
					JSONArray hostJs = jsonobj.getJSONArray("smallList");
					for(int n = 0; n < hostJs.length(); n++){
						GetHostListReponseJson.Host host = new GetHostListReponseJson.Host();
						JSONObject hostSonJs = hostJs.getJSONObject(n);
						// Each entry must have deviceCode, talkId and deviceName, or getString
						// throws and the whole result becomes null.
						host.setDeviceCode(hostSonJs.getString("deviceCode"));
						host.setTalkId(hostSonJs.getString("talkId"));
						host.setDeviceName(hostSonJs.getString("deviceName"));
						// Every parsed entry, in all three lists, is marked "new" whatever the
						// reply contains.
						host.setRemark("new");
						
						mGetHostListReponseJson.getSmalls().add(host);
					}
				}
                
                // Unlike smallList, a missing hostList throws here, so a reply without it parses
                // to null.
                JSONArray hostJs = jsonobj.getJSONArray("hostList");
				for(int n = 0; n < hostJs.length(); n++){
					GetHostListReponseJson.Host host = new GetHostListReponseJson.Host();
					JSONObject hostSonJs = hostJs.getJSONObject(n);
					host.setDeviceCode(hostSonJs.getString("deviceCode"));
					host.setTalkId(hostSonJs.getString("talkId"));
					host.setDeviceName(hostSonJs.getString("deviceName"));
					host.setRemark("new");
					
					mGetHostListReponseJson.getHosts().add(host);
				}
                
				JSONArray manageJs = jsonobj.getJSONArray("manageList");
				for(int n = 0; n < manageJs.length(); n++){
					GetHostListReponseJson.Host host = new GetHostListReponseJson.Host();
					JSONObject manageSonJs = manageJs.getJSONObject(n);
					host.setDeviceCode(manageSonJs.getString("deviceCode"));
					host.setTalkId(manageSonJs.getString("talkId"));
					host.setDeviceName(manageSonJs.getString("deviceName"));
					host.setRemark("new");					
					mGetHostListReponseJson.getManages().add(host);
				}
				
				Log.e("devlog","解析完成::::::::::::");
            } catch (Exception e) {
                mGetHostListReponseJson = null;
            }
        }
        return mGetHostListReponseJson;
    }
    
    public static class Host{
        private String deviceCode;
        private String deviceName;                
        private String talkId;
        private String remark;
		public String getDeviceName() {
			return deviceName;
		}
		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}
		public String getDeviceCode() {
			return deviceCode;
		}
		public void setDeviceCode(String deviceCode) {
			this.deviceCode = deviceCode;
		}
		public String getTalkId() {
			return talkId;
		}
		public void setTalkId(String talkId) {
			this.talkId = talkId;
		}
		public String getRemark() {
			return remark;
		}
		public void setRemark(String remark) {
			this.remark = remark;
		}
		
    }

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<Host> getHosts() {
		return hosts;
	}

	public void setHosts(ArrayList<Host> hosts) {
		this.hosts = hosts;
	}

	public ArrayList<Host> getManages() {
		return manages;
	}

	public void setManages(ArrayList<Host> manages) {
		this.manages = manages;
	}

	public ArrayList<Host> getSmalls() {
		return smalls;
	}

	public void setSmalls(ArrayList<Host> smalls) {
		this.smalls = smalls;
	}
	
	
}
