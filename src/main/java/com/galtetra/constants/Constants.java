/*
 * Shared constants: action, category and analytics labels, save-mode and intent keys, activity
 * request and result codes, file names and suffixes, and time spans in milliseconds. The class
 * holds only compile-time values and does no work of its own.
 */
package com.galtetra.constants;

public class Constants {

	public static final String ACTION_ACTION = "Action";
	public static final String ACTION_SPEND = "Spend";
	public static final String ACTION_BUY = "Buy";
	public static final String ACTION_PURCHASE = "Purchase";
	public static final String ACTION_NEW_GAME = "New Game";

	public static final String CATEGORY_BABY = "Baby";
	public static final String CATEGORY_GAME = "Game";
	public static final String CATEGORY_CREDITS = "Credits";
	public static final String CATEGORY_GAME_STORE = "Game Store";
	public static final String CATEGORY_POPUP = "Popup";

	public static final String ANALYTICS_FB = "FB";
	public static final String ANALYTICS_TW = "TW";
	public static final String ANALYTICS_YOUTUBE = "YOUTUBE";
	public static final String ANALYTICS_CREDITS = "Credits";
	public static final String ANALYTICS_REANIMATE_BABY = "Reanimate Baby";
	public static final String ANALYTICS_SAVE_ITEMS = "Save Items";

	public static final int SHOP_REQUEST_CODE = 3;
	
	public static final String SAVES_MODE = "savesMode";

	public static final String NEW_GAME = "newGame";
	public static final String CONTINUE_GAME = "continueGame";
	public static final String UNFREEZE_FROM_SAVE = "unfreezeFromSave";

	public static final String ACTION_RELOCATE = "Relocate";
	public static final String ACTION_FOLLOW = "Follow";
	
	public static final String BALANCE = "Balance";
	public static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
	public static final String ANONYMOUS = "anonymous";

	/**
	 * 24 × 60 × 60 = 86,400 is computed in int, then the 1000L operand makes the final product
	 * 86,400,000 a long.
	 */
	public static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	public static final int BUY_CLOTHING_RESULT_CODE = 2;

	public static final int REPLACE_SAVES_RESULT_CODE = 1;

	public static final String NAME = "name";

	public static final int TOAST_DURATION = 2000;

	public static final String TXT = ".txt";

	public static final String NOTIFICATION = "notification";
	public static final String PREDICT_NOTIFICATIONS = "predictNotifications";
	
	public static final String PRICES_FILE = "prices.txt";

	public static final String GAME = "game";

	public static final String GOODS_FILE = "goods.txt";

	/**
	 * The base unit for the spans below, so ONE_MINUTE is 60,000 and ONE_HOUR is 3,600,000
	 * milliseconds.
	 */
	public static final int ONE_SECOND = 1000;
	
    public static final int ONE_MINUTE = ONE_SECOND * 60;
	
	/**
	 * The 60L operand makes this product long; ONE_MINUTE itself stays an int.
	 */
	public static final long ONE_HOUR = ONE_MINUTE * 60L;

	public static final String TO_SAVE = "_to_save.txt";
	
	public static final String TEMP = "_temp.txt";

	public static final String BABY_FILE = "baby.txt";
	
	public static final String BABY = "baby";
	
	public static final String WEAR = "wear";
	
	public static final String ANDROID = "ANDROID";
	
	public static final String APP_NAME = "appName";
	
	public static final String APP_VERSION = "app_version";
	
	public static final String BABY_SAVE = "BabySave_";
}
