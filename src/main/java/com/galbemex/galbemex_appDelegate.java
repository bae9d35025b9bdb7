/*
 * Runs before any activity starts. It records itself for getApplication and parses the asset
 * BT_config.json, a JSON array of screens, into the shared rootApp.
 */
package com.galbemex;

import android.app.Application;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;

/**
 * The Application: reads the screens of the app's config (assets/BT_config.json) into rootApp.
 */
public class galbemex_appDelegate extends Application {
	private static galbemex_appDelegate theApplication = null;
	public static BT_application rootApp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first because BT_fileManager and the other helpers reach the application through
		// getApplication.
		theApplication = this;
		try {
			ByteArrayOutputStream theConfig = new ByteArrayOutputStream();
			BT_fileManager.copyStream(getAssets().open("BT_config.json"), theConfig);
			rootApp = new BT_application(new JSONArray(theConfig.toString("UTF-8")));
		} catch (Exception e) {
			// On failure rootApp keeps its previous value, which is null on a fresh start.
			BT_debugger.showIt("galbemex_appDelegate:onCreate could not read BT_config.json: " + e.toString());
		}
	}

	public static Application getApplication() {
		return theApplication;
	}
}
