/*
 * Describes what a menu needs from the screen that hosts it: UI-thread access, error and spinner
 * display, back-button locking, click tracking, sound playback, and the current user and baby.
 */
package com.galtetra.utils;

import com.galtetra.entities.Baby;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.MenuItem;

public interface MenuHandler {
	
	void showErrorMessage(final int messageId, final Object[] args);
	
	void runOnUiThread(Runnable runnable);
	
	void closeMenu();
	
	void trackMenuClick(MenuItem menuItem);
	
	void showBabySpinner(int timeout);
	
	void lockBack(boolean lock);
	
	UserProfile getUserProfile();
	
	Baby getBaby();
	
	int playResource(int resourceId);
}
