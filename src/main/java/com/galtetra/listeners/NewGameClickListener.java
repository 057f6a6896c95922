/*
 * Starts a new game from the menu, first asking for confirmation when a saved game in "baby.txt"
 * is still in progress. A game counts as finished when the file is absent, cannot be parsed, or is
 * marked won or broken. Only after the user agrees are the saved state's task, notifications and
 * file cleared.
 */
package com.galtetra.listeners;

import android.content.Intent;
import android.view.View;

import com.galtetra.CoreApplication;
import com.galtetra.activities.GameMenuActivity;
import com.galtetra.activities.GameSettingsActivity;
import com.galtetra.entities.Baby;
import com.galtetra.entities.Notification;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.service.TaskManager;
import com.galtetra.utils.FileUtils;
import com.galtetra.utils.JsonUtils;
import com.galtetra.utils.NotificationManager;
import com.pelvelix.R;

import java.util.List;

public class NewGameClickListener implements View.OnClickListener {
	private GameMenuActivity activity;

	public NewGameClickListener(GameMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean fileExists = FileUtils.isFileExists(activity, "baby.txt");
		if (fileExists) {
			String gameData = FileUtils.readFile(activity, "baby.txt");
			Baby baby = JsonUtils.fromJson(Baby.class, gameData);
			// A parse that returns null is treated like a finished game, so bad save data never
			// blocks a new game.
			if (baby == null || baby.isWon() || baby.isBroken()) {
				startNewGame();
			} else {
				activity.showChoiceDialog(R.string.are_you_sure, R.string.starting_new_game, R.string.ok, R.string.cancel, new ChoiceDialog() {
					@Override
					public void onPositiveChoice() {
						// Cancelling the task, handling notifications and deleting the file all
						// happen before the settings screen opens.
						TaskManager.getInstance().cancelTask("predictNotifications");
						clearAllNotifications();
						FileUtils.deleteFile(activity, "baby.txt");
						startNewGame();
					}
				});
			}
		} else {
			startNewGame();
		}
	}

	private void startNewGame() {
		Intent intent = new Intent(activity, GameSettingsActivity.class);
		// The "game" extra set to "newGame" tells GameSettingsActivity it was opened for a new
		// game.
		intent.putExtra("game", "newGame");
		activity.startActivity(intent);
	}

	protected void clearAllNotifications() {
		// Each notification returned by clearNotifications is passed on to sendNotification.
		List<Notification> notifications = ((CoreApplication) activity.getApplication()).clearNotifications();
		for (Notification notification : notifications) {
			NotificationManager.sendNotification(activity, notification);
		}
	}
}
