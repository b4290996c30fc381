/*
 * Parses a community list reply into a status plus a list of entries, each with a name, community
 * code and integer parking flag. parse builds and fills a fresh instance; the list field is also
 * public, so it can be read or swapped without the getter.
 */
package com.lansato.sip.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetParkListReponseJson {
	private int status;
    public ArrayList<ParkList> communityList = new ArrayList<GetParkListReponseJson.ParkList>();

    /**
     * Expects {"status":n,"data":{"community":[...]}}; null input, a missing key or a wrongly
     * typed value all yield null rather than a partly filled object.
     */
    public static GetParkListReponseJson parse(JSONObject jsonobj) {
        GetParkListReponseJson mGetParkListReponseJson = null;
        if (jsonobj == null)
        	mGetParkListReponseJson = null;
        else{
        	mGetParkListReponseJson = new GetParkListReponseJson();
        	try{
        		int status = jsonobj.getInt("status");
        		mGetParkListReponseJson.setStatus(status);
        		  
        		JSONObject dataJO = jsonobj.getJSONObject("data");
	             JSONArray communityJA = dataJO.getJSONArray("community");
	             // Entries are appended in array order, so a list index matches the position in
	             // the reply.
	             for(int n=0;n<communityJA.length();n++){
	                 JSONObject communityJO = communityJA.getJSONObject(n);
	                 GetParkListReponseJson.ParkList park = new GetParkListReponseJson.ParkList();
	                 park.setCommunityCode(communityJO.getString("communityCode")); 
	                 park.setName(communityJO.getString("name"));
	                 // getInt needs a number or numeric string here; a value like "yes" throws and
	                 // fails the whole parse.
	                 park.setParkinglotEnable(communityJO.getInt("parkinglotEnable"));
                    mGetParkListReponseJson.getCommunityList().add(park);
	             }
	             
			}catch(Exception e){
				mGetParkListReponseJson = null;
			}
        }
        
		return mGetParkListReponseJson;
    }
    
    public static class ParkList{
    	private String name;
        private String communityCode;
        private int parkinglotEnable;
        public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getCommunityCode() {
			return communityCode;
		}
		public void setCommunityCode(String communityCode) {
			this.communityCode = communityCode;
		}
		public int getParkinglotEnable() {
			return parkinglotEnable;
		}
		public void setParkinglotEnable(int parkinglotEnable) {
			this.parkinglotEnable = parkinglotEnable;
		}
    }

	public ArrayList<ParkList> getCommunityList() {
		return communityList;
	}

	public void setCommunityList(ArrayList<ParkList> communityList) {
		this.communityList = communityList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
