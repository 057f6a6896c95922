/*
 * Schedules or cancels an alarm that broadcasts the given Notification to Receiver at the
 * notification's date.
 */
package com.galtetra.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.galtetra.Receiver;
import com.galtetra.entities.Notification;

import org.apache.log4j.Logger;

public class NotificationManager {
	public static final Logger logger = Logger.getLogger(NotificationManager.class);
	
	public static void sendNotification(Activity activity, Notification notification){
		Intent intent = new Intent(activity, Receiver.class);
		intent.putExtra("notification", notification);
	    // The notification id is the request code, so a cancel with the same id matches the alarm
	    // set earlier; FLAG_ONE_SHOT lets the PendingIntent be used once.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(
	    		activity, notification.getId(), intent, PendingIntent.FLAG_ONE_SHOT);

	    AlarmManager alarmManager = (AlarmManager)activity.getSystemService(android.content.Context.ALARM_SERVICE);
	    
	    if(notification.isCancel()){
	    	alarmManager.cancel(pendingIntent);
	    }
	    else {
	    	// RTC_WAKEUP fires at the wall-clock time even while the device sleeps; setting it
	    	// again with an equal PendingIntent replaces the earlier alarm.
	    	alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getDate().getTime(), pendingIntent);
	    }
	}
}
