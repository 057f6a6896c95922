/*
 * Predicts upcoming baby events by simulating a copy of the baby, turns them into scheduled local
 * notifications, and handles notifications when they come back. predictNotifications steps the
 * copy forward one update at a time and collects reminders through createReminder, each dated now
 * plus the simulated elapsed time. It then adds night, silent-mode and end-of-game reminders and
 * hands the list to scheduleReminders. Reminders live in the UserProfile held by CoreApplication
 * and are sent through NotificationManager, and clearNotifications cancels the ones a new
 * prediction replaces. onReceiveNotification shows a choice dialog for sleep and silent-mode
 * reminders and cancels the notification it received.
 */
package com.galtetra.activities;

import android.os.AsyncTask;

import com.galtetra.CoreApplication;
import com.galtetra.entities.Baby;
import com.galtetra.entities.Notification;
import com.galtetra.entities.UserProfile;
import com.galtetra.enums.Mood;
import com.galtetra.enums.NotificationType;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.utils.BabyUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.NotificationManager;
import com.galtetra.utils.RandomUtils;
import com.pelvelix.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class NotificationActivity extends ToyActivity {  
	
	/**
	 * Synchronized on the activity, so two calls don't interleave their writes to the profile.
	 * Each reminder is both stored in the profile and sent, then the profile is set back on the
	 * application.
	 */
	private synchronized void scheduleReminders(List<Notification> notifications)	{
		UserProfile userProfile = ((CoreApplication)getApplication()).getUserProfile();
		for (int i = 0; i < notifications.size(); i++) {
			userProfile.addNotification(notifications.get(i));
			NotificationManager.sendNotification(this, notifications.get(i));
		}
		((CoreApplication)getApplication()).setUserProfile(userProfile);
	}
	
	protected void predictNotifications(final boolean createReminders, final AsyncTask<Void, Void, Void> task) {
		// Stamped on the real baby before the early return, so it happens even for a broken or won
		// baby.
		baby.setDateDuringFastForward(Calendar.getInstance().getTime());
		UserProfile userProfile = ((CoreApplication) getApplication())
				.getUserProfile();
		
		if (baby.isBroken() || baby.isWon()) {
			return;
		}

		// The simulation runs on the copy, so the live baby is not advanced by the prediction.
		Baby predictionBaby = JsonUtils.copy(baby);

		predictionBaby.setPredicting(true);
		predictionBaby.setUpdatesInFastForward(true);

		Mood currentMood = predictionBaby.getMood();
		double foodRate = predictionBaby.getFoodRate();
		double comfortRate = predictionBaby.getComfortRate();
		
		// Limits the 12 follow-up reminders to the first predicted mood change.
		boolean showAlert = true;
		boolean setSleepReminder = false;
		// -1 marks food and comfort as unset; they take the rates at the first simulated step that
		// falls in the night window.
		double food = -1;
		double comfort = -1;

		List<Notification> notifications = new ArrayList<Notification>();
		// Milliseconds of simulated time since now. Each step adds the copy's updateInterval, so
		// the first step's reminders are dated now and later ones at the sum of the earlier
		// intervals.
		int timeInterval = 0;
		while (!predictionBaby.isBroken() && !predictionBaby.isWon()) {
			// Checked every step, so a cancelled task stops without scheduling anything.
			if(task.isCancelled())	{
				return;
			}
			predictUpdate(predictionBaby);
			if (createReminders) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.MILLISECOND, timeInterval);
				
				if(predictionBaby.isShowSaveNotification()) {
					String saveNotificationText = getString(R.string.save_progress, predictionBaby.getName());
					
					createReminder(notifications, userProfile, calendar.getTime(), saveNotificationText, NotificationType.SAVE_BABY);
				}
				
				if (predictionBaby.isShowGrowNotification()) {
					String growingText = getString(R.string.growing_reminder,
							predictionBaby.getName(), String
									.valueOf(predictionBaby.getAge().getAge()));
					createReminder(notifications, userProfile, calendar.getTime(), growingText, NotificationType.BABY_GROWING);
				}
				
				// A change is detected against the last seen mood, so one change yields one
				// reminder rather than one per step.
				if (predictionBaby.getMood() != currentMood) {
					currentMood = predictionBaby.getMood();
					String text = getString(R.string.needs_attention,
							predictionBaby.getName());
					createReminder(notifications, userProfile, calendar.getTime(), text, NotificationType.BABY_MOOD_CHANGED);

					if (showAlert) {
						// Follow-ups repeat every 5 minutes for an hour after the change. With the
						// change at timeInterval 600000 ms, i = 1 gives 900000 ms and i = 12 gives
						// 4200000 ms from now.
						int interval = 5 * 60;
						int count = 12;
						for (int i = 1; i <= count; i++) {
							Calendar followUp = Calendar.getInstance();
							followUp.add(Calendar.MILLISECOND, (i * interval
									* 1000 + timeInterval));
							createReminder(notifications, userProfile, followUp.getTime(), text, NotificationType.BABY_MOOD_CHANGED);
						}

						showAlert = false;
					}
				}

				double newFoodRate = predictionBaby.getFoodRate();
				// Fires only on the step where the food rate crosses from 30 or more to below 30,
				// e.g. 31 then 29, not while it stays low.
				if (foodRate >= 30 && newFoodRate < 30) {
					String text = getString(R.string.hungry_notification);
					createReminder(notifications, userProfile, calendar.getTime(), text, NotificationType.HUNGRY);
				}
				foodRate = newFoodRate;

				double newComfortRate = predictionBaby.getComfortRate();
				// Fires when comfort drops from above 0 to exactly 0.
				if (newComfortRate == 0 && comfortRate > 0) {
					String text = getString(R.string.dirty_notification);
					createReminder(notifications, userProfile, calendar.getTime(), text, NotificationType.DIRTY);
				}
				comfortRate = newComfortRate;
			}
			
			Calendar simulatedTime = Calendar.getInstance();
			simulatedTime.add(Calendar.MILLISECOND, timeInterval);
			// The night window runs from 21:30 to midnight on the simulated clock. Any step in it
			// sets the sleep flag, and the first such step captures food and comfort.
			if ((simulatedTime.get(Calendar.HOUR_OF_DAY) == 21 && simulatedTime.get(Calendar.MINUTE) >= 30)
					|| simulatedTime.get(Calendar.HOUR_OF_DAY) >= 22) {
				setSleepReminder = true;
				if (food == -1 && comfort == -1) {
					food = predictionBaby.getFoodRate();
					comfort = predictionBaby.getComfortRate();
				}
			}
			// updateInterval is added as milliseconds, matching the Calendar.MILLISECOND offsets
			// above.
			timeInterval += predictionBaby.updateInterval;
		}
		if (setSleepReminder) {
			// The sleep reminder needs food or comfort below 50 at the first night step; the
			// silent-mode reminder is added whenever any step reached night.
			if (food < 50 || comfort < 50) {
				setSleepReminder(notifications, predictionBaby.getName());
			}
			setSilentModeReminder(notifications, predictionBaby.getName());
		}
		// Added on every prediction, since it depends only on the profile's silent-mode state and
		// end time.
		setSilenceModeIsStillOnReminder(notifications);

		if (predictionBaby.isBroken() || predictionBaby.isWon()) {
			Calendar finishCal = Calendar.getInstance();
			// finishCal marks the predicted end of the game: now plus all simulated time.
			finishCal.add(Calendar.MILLISECOND, timeInterval);
			String text;
			if (predictionBaby.isBroken()) {
				Calendar takeCareCal = Calendar.getInstance();
				takeCareCal.add(Calendar.MILLISECOND, timeInterval);
				// A warning one hour before the predicted break, skipped when that moment is
				// already past.
				takeCareCal.add(Calendar.HOUR, -1);
				if (takeCareCal.after(Calendar.getInstance())) {
					String takeCareText = getString(R.string.take_care_notification);
					createReminder(notifications, userProfile, takeCareCal.getTime(), takeCareText, NotificationType.BABY_MOOD_CHANGED);
				}

				text = getString(R.string.game_over_reminder,
						predictionBaby.getName());
			} else {
				text = getString(R.string.win_notification);
			}
			
			createReminder(notifications, userProfile, finishCal.getTime(), text, NotificationType.BABY_MOOD_CHANGED);
		}
		
		// Covers a cancel that arrived after the last loop iteration.
		if(!task.isCancelled()) {
			scheduleReminders(notifications);
		}
	}

	/**
	 * Cancels and drops every reminder that a new prediction will rebuild, sleep and silent-mode
	 * reminders included, and every reminder already in the past. Silent-mode-still-on reminders
	 * stay unless they are past.
	 */
	protected void clearNotifications() {
		UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
		List<Notification> notifications = userProfile.getNotifications();
		Calendar now = Calendar.getInstance();
		// Removes from the list returned by getNotifications while iterating it by index.
		for (int i = 0; i < notifications.size(); i++) {
			Notification notification = notifications.get(i);
			if (notification.getType() == NotificationType.BABY_GROWING
					|| notification.getType() == NotificationType.SAVE_BABY
					|| notification.getType() == NotificationType.BABY_MOOD_CHANGED
					|| notification.getType() == NotificationType.HUNGRY
					|| notification.getType() == NotificationType.DIRTY
					|| notification.getDate().getTime() < now.getTimeInMillis() 
					|| notification.getType() == NotificationType.SLEEP_REMINDER
					|| notification.getType() == NotificationType.SILENT_MODE_REMINDER) {
				// Each matching reminder is resent through NotificationManager with cancel set,
				// then dropped from the list.
				notification.setCancel(true);
				NotificationManager.sendNotification(this, notification);
				notifications.remove(notification);
				// Steps back after removal so the element that moved into index i is checked. For
				// example, removing index 2 moves index 3 to 2, and i-- then i++ revisits 2.
				i--;
			}
		}
		((CoreApplication) getApplication()).setUserProfile(userProfile);
	}
	
	protected void clearAllNotifications()	{
		// CoreApplication.clearNotifications returns the notifications, and each is sent through
		// NotificationManager.
		List<Notification> notifications =  ((CoreApplication) getApplication()).clearNotifications();
		for(Notification notification : notifications)	{
			NotificationManager.sendNotification(this, notification);
		}
	};
	
	
	/**
	 * Adds a reminder for 21:30 today only when the current time is before 21:30 and the profile
	 * still allows it; hour and minute are set, while seconds come from the current time.
	 */
	private void setSleepReminder(List<Notification> notifications, String babyName) {
		Calendar now = Calendar.getInstance();
		UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
		
		if (((now.get(Calendar.HOUR_OF_DAY) == 21 && now.get(Calendar.MINUTE) < 30)
				|| now.get(Calendar.HOUR_OF_DAY) < 21) && userProfile.showSleepReminder()) {
			String text = getString(R.string.food_comfort_attentions,
					babyName);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 21);
			cal.set(Calendar.MINUTE, 30);
			createReminder(notifications, userProfile, cal.getTime(), text, NotificationType.SLEEP_REMINDER);
		}
	}
	
	/**
	 * Same 21:30 rule as the sleep reminder, also requiring silent mode to be off and this
	 * reminder enabled; seconds are set to 30.
	 */
	private void setSilentModeReminder(List<Notification> notifications, String babyName) {
		Calendar now = Calendar.getInstance();
		UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
		
		if (((now.get(Calendar.HOUR_OF_DAY) == 21 && now.get(Calendar.MINUTE) < 30)
				|| now.get(Calendar.HOUR_OF_DAY) < 21) && userProfile.showSilentModeReminder() && !userProfile.isSilentMode()) {
			String text = getString(R.string.food_comfort_attentions,
					babyName);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 21);
			cal.set(Calendar.MINUTE, 30);
			cal.set(Calendar.SECOND, 30);
			createReminder(notifications, userProfile, cal.getTime(), text, NotificationType.SILENT_MODE_REMINDER);
		}
	}
	
	/**
	 * Reminds at the silent-mode end time, only while silent mode is on and that time is still
	 * ahead.
	 */
	private void setSilenceModeIsStillOnReminder(List<Notification> notifications) {
		UserProfile userProfile = ((CoreApplication) getApplication()).getUserProfile();
		Calendar now = Calendar.getInstance();
		if(!userProfile.isSilentMode() || userProfile.getSilentModeEndTime().getTime() <= now.getTimeInMillis()) {
			return;
		}
		
		String text = getString(R.string.silent_mode_reminder);
		createReminder(notifications, userProfile, userProfile.getSilentModeEndTime(), text, NotificationType.SILENT_MODE_STILL_ON_REMINDER);
	}
	
	/**
	 * Appends nothing when BabyUtils.isNotificationAllowed rejects the date. Reminders of
	 * different types at the same moment are both kept.
	 */
	private void createReminder(List<Notification> notifications, UserProfile userProfile, Date date, String text, NotificationType type)	{
		if (!BabyUtils.isNotificationAllowed(userProfile, date)) {
			return;
		}
		
		// skip duplicates of the same type at the same moment
		Iterator<Notification> iterator = notifications.iterator();
		while (iterator.hasNext()) {
			Notification item = iterator.next();
			if(item.getType() == type && item.getDate().getTime() == date.getTime())	{
				return;
			}
		}
		
		Notification notification = new Notification();
		notification.setDate(date);
		notification.setText(text);
		notification.setType(type);
		// Id and tag come from RandomUtils, and the username ties the reminder to the profile's
		// login.
		notification.setId(RandomUtils.randomInt());
		notification.setTag(RandomUtils.randomString());
		notification.setUsername(userProfile.getLogin());
		notifications.add(notification);
	}

	/**
	 * For sleep and silent-mode reminders, the dialog's positive choice turns that reminder off in
	 * the profile and clears pending reminders. Other types are only cancelled below.
	 */
	protected void onReceiveNotification(final Notification notification) {
		if (notification.getType() == NotificationType.SLEEP_REMINDER) {
			ChoiceDialog choiceDialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					UserProfile userProfile = ((CoreApplication) NotificationActivity.this.getApplication()).getUserProfile();
					userProfile.setShowSleepReminder(false);
					((CoreApplication) NotificationActivity.this.getApplication()).setUserProfile(userProfile);
					NotificationActivity.this.clearNotifications();
				}
			};
			showChoiceDialog(getString(R.string.sleep_reminder), notification.getText(), R.string.dont_show_again, R.string.ok, choiceDialog);
		} else if(notification.getType() == NotificationType.SILENT_MODE_REMINDER) {
			ChoiceDialog choiceDialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					UserProfile userProfile = ((CoreApplication) NotificationActivity.this.getApplication()).getUserProfile();
					userProfile.setShowSilentModeReminder(false);
					((CoreApplication) NotificationActivity.this.getApplication()).setUserProfile(userProfile);
					NotificationActivity.this.clearNotifications();
				}
			};
			showChoiceDialog(getString(R.string.silent_mode), notification.getText(), R.string.dont_show_again, R.string.ok, choiceDialog);
		} else if (notification.getType() == NotificationType.SILENT_MODE_STILL_ON_REMINDER) {
			ChoiceDialog choiceDialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					// Pending reminders are cleared first, then silent mode is turned off in the
					// profile.
					NotificationActivity.this.clearNotifications();
					UserProfile userProfile = ((CoreApplication) NotificationActivity.this.getApplication()).getUserProfile();
					userProfile.setSilentMode(false);
					((CoreApplication) NotificationActivity.this.getApplication()).setUserProfile(userProfile);
				}
			};
			showChoiceDialog(getString(R.string.silent_mode), notification.getText(), R.string.turn_off, R.string.leave, choiceDialog);
			// Runs as soon as the dialog is shown, before the user answers.
			clearNotifications();
		}
		
		// Every received notification, of any type, is resent with cancel set.
		notification.setCancel(true);
		NotificationManager.sendNotification(this, notification);
	};
	

}
