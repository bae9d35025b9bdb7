/*
 * Wraps one screen's JSON object and reads its id, type and nickname once, at construction; the
 * screen's other properties are read later through getJsonObject.
 */
package com.galbemex;

import org.json.JSONObject;

/**
 * One screen of the app's config: its id, type (the screen's class), nickname and its own JSON.
 */
public class BT_item {
	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	private JSONObject jsonObject = null;

	public BT_item(JSONObject theJsonObject) {
		jsonObject = theJsonObject;
		// A missing key gives an empty string, so these getters never return null.
		itemId = theJsonObject.optString("itemId", "");
		itemType = theJsonObject.optString("itemType", "");
		itemNickname = theJsonObject.optString("itemNickname", "");
	}

	public String getItemId() {
		return itemId;
	}

	public String getItemType() {
		return itemType;
	}

	public String getItemNickname() {
		return itemNickname;
	}

	public JSONObject getJsonObject() {
		return jsonObject;
	}
}
