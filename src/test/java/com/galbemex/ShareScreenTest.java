/*
 * Starts BT_activity_host on the shipped config or on small screen lists. It checks the start
 * screen, the ACTION_SEND intent to the composer, the move to the next screen after it, and the
 * confirm dialog when Twitter is not registered. TWO_SCREENS is also used by PanelBackPromptTest.
 */
package com.galbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start, the share of text and link, the next screen and the missing Twitter app, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreenTest {
	/**
	 * Screen a shares text and link and names b as next; b has only its own text.
	 */
	static final String TWO_SCREENS = "[{'itemId':'a','itemType':'DS_shareToTwitter','twitterInitialText':'Hello','twitterUrlAddress':'https://a.example/','twitterNextScreenItemId':'b'},"
			+ "{'itemId':'b','itemType':'DS_shareToTwitter','twitterInitialText':'Bye'}]";

	@Test
	public void startShowsTheFirstScreenOfTheConfig() throws Exception {
		BT_activity_host activity = AppRunner.start(null);
		// shareScreen is the id of the first screen in the shipped config.
		assertEquals("shareScreen", AppRunner.showing(activity).screenData.getItemId());
		assertEquals("shareScreen", galbemex_appDelegate.rootApp.getCurrentScreenData().getItemId());
	}

	@Test
	public void sharesTextAndLinkToTheComposer() throws Exception {
		AppRunner.registerTwitter();
		BT_activity_host activity = AppRunner.start("[{'itemId':'a','itemType':'DS_shareToTwitter','twitterInitialText':'Hello','twitterUrlAddress':'https://a.example/'}]");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"), intent.getComponent());
		assertEquals("*/*", intent.getType());
		assertEquals("Hello https://a.example/", intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showsTheNextScreenAfterTheComposer() throws Exception {
		AppRunner.registerTwitter();
		BT_activity_host activity = AppRunner.start(TWO_SCREENS);
		assertEquals("b", AppRunner.showing(activity).screenData.getItemId());
		// Both screens are on the back stack, a under b.
		assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void anUnknownNextScreenLeavesTheScreenShowing() throws Exception {
		AppRunner.registerTwitter();
		BT_activity_host activity = AppRunner.start(TWO_SCREENS.replace("'twitterNextScreenItemId':'b'", "'twitterNextScreenItemId':'nowhere'"));
		assertEquals("a", AppRunner.showing(activity).screenData.getItemId());
		// The unknown id reaches the null branch of loadScreenWithItemId, so only a stays.
		assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void withoutTheTwitterAppAsksToConfirmAndCancelCloses() throws Exception {
		// Nothing is registered in this test, so no Twitter activity resolves.
		BT_activity_host activity = AppRunner.start(null);
		// Instead of a share, the screen shows the confirm dialog.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please confirm", shadowOf(dialog).getTitle().toString());
		assertEquals("Twitter app is missing", shadowOf(dialog).getMessage().toString());
		// Cancel only closes the dialog; nothing is started.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
