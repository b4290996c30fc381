package com.lansato.sip.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTreeReponseJson {
	/**
	 * The level of the trees below the asked location: 1 rooms, 2 floors, 3 units, 4 buildings,
	 * 5 sub-gardens.
	 */
	private int area;
	private ArrayList<Tree> trees = new ArrayList<Tree>();

	/**
	 * Reads {area, trees: [{text, code}]}. Returns null for null input or when a key is missing.
	 */
	public static GetTreeReponseJson parse(JSONObject jsonobj) {
		if (jsonobj == null)
			return null;
		GetTreeReponseJson mGetTreeReponseJson = new GetTreeReponseJson();
		try {
			mGetTreeReponseJson.area = jsonobj.getInt("area");
			JSONArray treeJs = jsonobj.getJSONArray("trees");
			for (int n = 0; n < treeJs.length(); n++) {
				JSONObject treeJo = treeJs.getJSONObject(n);
				Tree tree = new Tree();
				tree.setText(treeJo.getString("text"));
				tree.setCode(treeJo.getString("code"));
				mGetTreeReponseJson.trees.add(tree);
			}
		} catch (Exception e) {
			return null;
		}
		return mGetTreeReponseJson;
	}

	public int getArea() {
		return area;
	}

	public ArrayList<Tree> getTrees() {
		return trees;
	}

	/**
	 * One place of the community tree: its shown name and its location code.
	 */
	public static class Tree {
		private String text;
		private String code;
		public String getText() {
			return text;
		}
		public void setText(String text) {
			this.text = text;
		}
		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
	}
}
