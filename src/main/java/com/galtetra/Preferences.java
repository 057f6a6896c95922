/*
 * Thin wrapper over one private SharedPreferences file, plus the string keys the app uses with it.
 * One editor is created in the constructor and reused by every write, and the setters commit after
 * each change. For absent keys the getters return fixed defaults: false, null, 0 or 0L.
 */
package com.galtetra;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	/**
	 * Its value names the profile file that CoreApplication reads.
	 */
	public static final String USER_LOGIN = "userLogin";
	public static final String BABY_NAME = "babyName";
	public static final String BABY_SET = "babySet";
	public static final String ACCESS_TOKEN = "access_token";

	public static final String LEVEL_TWO_UNLOCKED = "levelTwoUnlocked";
	/**
	 * AdsManager.show skips ads while this flag is true.
	 */
	public static final String PAID_REMOVE_ADS = "paidRemoveAds";
	public static final String PAID_FAST_FORWARD = "paidFastForward";
	public static final String PAID_LEVEL_TWO = "paidLevelTwo";
		
	public static final String NANNY_TIME = "nanny_time";
	public static final String GAME_MENU_CLICK_COUNT = "gameMenuClickCount";
	
	public static final String RATE_LAST_NOTIFICATION = "rateLastNotification";
	public static final String FOLLOW_US_DIALOG_TIME = "followUsDialogTime";
	public static final String SUBSCRIBE_DIALOG_TIME = "subscribeDialogTime";	
	public static final String DONOT_SHOW_REMOVE_DIAPER_DIALOG = "dontShowRemoveDiaperDialog";
	
	public static final String DONT_SHOW_SUBSCRIBE_DIALOG = "dontShowSubscribeUsDialog";
	public static final String DONT_SHOW_FOLLOW_US_DIALOG = "dontShowFollowUsDialog";
	public static final String DONT_SHOW_CLOTHING_REMINDER = "dontShowClothingReminder";
	public static final String DONT_SHOW_PARK_NOTIFICATION = "dontShowParkNotification";
	public static final String DONT_SHOW_COLD_OUTSIDE_DIALOG = "dontShowColdOutsideDialog";
	public static final String DONT_SHOW_WATCH_VIDEO_DIALOG = "dontShowWatchVideoDialog";
	
	public static final String DONOT_SHOW_AGAIN = "dontShowAgain";
	public static final String DONOT_SHOW_NANNY_REMINDER = "dontShowNannyReminder";
	public static final String DONOT_SHOW_WARM_WATER_DIALOG = "dontShowWarmWaterDialog";
	public static final String DONT_SHOW_COLD_BATH_DIALOG = "dontShowColdBathDialog";
	public static final String DONT_SHOW_COLD_MILK_DIALOG = "dontShowColdMilkDialog";
	public static final String DONOT_SHOW_WARM_MILK_DIALOG = "dontShowWarmMilkDialog";
	public static final String DONOT_SHOW_DRY_BABY_DIALOG = "dontShowDryBabyDialog";
	public static final String DONOT_SHOW_JUST_BORN_DIALOG = "dontShowJustBornDialog";
	
	/**
	 * Name of the backing file; changing it would make existing installs start from an empty
	 * store.
	 */
	public static final String SHARED_PREFERENCES = "com.galtetra.preferences";
	
	/**
	 * Created once and reused; changes put on it are written only when a method calls commit.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences sharedPreferences;
	
	public Preferences(final Context context){
		this.sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		this.editor = sharedPreferences.edit();
	}
	
	/**
	 * Returns false when the key is absent, the same as a stored false.
	 */
	public boolean getBoolean(final String name){
		boolean property = false;
		if(sharedPreferences.contains(name)){				
			property = sharedPreferences.getBoolean(name, false);
		}	
		
		return property;
	}
	
	public void setBoolean(final String name, boolean value){
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	/**
	 * Returns null for an absent key, and getUserProfile passes that on as the login.
	 */
	public String getString(final String name){
		String property = null;
		if(sharedPreferences.contains(name)){				
			property = sharedPreferences.getString(name, null);
		}	
		
		return property;
	}
	
	public void setString(final String name, final String value){
		editor.putString(name, value);
		editor.commit();			
	}
	
	public void setLong(final String name, final long value){
		editor.putLong(name, value);
		editor.commit();
    }
    
    /**
     * An absent key gives 0L, the same as a stored zero; hasProperty tells them apart.
     */
    public long getLong(final String name) {
        return sharedPreferences.getLong(name, 0L);
    }    
    
	public void setInt(final String name, final int value){
		editor.putInt(name, value);
		editor.commit();
    }
    
    /**
     * An absent key gives 0, as with getLong.
     */
    public int getInt(final String name) {
        return sharedPreferences.getInt(name, 0);
    }
	
	public boolean hasProperty(final String name){
		return sharedPreferences.contains(name);
	}
	
	public void remove(final String key) {
	    editor.remove(key);
	}			
	
	/**
	 * Removes only the menu click count and leaves every other key in place.
	 */
	public void clearNewGamePreferences() {		
		editor.remove(GAME_MENU_CLICK_COUNT);
		editor.commit();		
	}
	
	/**
	 * Wipes every key in this file, including the login and the paid flags, and commits at once.
	 */
	public void clear(){
		editor.clear().commit();		
	}
}
