/*
 * Test helper. registerTwitter adds two Twitter activities to Robolectric's package manager so
 * share and log-in intents resolve. start builds BT_activity_host through its full start-up on a
 * given screen list. Tests that need the app present call registerTwitter before start.
 */
package com.galbemex;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Starts the app under Robolectric, and stands in for the installed Twitter app by registering its two activities.
 */
public class AppRunner {

	public static void registerTwitter() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		for (String theClass : new String[] {"com.twitter.android.LoginActivity", "com.twitter.android.composer.ComposerActivity"}) {
			ComponentName component = new ComponentName("com.twitter.android", theClass);
			// LoginActivity's filter is built from Intent.CATEGORY_LAUNCHER and ComposerActivity's
			// from ACTION_SEND. CATEGORY_DEFAULT is added to both because implicit intents only
			// match filters that carry it.
			IntentFilter filter = new IntentFilter(theClass.endsWith("LoginActivity") ? Intent.CATEGORY_LAUNCHER : Intent.ACTION_SEND);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// The IfNotPresent form lets repeated calls reuse an activity that is already
			// registered.
			pm.addActivityIfNotPresent(component);
			try {
				pm.addIntentFilterForActivity(component, filter);
			} catch (Exception e) {
				// Rethrown unchecked so callers need no throws clause.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Starts the launcher activity on the given screens (the shipped config when null). */
	public static BT_activity_host start(String screensJson) throws Exception {
		if (screensJson != null) {
			// Replaces the config the application loaded at start-up. This must happen before the
			// activity is built, because onCreate shows the first screen at once.
			galbemex_appDelegate.rootApp = new BT_application(new JSONArray(screensJson));
		}
		BT_activity_host activity = Robolectric.buildActivity(BT_activity_host.class).setup().get();
		// Runs the posted fragment transaction and whatever the first screen posts, so tests see
		// the shown screen and any started intent.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The screen showing in the activity. */
	public static DS_shareToTwitter showing(BT_activity_host activity) {
		// Throws ClassCastException when the showing screen is not a DS_shareToTwitter.
		return (DS_shareToTwitter) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}
}
