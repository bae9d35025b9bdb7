/*
 * Runs the launcher activity with Twitter registered before each test and checks three flows: a
 * later panel reusing the values of the first, Back handling across two screens, and the two
 * buttons of the log-in prompt.
 */
package com.galbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Stored panel values, the Back key and the log-in prompt, from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelBackPromptTest {

	@Before
	public void registerTwitter() {
		AppRunner.registerTwitter();
	}

	@Test
	public void aLaterPanelSharesTheStoredValues() throws Exception {
		File savedScreenData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b_screenData.txt");
		// The single | runs createNewFile even when mkdirs succeeds; creating either the folder or
		// the file satisfies the setup check.
		assertTrue(savedScreenData.getParentFile().mkdirs() | savedScreenData.createNewFile());
		// Screen b now asks for the data of a previous panel.
		BT_activity_host activity = AppRunner.start(ShareScreenTest.TWO_SCREENS.replace("'Bye'", "'Bye','twitterDataFromThisPanel':'1'"));
		// Both started intents carry screen a's text and link, so b shared the stored values
		// rather than its own text, Bye.
		assertEquals("Hello https://a.example/", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Hello https://a.example/", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("b", AppRunner.showing(activity).screenData.getItemId());
		// The file planted before start is gone after b's share.
		assertFalse(savedScreenData.exists());
	}

	@Test
	public void backTwicePopsAScreenAndFinishesOnTheFirst() throws Exception {
		BT_activity_host activity = AppRunner.start(ShareScreenTest.TWO_SCREENS);
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The first Back is handled by the screen itself: it shows a toast and keeps b.
		assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
		assertEquals("b", AppRunner.showing(activity).screenData.getItemId());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// The second Back pops to a, which onBackStackChanged records as the current screen.
		assertEquals("a", AppRunner.showing(activity).screenData.getItemId());
		assertFalse(activity.isFinishing());
		// After two more presses on a the activity is finishing; onBackStackChanged calls finish
		// once the back stack is empty.
		activity.onBackPressed();
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theLogInPromptStartsTwitterOnYesAndClosesOnNo() throws Exception {
		BT_activity_host activity = AppRunner.start(null);
		// Drains the share intent started by the config's first screen, so the check below sees
		// only the log-in launch.
		shadowOf(activity).getNextStartedActivity();
		AppRunner.showing(activity).runTwitterAppDialogue();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Run Twitter app now?", shadowOf(dialog).getTitle().toString());
		// The positive button starts LoginActivity by explicit component.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.LoginActivity"), shadowOf(activity).getNextStartedActivity().getComponent());
		AppRunner.showing(activity).runTwitterAppDialogue();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
