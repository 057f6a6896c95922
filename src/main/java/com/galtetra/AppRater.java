package com.galtetra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galtetra.constants.Constants;
import com.pelvelix.R;

/**
 * The "rate this app" prompt. Like the follow prompts it is shown at most once a day (the last
 * showing is kept under RATE_LAST_NOTIFICATION) until the user rates or answers never
 * (DONOT_SHOW_AGAIN); later just closes it.
 */
public class AppRater {

	public static void monitor(final Activity activity, final Preferences prefs) {
		if (prefs.getBoolean(Preferences.DONOT_SHOW_AGAIN)) {
			return;
		}
		long now = System.currentTimeMillis();
		if (prefs.hasProperty(Preferences.RATE_LAST_NOTIFICATION)
				&& now - prefs.getLong(Preferences.RATE_LAST_NOTIFICATION) < Constants.ONE_DAY) {
			return;
		}
		prefs.setLong(Preferences.RATE_LAST_NOTIFICATION, now);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_message);
		builder.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.setBoolean(Preferences.DONOT_SHOW_AGAIN, true);
				activity.startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + activity.getPackageName())));
			}
		});
		builder.setNeutralButton(R.string.later, null);
		builder.setNegativeButton(R.string.dont_show_again, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				prefs.setBoolean(Preferences.DONOT_SHOW_AGAIN, true);
			}
		});
		builder.create().show();
	}

}
