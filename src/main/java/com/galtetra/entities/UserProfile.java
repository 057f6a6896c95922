/*
 * Holds a user's profile, mapped from JSON keys by Gson annotations, plus local-only settings and
 * some derived state. Purchased product ids and consumable quantities live in lists that are
 * looked up by product id. Turning silent mode on stamps an end time eight hours ahead. A reward
 * counter is tied to the calendar day it started on, so it reads zero on any later day and
 * restarts there. The lists start empty and are returned as they are, so callers share them and
 * can change them.
 */
package com.galtetra.entities;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserProfile {
	
	@SerializedName("Id")
	private int id;

	@SerializedName("Balance")
	private int balance;

	@SerializedName("Score")
	private int score;

	@SerializedName("MaxScore")
	private int maxScore;
	
	@SerializedName("BabySaveItems")
	private int babySaveItems;

	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	@SerializedName("Login")
	private String login;

	@SerializedName("CreatedAt")
	private Date createdAt;

	@SerializedName("ModifiedAt")
	private Date modifiedAt;

	@SerializedName("Babies")
	private ArrayList<BabySaveItem> babies = new ArrayList<BabySaveItem>();

	@SerializedName("Message")
	private String message;
	
	/**
	 * Unlike most fields this one has no JSON key annotation; it starts true until set otherwise.
	 */
	private boolean showSleepReminder = true;
	
	private boolean showSilentModeReminder = true;

	@SerializedName("ProductIDs")
	private ArrayList<Integer> productIds = new ArrayList<Integer>();
	
	private List<Notification> notifications = new ArrayList<Notification>();
	
	@SerializedName("ConsumableProducts")
	private ArrayList<ConsumableProduct> consumableProducts = new ArrayList<ConsumableProduct>();
	
	@SerializedName("RewardsCount")
	private int rewardsCount;

	@SerializedName("RewardsDate")
	private Date rewardsDate;	

	private boolean silentMode;
	
	private Date silentModeEndTime;

	public int getId() {
		return id;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getScore() {
		return score;
	}
	
	public int getMaxScore() {
		return maxScore;
	}
	
	public int getBabySaveItems() {
		return babySaveItems;
	}
	
	public void setBabySaveItems(int babySaveItems) {
		this.babySaveItems = babySaveItems;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public Date getModifiedAt() {
		return modifiedAt;
	}
	
	public ArrayList<BabySaveItem> getBabies() {
		return babies;
	}
	
	public void setBabies(ArrayList<BabySaveItem> babies) {
		this.babies = babies;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<Integer> getProductIds() {
		return productIds;
	}
	
	/**
	 * Appends without checking for an existing entry, so the same id can appear more than once.
	 */
	public void addProductId(Integer id) {
		productIds.add(id);
	}
	
	public ArrayList<ConsumableProduct> getConsumableProducts() {
		return consumableProducts;
	}
	
	/**
	 * Scans the list in order and returns the first entry with this id; an id that was never added
	 * reads as 0.
	 */
	public int getProductQuantity(int productId) {
		for (ConsumableProduct p : consumableProducts) {
			if (productId == p.getProductId()) {
				return p.getQuantity();
			}			
		}
		return 0;
	}
	
	/**
	 * Replaces the stored quantity rather than adding to it: an entry holding 3, called with 2,
	 * ends up holding 2. If several entries share the id, the loop keeps the last one in list
	 * order, and only that one is updated.
	 */
	public void addConsumableProduct(int productId, int quantity) {
		ConsumableProduct product = null;
		for (ConsumableProduct p : consumableProducts) {
			if (productId == p.getProductId()) {
				product = p;
			}			
		}
		if (product == null) {
			product = new ConsumableProduct(productId, quantity);
			consumableProducts.add(product);
		} else {
			product.setQuantity(quantity);
		}		
	}

	public boolean isSilentMode() {
		return silentMode;
	}

	/**
	 * Passing true stamps the end time at now plus eight hours, and passing true again pushes it
	 * forward from the new now. Passing false clears it to null.
	 */
	public void setSilentMode(boolean silentMode) {
		this.silentMode = silentMode;
		if (silentMode) {
			// 8 * 60 * 60 = 28800 seconds.
			int silentModeDuration = 8 * 60 * 60; // 8 hours
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.SECOND, silentModeDuration);
			silentModeEndTime = calendar.getTime();
		} else {
			silentModeEndTime = null;
		}
	}	

	public Date getSilentModeEndTime() {
		return silentModeEndTime;
	}

	/**
	 * Changes only the end time and leaves the silentMode flag as it is, so the two can disagree.
	 */
	public void setSilentModeEndTime(Date silentModeEndTime) {
		this.silentModeEndTime = silentModeEndTime;
	}

	public List<Notification> getNotifications() {
		return notifications;
	}

	public void addNotification(Notification notification) {
		this.notifications.add(notification);
	}
	
	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}

	public boolean showSleepReminder() {
		return showSleepReminder;
	}

	public void setShowSleepReminder(boolean showSleepReminder) {
		this.showSleepReminder = showSleepReminder;
	}

	public boolean showSilentModeReminder() {
		return showSilentModeReminder;
	}

	public void setShowSilentModeReminder(boolean showSilentModeReminder) {
		this.showSilentModeReminder = showSilentModeReminder;
	}	
	
	/**
	 * The stored count only counts if it was stamped today. A count of 5 stamped yesterday reads 0
	 * today, though the field still holds 5 until addRewardsCount resets it.
	 */
	public int getRewardsCount() {
		if (rewardsDate != null && sameDay(rewardsDate)) {
			return rewardsCount;
		} else {
			return 0;
		}
	}

	/**
	 * rewardsDate records the first reward of the day, because same-day calls only increment the
	 * count. The first call on a new day restarts the count at 1 with a fresh date.
	 */
	public void addRewardsCount() {
		if (rewardsDate == null) { // first time
			rewardsDate = Calendar.getInstance().getTime();
			rewardsCount = 1;
		} else { // not first time
			if (sameDay(rewardsDate)) {
				rewardsCount++;
			} else {
				rewardsDate = Calendar.getInstance().getTime();
				rewardsCount = 1;
			}
		}
	}
	
	public Date getRewardsDate() {
		return rewardsDate;
	}

	/**
	 * These setters write the raw values with no day check; getRewardsCount still returns 0 unless
	 * the date falls on today.
	 */
	public void setRewardsDate(Date rewardsDate) {
		this.rewardsDate = rewardsDate;
	}
	
	public void setRewardsCount(int rewardsCount) {
		this.rewardsCount = rewardsCount;
	}

	/**
	 * Formats both moments as year-month-day digits in the default time zone and compares them, so
	 * the time of day is ignored but two moments on either side of local midnight differ. The
	 * annotation silences lint's warning about a pattern formatter built without an explicit
	 * locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean sameDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return sdf.format(calendar.getTime()).equals(sdf.format(date));
	}
}
