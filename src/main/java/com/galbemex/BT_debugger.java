/*
 * Writes each message at info level to the Android log under the tag galbemex, which the tests
 * read back.
 */
package com.galbemex;

import android.util.Log;

/**
 * The app's log: every line goes to the Android log under one tag.
 */
public class BT_debugger {

	public static void showIt(String theMessage) {
		Log.i("galbemex", theMessage);
	}
}
