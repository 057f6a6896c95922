/*
 * Shows the user's saved babies as rows and, depending on the savesMode intent extra, either loads
 * a save from the server or frees a slot by deleting a baby. onStart rebuilds one row per slot or
 * per baby, then adds a final row that opens the purchase of more slots. Each row's listener opens
 * a confirmation dialog whose positive choice shows the spinner and starts a remove or download
 * task. The @PostExecute methods receive the finished task, dismiss the spinner, and then refresh
 * the rows and the cached profile, finish with RESULT_OK, or write the downloaded file and open
 * the game.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtetra.CoreApplication;
import com.galtetra.annotations.PostExecute;
import com.galtetra.controls.Spinner;
import com.galtetra.entities.BabySaveItem;
import com.galtetra.entities.UserProfile;
import com.galtetra.interfaces.ChoiceDialog;
import com.galtetra.interfaces.SingleChoiceDialog;
import com.galtetra.service.ReflectionHandler;
import com.galtetra.service.entities.BabySaveItemResponse;
import com.galtetra.service.entities.BasicBabyRequest;
import com.galtetra.service.tasks.DownloadBabyAsyncTask;
import com.galtetra.service.tasks.RemoveBabyAsyncTask;
import com.galtetra.utils.FileUtils;
import com.pelvelix.R;

import java.util.List;

/**
 * SavesActivity - lists saved games to load or replace.
 * 
 */
