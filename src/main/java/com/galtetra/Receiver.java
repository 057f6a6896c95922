/*
 * Handles a broadcast carrying a serialized Notification under the extra "notification". When that
 * notification is marked cancelled, it removes the status-bar notification with the same tag and
 * id. Otherwise it clears all of the app's notifications and posts a new one with the notification
 * text. Tapping that notification opens BabyActivity with the same Notification attached.
 */
package com.galtetra;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galtetra.activities.BabyActivity;
import com.galtetra.entities.Notification;
import com.pelvelix.R;

public class Receiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		 NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		 final Intent notificationIntent = new Intent(context, BabyActivity.class);		 

		 Notification notification = (Notification) intent.getSerializableExtra("notification");		 
		 
	     if(notification.isCancel()){
	    	 notificationManager.cancel(notification.getTag(), notification.getId());
	     }else{	    	 
    		// Clearing first keeps at most one of these notifications visible.
    		notificationManager.cancelAll();	                
	                
    		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);

    		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);                 
            notificationBuilder.setContentTitle(context.getString(R.string.app_name));
            notificationBuilder.setContentText(notification.getText());
            // CLEAR_TOP with SINGLE_TOP brings an existing BabyActivity forward instead of
            // stacking a new one.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            notificationIntent.putExtra("notification", notification);
            // With request code 0 and FLAG_UPDATE_CURRENT, every post reuses one pending intent
            // whose extras are replaced by the latest notification.
            final PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);                
             
            notificationBuilder.setContentIntent(pendingNotificationIntent);
            
            android.app.Notification resultNotification = notificationBuilder.build();  
            // Auto-cancel removes the notification when it is tapped.
            resultNotification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notification.getTag(), notification.getId(), resultNotification);            
	     }
	}
}
