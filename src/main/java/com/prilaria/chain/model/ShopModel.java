/*
 * Builds a list of shops, each an id, name and state string, from an API response. fromItems walks
 * the "items" array and passes shop_id, shop_name and state to the constructor, and the getters
 * only return those values.
 */
package com.prilaria.chain.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店舗（一覧表示用）
 *
 */
public class ShopModel {

	private String id;
	private String name;
	private String state;

	public ShopModel(String id, String name, String state) {
		this.id = id;
		this.name = name;
		this.state = state;
	}

	/**
	 * APIの応答 items から店舗リストを作る
	 */
	public static List<ShopModel> fromItems(JSONObject data) throws JSONException {
		// The list keeps the order of the items array, and an empty array gives an empty list. A
		// missing "items" array or a missing key in any item makes org.json throw JSONException,
		// so no partial list is returned.
		List<ShopModel> list = new ArrayList<ShopModel>();
		JSONArray items = data.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			list.add(new ShopModel(item.getString("shop_id"), item.getString("shop_name"), item.getString("state")));
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}
}
