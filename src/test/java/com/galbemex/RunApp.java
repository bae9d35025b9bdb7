/*
 * Runs the app on its shipped config with Twitter registered and prints what happened, for looking
 * at the app by hand rather than checking it: the log, every intent started, and the last dialog.
 */
package com.galbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app with its shipped config, with the Twitter stand-in, and prints the app's log, each intent it
 * started and any dialog it showed. Not part of the test run: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() throws Exception {
		// Sends log lines, the galbemex tag among them, to standard output while the app runs.
		ShadowLog.stream = System.out;
		AppRunner.registerTwitter();
		BT_activity_host activity = AppRunner.start(null);
		Intent intent;
		// getNextStartedActivity removes each intent it returns, so the loop ends once all intents
		// are printed.
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("started: action=" + intent.getAction() + " component=" + intent.getComponent()
					+ " EXTRA_TEXT=" + intent.getStringExtra(Intent.EXTRA_TEXT) + " EXTRA_STREAM=" + intent.getParcelableExtra(Intent.EXTRA_STREAM));
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when the app showed no alert dialog.
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
