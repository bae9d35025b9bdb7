/*
 * Hosts every screen as a fragment in the content view. onCreate shows the config's first screen.
 * showScreen builds each later screen by reflection from its itemType, records it as rootApp's
 * current screen and pushes it on the back stack. onBackStackChanged restores that record on a pop
 * and finishes the activity on an empty stack, and onBackPressed hands Back to a DS_shareToTwitter
 * screen instead of popping.
 */
package com.galbemex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * The launcher activity: shows the first screen of the app's config, then each screen loaded after it,
 * on the back stack. It finishes when the back stack is empty.
 */
public class BT_activity_host extends Activity implements FragmentManager.OnBackStackChangedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the first commit so that change is counted too; it takes the count
		// from 0 to 1 and only sets backStackCount.
		getFragmentManager().addOnBackStackChangedListener(this);
		// Requires rootApp to hold at least one screen; the first screen in config order is the
		// start screen.
		showScreen(galbemex_appDelegate.rootApp.getScreens().get(0));
	}

	/**
	 * Shows the screen's class, named by its itemType in this package.
	 */
	public void showScreen(BT_item theScreenData) {
		BT_debugger.showIt("BT_activity_host:showScreen itemId: \"" + theScreenData.getItemId() + "\" itemType: \"" + theScreenData.getItemType() + "\"");
		try {
			// For itemType "DS_shareToTwitter" this loads com.galbemex.DS_shareToTwitter. The
			// class needs a public no-argument constructor and must extend BT_fragment; otherwise
			// the exception is logged below and the showing screen stays.
			BT_fragment theScreen = (BT_fragment) Class.forName(getClass().getPackage().getName() + "." + theScreenData.getItemType()).newInstance();
			theScreen.screenData = theScreenData;
			// Set before the commit, which runs later on the main looper, so the new screen is
			// already current when the push is reported.
			galbemex_appDelegate.rootApp.setCurrentScreenData(theScreenData);
			getFragmentManager().beginTransaction().replace(android.R.id.content, theScreen).addToBackStack(theScreenData.getItemId()).commit();
		} catch (Exception e) {
			BT_debugger.showIt("BT_activity_host:showScreen could not show \"" + theScreenData.getItemType() + "\": " + e.toString());
		}
	}

	/**
	 * The back stack size at the last change, used to tell a pop from a push.
	 */
	private int backStackCount = 0;

	/**
	 * A pop makes the screen showing again the current one; an empty back stack finishes the activity.
	 */
	@Override
	public void onBackStackChanged() {
		// Example: pushing a then b gives counts 1 and 2; a pop gives 1, less than 2, so the
		// restored a becomes current. A push needs no update here because showScreen already set
		// it.
		int count = getFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			finish();
		} else if (count < backStackCount) {
			galbemex_appDelegate.rootApp.setCurrentScreenData(((BT_fragment) getFragmentManager().findFragmentById(android.R.id.content)).screenData);
		}
		backStackCount = count;
	}

	/**
	 * The Back key goes to the showing screen.
	 */
	@Override
	public void onBackPressed() {
		Fragment theScreen = getFragmentManager().findFragmentById(android.R.id.content);
		if (theScreen instanceof DS_shareToTwitter) {
			((DS_shareToTwitter) theScreen).onBackPressed();
		} else {
			// Every other screen gets the default Back, which pops the back stack.
			super.onBackPressed();
		}
	}
}