public class SavesActivity extends CoreActivity implements ReflectionHandler {
	/**
	 * True when loading a saved game: rows are save slots with a remove icon, and a tap downloads
	 * that baby. False when a slot must be replaced: rows are the existing babies only, and a tap
	 * deletes that baby after an overwrite prompt.
	 */
	private boolean savesMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_layout);
		spinner = new Spinner(this);
		// Defaults to false, so an intent without the extra opens the replace flow.
		savesMode = getIntent().getBooleanExtra("savesMode", false);
		setTitle(savesMode ? R.string.choose_baby : R.string.replace_baby);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onStart() {
		super.onStart();
		LayoutInflater inflater = LayoutInflater.from(this);
		UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
		ViewGroup parent = (ViewGroup) findViewById(R.id.menu_layout);
		int count;
		// In saves mode the count is the number of slots, which can exceed the number of babies;
		// updateList turns the extra indexes into empty slots.
		if (savesMode) {
			count = user.getBabySaveItems();
		} else {
			count = user.getBabies().size();
		}
		// onStart runs again on every return to this activity, for example from
		// BuyMoreItemsActivity, so old rows are cleared and the count reread before rebuilding.
		parent.removeAllViews();
		for (int i = 0; i < count; ++i) {
			// create ui elements for each saved baby
			View view = inflater.inflate(R.layout.save_item, null);
			// Passing !savesMode hides the remove icon in replace mode, where deleting is done by
			// tapping the row itself.
			updateList(view, i, user.getBabies(), !savesMode);
			parent.addView(view);
			Button button = (Button) view.findViewById(R.id.menu_button);
			if (!savesMode) {
				String name = user.getBabies().get(i).getName();
				button.setOnClickListener(new SelectSaveClickListener(name));
			} else {
				// Slots past the end of the baby list get no listener here, so tapping an empty
				// slot does nothing.
				if (i < user.getBabies().size()) {
					String name = user.getBabies().get(i).getName();
					button.setOnClickListener(new DownloadBabyClickListener(name));
				}
			}
		}
		// create ui elements for link to buy more saves
		View view = inflater.inflate(R.layout.save_item, null);
		// The buy-more row reuses the save_item layout but gives the centre column 0.8 of the
		// width and each side 0.1.
		view.findViewById(R.id.left).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
		view.findViewById(R.id.right).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
		view.findViewById(R.id.center).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
		TextView name = (TextView) view.findViewById(R.id.baby_name);
		ImageView remove = (ImageView) view.findViewById(R.id.remove_save);
		name.setText(R.string.buy_more_items);
		remove.setVisibility(View.GONE);
		// Added last, so it is the final child of parent; onBabyRemoved relies on this when it
		// skips the last child.
		parent.addView(view);
		Button button = (Button) view.findViewById(R.id.menu_button);
		button.setOnClickListener(new BuyMoreItemsClickListener());
		button.setContentDescription(name.getText());
	}

	/**
	 * Listener for when the user wants to buy more save item slots.
	 * 
	 */
	class BuyMoreItemsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(SavesActivity.this, BuyMoreItemsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Listener for when the user selects a saved game.
	 * 
	 */
	class SelectSaveClickListener implements View.OnClickListener {
		private String name;

		public SelectSaveClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			// Overwriting is done by deleting the chosen baby; in replace mode onBabyRemoved then
			// finishes with RESULT_OK.
			ChoiceDialog dialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					spinner.show();
					removeBaby(name);
				}

			};
			showChoiceDialog(R.string.app_name, R.string.overwrite_save, R.string.ok, R.string.cancel, dialog);
		}
	}

	/**
	 * Listener for when the user selects a saved game.
	 * 
	 */
	class DownloadBabyClickListener implements View.OnClickListener {
		private String name;

		public DownloadBabyClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			ChoiceDialog dialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					spinner.show();
					downloadBaby(name);
				}

			};
			showChoiceDialog(R.string.are_you_sure, R.string.starting_saved_game, R.string.ok, R.string.cancel, dialog);
		}
	}

	/**
	 * Listener for removing a save from the use account.
	 * 
	 */
	class RemoveBabyClickListener implements View.OnClickListener {
		private String name;

		public RemoveBabyClickListener(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View view) {
			ChoiceDialog dialog = new ChoiceDialog() {

				@Override
				public void onPositiveChoice() {
					spinner.show();
					removeBaby(name);
				}

			};
			showChoiceDialog(R.string.are_you_sure, R.string.remove_baby_save, R.string.ok, R.string.cancel, dialog);
		}
	}

	/**
	 * Update the UI elements for a particular saved game.
	 * 
	 * @param view - the view to update.
	 * @param i - the index of the view.
	 * @param babies - the collection of babies associated with the account.
	 * @param hideRemoveBtn - whether or not to include the remove button.
	 */
	private void updateList(View view, int i, List<BabySaveItem> babies, boolean hideRemoveBtn) {
		TextView name = (TextView) view.findViewById(R.id.baby_name);
		ImageView remove = (ImageView) view.findViewById(R.id.remove_save);
		Button button = (Button) view.findViewById(R.id.menu_button);
		// Rows whose index is inside the list show the name and age, e.g. a baby named Lily aged 3
		// reads "Lily (3)"; the content description copies the label for screen readers.
		if (i < babies.size()) {
			String babyName = babies.get(i).getName();
			name.setText(String.format("%s (%s)", babies.get(i).getName(), babies.get(i).getAge()));
			button.setContentDescription(name.getText());
			if (hideRemoveBtn) {
				remove.setVisibility(View.GONE);
			} else {
				remove.setOnClickListener(new RemoveBabyClickListener(babyName));
			}
			// Reset on every refresh in saves mode, so after a removal shifts the list each row
			// downloads the baby it now shows, not the one captured when the row was built.
			if (savesMode) {
				button.setOnClickListener(new DownloadBabyClickListener(babyName));
			}
		} else {
			name.setText(R.string.empty_title);
			button.setContentDescription(name.getText());
			remove.setVisibility(View.GONE);
			if (savesMode) {
				// Clears a listener left from an earlier baby, so a slot emptied by a removal no
				// longer starts a download.
				button.setOnClickListener(null);
			}
		}
	}

	/**
	 * Called by the async task for when the user removes a saved game.
	 * 
	 * @param asyncTask - remove saved baby async task.
	 */
	@PostExecute(executeClass = RemoveBabyAsyncTask.class)
	public void onBabyRemoved(RemoveBabyAsyncTask asyncTask) {
		// Dismissed before any check, so the spinner is hidden even when the response is null.
		spinner.dismiss();
		if (savesMode) {
			ViewGroup parent = (ViewGroup) findViewById(R.id.menu_layout);
			int childrenCount = parent.getChildCount();
			BabySaveItemResponse response = asyncTask.getResult();
			if (response == null) {
				return;
			}
			// childrenCount - 1 skips the buy-more row. Example: 3 slots, 2 babies, one removed
			// gives 4 children; rows 0 to 2 are refreshed with a one-item list, so row 0 shows the
			// remaining baby and rows 1 and 2 become empty slots.
			for (int i = 0; i < childrenCount - 1; ++i) {
				View child = parent.getChildAt(i);
				updateList(child, i, response.getBabies(), false);
			}
			// The server's list replaces the cached one, so a later rebuild in onStart matches the
			// rows now shown.
			UserProfile user = ((CoreApplication) getApplication()).getUserProfile();
			user.setBabies(response.getBabies());
			((CoreApplication) getApplication()).setUserProfile(user);
		} else {
			// In replace mode a slot is now free, so the activity ends and reports success to its
			// caller.
			setResult(RESULT_OK);
			finish();
		}
	}

	@PostExecute(executeClass = DownloadBabyAsyncTask.class)
	public void onBabyDownloaded(DownloadBabyAsyncTask asyncTask) {
		spinner.dismiss();
		// When the task yields no result or no file, hiding the spinner is all that happens.
		if (asyncTask.getResult() != null && asyncTask.getResult().file != null) {
			// The save is written to baby.txt before the dialog appears; BabyActivity is started,
			// with game set to unfreezeFromSave, only after the user confirms.
			FileUtils.saveToFile(this, "baby.txt", asyncTask.getResult().file);
			SingleChoiceDialog dialog = new SingleChoiceDialog() {

				@Override
				public void onChoice() {
					Intent intent = new Intent(SavesActivity.this, BabyActivity.class);
					intent.putExtra("game", "unfreezeFromSave");
					startActivity(intent);
					finish();
				}
			};
			showSingleChoiceDialog(R.string.app_name, R.string.download_success, R.string.ok, dialog);
		}
	}

	/**
	 * Remove a saved game from the user account.
	 * 
	 * @param name - the name of the baby to remove.
	 */
	private void removeBaby(String name) {
		// The request carries only the baby's name; the finished task is handled by onBabyRemoved,
		// which is annotated with RemoveBabyAsyncTask.
		BasicBabyRequest data = new BasicBabyRequest();
		data.babyName = name;
		new RemoveBabyAsyncTask(this, true).execute(data);
	}

	private void downloadBaby(String name) {
		// Same request shape as removeBaby; the finished task is handled by onBabyDownloaded.
		BasicBabyRequest data = new BasicBabyRequest();
		data.babyName = name;
		new DownloadBabyAsyncTask(this, true).execute(data);
	}
}
