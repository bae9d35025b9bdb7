/*
 * Holds the parsed screens in config order and which one is showing; BT_activity_host and
 * BT_fragment read and set the current screen through the shared rootApp instance.
 */
package com.galbemex;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The app's model: the screens from the app's config and the screen now showing.
 */
public class BT_application {
	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_item currentScreenData = null;

	public BT_application(JSONArray theScreens) throws JSONException {
		// Each element must be a JSON object, or getJSONObject throws and no application is built.
		for (int i = 0; i < theScreens.length(); i++) {
			screens.add(new BT_item(theScreens.getJSONObject(i)));
		}
	}

	public ArrayList<BT_item> getScreens() {
		// Returns the live list, not a copy.
		return screens;
	}

	/**
	 * The screen with this id, or null when the config has none.
	 */
	public BT_item getScreenDataByItemId(String theItemId) {
		// With duplicate ids the first in config order wins; a null id matches nothing.
		for (BT_item theScreen : screens) {
			if (theScreen.getItemId().equals(theItemId)) {
				return theScreen;
			}
		}
		return null;
	}

	public BT_item getCurrentScreenData() {
		return currentScreenData;
	}

	public void setCurrentScreenData(BT_item theScreenData) {
		currentScreenData = theScreenData;
	}
}
