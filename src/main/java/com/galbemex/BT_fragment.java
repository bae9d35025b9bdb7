/*
 * Base class of every screen: it carries its BT_item and loads another config screen through the
 * host activity, so it only works while attached to BT_activity_host.
 */
package com.galbemex;

import android.app.Fragment;

/**
 * A screen of the app: its data from the app's config, shown in BT_activity_host.
 */
public class BT_fragment extends Fragment {
	/**
	 * The runtime subclass name, used as the log prefix.
	 */
	public String fragmentName = getClass().getSimpleName();
	public BT_item screenData = null;

	/**
	 * Shows the screen with this id on the back stack; an unknown id or the screen already showing does nothing.
	 */
	public void loadScreenWithItemId(String theItemId) {
		BT_item theScreenData = galbemex_appDelegate.rootApp.getScreenDataByItemId(theItemId);
		if (theScreenData == null) {
			BT_debugger.showIt(fragmentName + ":loadScreenWithItemId no screen with itemId \"" + theItemId + "\"");
		} else if (theScreenData == galbemex_appDelegate.rootApp.getCurrentScreenData()) {
			BT_debugger.showIt(fragmentName + ":loadScreenWithItemId \"" + theItemId + "\" is already showing");
		} else {
			((BT_activity_host) getActivity()).showScreen(theScreenData);
		}
	}
}
