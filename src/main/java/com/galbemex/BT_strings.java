/*
 * Static helpers over the screen JSON and over one private SharedPreferences file named galbemex;
 * the values stored with setPrefString are the ones mergeBTVariablesInString substitutes.
 */
package com.galbemex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Screen properties, the app's stored values and the names of downloaded files.
 */
public class BT_strings {

	private static SharedPreferences getPrefs() {
		return galbemex_appDelegate.getApplication().getSharedPreferences("galbemex", Context.MODE_PRIVATE);
	}

	/**
	 * The property's value, or the default when the JSON has no such property.
	 */
	public static String getJsonPropertyValue(JSONObject theJsonObject, String propertyName, String defaultValue) {
		return theJsonObject.optString(propertyName, defaultValue);
	}

	public static void setPrefString(String name, String value) {
		// apply writes to disk in the background, but the value can be read from the same
		// preferences at once.
		getPrefs().edit().putString(name, value).apply();
	}

	/**
	 * "" for a name that was never set.
	 */
	public static String getPrefString(String name) {
		return getPrefs().getString(name, "");
	}

	public static void setPrefInteger(String name, int value) {
		getPrefs().edit().putInt(name, value).apply();
	}

	/**
	 * The URL's last path segment, the name a downloaded file is saved under; "" when it has none.
	 */
	public static String getSaveAsFileNameFromURL(String theURL) {
		// The query and fragment are not part of the path, so a URL ending in
		// /a/pic.png?size=2#top gives pic.png. A URL with no path gives null, mapped below to an
		// empty result.
		String theName = Uri.parse(theURL).getLastPathSegment();
		return (theName == null) ? "" : theName;
	}

	/**
	 * Replaces each [name] with the value stored under that name; a name with no stored value stays.
	 */
	public static String mergeBTVariablesInString(String theString) {
		// A name is any run of characters without brackets between [ and ], so "[[a]]" matches
		// only "[a]". Example: with folder stored as images, "/[folder]/[neverSet]/[folder" gives
		// "/images/[neverSet]/[folder", and the unclosed tail never matches.
		Matcher m = Pattern.compile("\\[([^\\[\\]]+)\\]").matcher(theString);
		StringBuffer merged = new StringBuffer();
		while (m.find()) {
			// Checks contains rather than the value, so a name stored with an empty value is still
			// replaced.
			String value = getPrefs().contains(m.group(1)) ? getPrefString(m.group(1)) : m.group();
			// quoteReplacement keeps a $ or \ in a stored value literal, so neither is read as a
			// group reference.
			m.appendReplacement(merged, Matcher.quoteReplacement(value));
		}
		m.appendTail(merged);
		return merged.toString();
	}
}
