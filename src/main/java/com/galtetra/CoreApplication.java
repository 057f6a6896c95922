/*
 * Holds shared application state. onCreate configures logging, creates the static Preferences,
 * installs a logging uncaught-exception handler and initialises the purchase manager. The user
 * profile, goods and prices are read lazily from JSON files in app storage on first access and
 * cached in fields. Their setters replace the cached object and rewrite the matching file, so
 * later reads in the same process come from memory. The profile file name comes from the login
 * stored in Preferences, so preferences must exist before the profile is first read.
 */
package com.galtetra;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.util.SkuDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.purchase.PurchaseManager;
import com.galtetra.service.entities.Goods;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.Log4J;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class CoreApplication extends Application{
	private PurchaseManager purchaseManager;
	private Tracker tracker;
	private UserProfile userProfile;
	private static boolean skipRegistration;
	/**
	 * Static so that code without a CoreApplication reference, such as AdsManager.show, can read
	 * it; it is null until onCreate assigns it.
	 */
	private static Preferences preferences;
	private Goods goods;
	private Map<String, SkuDetails> prices;
		
	private final Logger log = Logger.getLogger(CoreApplication.class);
	
	@Override
	public void onCreate() {
		Log4J.configure();
		
		// Must come before any getPreferences call, including the login lookup in getUserProfile.
		preferences = new Preferences(getApplicationContext()); 
		
		// Logs uncaught exceptions, then hands them on to the handler set before it (the platform's,
		// which ends the process).
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {
				log.debug("GLOBAL APPLICATION ERROR: ", throwable);
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, throwable);
				}
			}				
		});		

		purchaseManager = new PurchaseManager();
		purchaseManager.init(this);		
	}		
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker; later calls return the
	 * cached one.
	 */
	public synchronized Tracker getDefaultTracker() {
	    if (tracker == null) {
	    	GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	        tracker = analytics.newTracker(R.xml.analytics);
	    }
    
	    return tracker;
	}

	public static Preferences getPreferences(){
		return preferences;
	}
	
	/**
	 * Copies the list before emptying it, so the caller gets every notification marked cancelled
	 * while the profile saved through setUserProfile holds none. For a profile with three
	 * notifications, three entries with cancel set to true are returned and the stored list is
	 * empty. Receiver treats a cancelled notification as a request to remove it from the status
	 * bar.
	 */
	public synchronized List<Notification> clearNotifications(){
		UserProfile profile = getUserProfile();		
		List<Notification> notifications = profile.getNotifications();
		List<Notification> canceledNotifications = new ArrayList<Notification>(notifications);
		for(Iterator<Notification> iter = notifications.iterator(); iter.hasNext();){
			Notification notification = iter.next();			
			notification.setCancel(true);
			
			// Removing through the iterator lets the list change during the loop.
			iter.remove();
		}
		setUserProfile(profile);
		
		return canceledNotifications;
	}
	
	public UserProfile getUserProfile() {	
		// Loads at most once per process, from the stored login plus ".txt".
		if(userProfile == null){
			final String username = getPreferences().getString(Preferences.USER_LOGIN);
			initUserProfile(username);		
		}
		return userProfile;
	}

	public static boolean isSkipRegistration() {
		return skipRegistration;
	}

	public static void setSkipRegistration(boolean skipRegistration) {
		CoreApplication.skipRegistration = skipRegistration;
	}	
	
	/**
	 * Returns the cached profile whenever one exists, whatever username is passed; only the first
	 * call reads username + ".txt" and parses it.
	 */
	public UserProfile initUserProfile(final String username){		
		if(userProfile == null){
			final String json = FileUtils.readFile(this, username + ".txt");
			userProfile = JsonUtils.fromJson(UserProfile.class, json);
		}
		return userProfile;
	}

	public synchronized void setUserProfile(UserProfile userProfile) {
		this.userProfile = userProfile;
		final String json = JsonUtils.toJson(userProfile);
		// Written under the profile's own login plus ".txt", the same name that initUserProfile
		// reads.
		FileUtils.saveToFile(this, userProfile.getLogin() + ".txt", json);
	}

	public PurchaseManager getPurchaseManager() {
		return purchaseManager;
	}
	
	public Goods getGoods() {
		if(goods == null){
			final String json = FileUtils.readFile(this, "goods.txt");
			goods = JsonUtils.fromJson(Goods.class, json);
		}
		return goods;
	}
	
	public void setGoods(Goods goods) {
		this.goods = goods;
		final String json = JsonUtils.toJson(goods);
		// Deletes before writing, so goods.txt holds only the latest JSON.
		FileUtils.deleteFile(this, "goods.txt");
		FileUtils.saveToFile(this, "goods.txt", json);
	}	
	
	public Map<String, SkuDetails> getPrices(){
		// An empty cached map counts as not loaded, so the file is read again.
		if(prices == null || prices.isEmpty()){
			final String json = FileUtils.readFile(this, "prices.txt");
			prices = JsonUtils.convertSkuDetails(json);					
		}		
		// Never returns null: when conversion yields null, an empty map is cached and returned.
		prices = prices == null ? new HashMap<String, SkuDetails>() : prices;
		
		return prices;
	}
	
	public void setPrices(Map<String, SkuDetails> prices){
		this.prices = prices;
		final String json = JsonUtils.toJson(prices);
		// A null or empty map only replaces the cache. The file keeps the last non-empty prices,
		// which getPrices reloads because an empty cache counts as not loaded.
		if(prices != null && !prices.isEmpty()){
			FileUtils.deleteFile(this, "prices.txt");
			FileUtils.saveToFile(this, "prices.txt", json);
		}
	}	
	
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    // False when there is no active network or it is not yet connected.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
}
