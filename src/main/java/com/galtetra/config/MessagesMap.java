package com.galtetra.config;

import com.galtetra.entities.Baby;
import com.galtetra.entities.ResourceMessage;
import com.galtetra.enums.MenuItem;
import com.pelvelix.R;

/**
 * Rules that refuse a menu action in the baby's present state.
 */
public class MessagesMap {

	/**
	 * Returns the message that refuses the action, or null when the action may run.
	 */
	public static ResourceMessage checkAction(MenuItem item, Baby baby) {
		// A burp is needed only in the minute after a feed, while the just-ate flag is set.
		if (item == MenuItem.BURP && !baby.justAte()) {
			return new ResourceMessage(R.string.no_need_to_burp);
		}
		if (item == MenuItem.GIVE_MEDICINE && !baby.isSick()) {
			return new ResourceMessage(R.string.healthy);
		}
		return null;
	}
}
