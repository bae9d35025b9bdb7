/*
 * Checks the string helpers directly: URL file names against Android's own Uri parsing, the round
 * trip of stored values with [name] merging, and JSON property defaults.
 */
package com.galbemex;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the share rests on: file names from URLs, stored values and screen properties.
 */
@RunWith(RobolectricTestRunner.class)
public class BT_stringsTest {

	@Test
	public void theFileNameFromAUrlIsTheNameTheShareLooksFor() {
		for (String url : new String[] {"http://h/a/pic.png?size=2#top", "http://h/a/dir/", "http://h"}) {
			String lastSegment = Uri.parse(url).getLastPathSegment();
			// Compared with Uri's own last segment, so this checks only the mapping of null to an
			// empty name, whatever Uri returns for a trailing slash or a bare host.
			assertEquals(lastSegment == null ? "" : lastSegment, BT_strings.getSaveAsFileNameFromURL(url));
		}
		assertEquals("", BT_strings.getSaveAsFileNameFromURL(""));
	}

	@Test
	public void storedValuesAndProperties() throws Exception {
		assertEquals("", BT_strings.getPrefString("neverSet"));
		BT_strings.setPrefString("folder", "images");
		assertEquals("images", BT_strings.getPrefString("folder"));
		// [folder] is replaced, and [neverSet] stays because nothing was stored under it. The
		// final [folder has no closing bracket, so it stays too.
		assertEquals("/images/[neverSet]/[folder", BT_strings.mergeBTVariablesInString("/[folder]/[neverSet]/[folder"));

		JSONObject screen = new JSONObject("{'twitterInitialText':'Hi'}");
		assertEquals("Hi", BT_strings.getJsonPropertyValue(screen, "twitterInitialText", "x"));
		// The default comes back because the JSON lacks this property.
		assertEquals("0", BT_strings.getJsonPropertyValue(screen, "twitterDataFromThisPanel", "0"));
	}
}
