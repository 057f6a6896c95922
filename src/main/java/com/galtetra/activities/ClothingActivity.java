/*
 * Drives the diaper-change mini-game and clothing changes for the baby, leaving subclasses to draw
 * the chosen wear through putWear. The change-diaper menu action moves the baby to the changing
 * table and builds a ChangeDiaperHandler. The handler then calls back into usedNapkin,
 * usedDusting, the onMoveDiaper methods and completeDiaperChallange. Completion either consumes
 * the product with id 5001 through a UseProductAsyncTask, whose result arrives in
 * onProductConsumed or noNetworkConnection, or falls back to an ordinary diaper at once. Wardrobe
 * picks come back through onActivityResult and are applied by applyWear. The baby, spinner and
 * diaperHandler state is shared across all these callbacks.
 */
package com.galtetra.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galtetra.annotations.ClickHandler;
import com.galtetra.annotations.PostExecute;
import com.galtetra.constants.Constants;
import com.galtetra.entities.Wear;
import com.galtetra.enums.Clothing;
import com.galtetra.enums.DiaperType;
import com.galtetra.enums.Location;
import com.galtetra.enums.MenuItem;
import com.galtetra.handlers.CancelChallenge;
import com.galtetra.handlers.ChangeDiaperHandler;
import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.ChangeDiaperChallange;
import com.galtetra.service.entities.Response;
import com.galtetra.service.tasks.BasicAsyncTask;
import com.galtetra.service.tasks.UseProductAsyncTask;
import com.galtetra.utils.ContextUtils;
import com.pelvelix.R;

import java.util.Calendar;

/**
 * Super class for activities which using for manipulating with clothing.
 * 
 */
public abstract class ClothingActivity extends CareActivity implements ChangeDiaperChallange {

	/**
	 * Handler for the running challenge, replaced on each changeDiaperChallange call and destroyed
	 * on cancel, on completion and in onDestroy.
	 */
	protected ChangeDiaperHandler diaperHandler;

	@ClickHandler(action = MenuItem.CHANGE_DIAPER)
	public void changeDiaper() {
		closeMenu();
		// The location is set before the challenge starts so that cancel and completion can both
		// return the baby to getPreviousLocation().
		setLocation(Location.CHANGING_TABLE);
		changeDiaperChallange();
	}

	/**
	 * Performs change diaper challange.
	 */
	protected void changeDiaperChallange() {
		boolean accessibility = ContextUtils.isAccessibilityEnabled(this);
		final ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		// The last argument is true only when the baby's clothing is DIAPER, not WEAR.
		diaperHandler = new ChangeDiaperHandler(this, rootView, accessibility,
				baby.getClothing() == Clothing.DIAPER);
		// The cancel path only tears down the handler and restores the location; it never calls
		// setInDiaper, so the diaper state stays as the moves left it.
		new CancelChallenge(this, rootView, new Cancelable() {
			@Override
			public void cancel() {
				diaperHandler.destroy();
				setLocation(baby.getPreviousLocation());
			}
		});
	}

	@Override
	public void completeDiaperChallange() {
		playResource(R.raw.rustle_cloth);
		// The handler is destroyed before the location changes, so no challenge callbacks arrive
		// after completion.
		diaperHandler.destroy();
		setLocation(baby.getPreviousLocation());
		// 5001 is the premium diaper product
		if (getUserProfile().getProductQuantity(5001) > 0) {
			spinner.show();
			new UseProductAsyncTask(this, true).execute(5001);
		} else {
			// With no premium stock, the ordinary diaper is applied immediately and no network
			// call is made.
			baby.setDiaperType(DiaperType.ORDINARY);
			setInDiaper(true);
		}
	}

	@Override
	@PostExecute(executeClass = UseProductAsyncTask.class)
	public void onProductConsumed(UseProductAsyncTask asyncTask) {
		spinner.dismiss();
		Response response = asyncTask.getResult();
		// Only the 5001 task is handled here; every other product goes to the superclass. Both
		// branches end in setInDiaper(true), so a null or failed response still leaves the baby
		// diapered, just with the ordinary type.
		if (5001 == asyncTask.getProductId()) {
			if (response != null && response.isSuccess()) {
				// The current balance is passed unchanged with the server's new quantity; the
				// analytics name is null, so updateUserProfile logs no credit event.
				updateUserProfile(getUserProfile().getBalance(), asyncTask.getProductId(),
						response.getQuantity(), null, null, null);
				showActionNotification(R.string.premium_diaper_log);
				baby.setDiaperType(DiaperType.PREMIUM);
			} else {
				showActionNotification(R.string.premium_diaper_unavailable_log);
				baby.setDiaperType(DiaperType.ORDINARY);
			}
			setInDiaper(true);
		} else {
			super.onProductConsumed(asyncTask);
		}
	}

	@Override
	public void noNetworkConnection(BasicAsyncTask task) {
		// The superclass hides the spinner and shows the warning first; then, if the failed task
		// was the 5001 consumption, the challenge is finished with an ordinary diaper so it is not
		// left open.
		super.noNetworkConnection(task);
		if (UseProductAsyncTask.class.isInstance(task)
				&& ((UseProductAsyncTask) task).getProductId() == 5001) {
			baby.setDiaperType(DiaperType.ORDINARY);
			setInDiaper(true);
		}
	}

	@Override
	public void usedNapkin() {
		baby.setUsedWetWipe(true);
		showActionNotification(R.string.used_wet_wipe);
	}

	@Override
	public void usedDusting() {
		// Powder counts only after a wet wipe; using it first shows the "wrong" notice and leaves
		// the flag unset. A repeat use after success only re-sets the flag, with no notice or
		// sound.
		if (!baby.usedDustingPowder()) {
			if (baby.usedWetWipe()) {
				baby.setUsedDustingPowder(true);
				showActionNotification(R.string.used_dusting_powder);
			} else {
				showActionNotification(R.string.used_dusting_powder_wrong);
			}
			playResource(R.raw.poof);
		} else {
			baby.setUsedDustingPowder(true);
		}
	}

	@Override
	public void onMoveDiaperLeft(boolean movedRight) {
		playResource(R.raw.velcro_strap);
		ImageView diaper = (ImageView) findViewById(R.id.diaper);
		final boolean premium = baby.getDiaperType() == DiaperType.PREMIUM;

		// Example: movedRight true shows the unfastened image and false shows the left-strapped
		// one; the premium flag picks the matching premium drawable in either case.
		diaper.setBackgroundResource(movedRight ? (premium ? R.drawable.diaper_challenge_premium_off
				: R.drawable.diaper_challenge_off)
				: (premium ? R.drawable.diaper_challenge_premium_left
						: R.drawable.diaper_challenge_left));
	}

	@Override
	public void onMoveDiaperRight(boolean movedLeft) {
		playResource(R.raw.velcro_strap);
		ImageView diaper = (ImageView) findViewById(R.id.diaper);
		final boolean premium = baby.getDiaperType() == DiaperType.PREMIUM;

		// Mirror of onMoveDiaperLeft: movedLeft true means both straps are now open, so the
		// unfastened image is shown.
		diaper.setBackgroundResource(movedLeft ? (premium ? R.drawable.diaper_challenge_premium_off
				: R.drawable.diaper_challenge_off)
				: (premium ? R.drawable.diaper_challenge_premium_right
						: R.drawable.diaper_challenge_right));
	}

	@Override
	public void onMoveDiaperAway() {
		playResource(R.raw.rustle_paper);
		// Taking the diaper away clears the in-diaper state and shows the loose diaper image for
		// the current diaper type.
		setInDiaper(false);
		ImageView diaper = (ImageView) findViewById(R.id.diaper);
		final boolean premium = baby.getDiaperType() == DiaperType.PREMIUM;
		diaper.setBackgroundResource(premium ? R.drawable.diaper_challenge_premium
				: R.drawable.diaper_challenge);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the wardrobe request with RESULT_OK is handled, and the returned Intent must carry a
		// Serializable "wear" extra. Posting to the clothing_back view runs applyWear later on the
		// UI thread instead of inside this callback.
		if (requestCode == Constants.BUY_CLOTHING_RESULT_CODE && resultCode == Activity.RESULT_OK) {
			final Wear wear = (Wear) data.getSerializableExtra("wear");
			ImageView clothing = (ImageView) findViewById(R.id.clothing_back);
			clothing.post(new Runnable() {
				@Override
				public void run() {
					applyWear(wear);
				}
			});
		}
	}

	/**
	 * Performs taking off wear from baby.
	 */
	@ClickHandler(action = MenuItem.TAKE_OFF_CLOTHES)
	public void takeOffClothes() {
		closeMenu();
		// Undressing resets the baby to diaper-only, clears the wear and the change time, and
		// makes the diaper image visible again.
		baby.setClothing(Clothing.DIAPER, null);
		baby.setWear(null);
		putWear(null);
		showActionNotification(R.string.naked_freedom);
		findViewById(R.id.diaper).setVisibility(View.VISIBLE);
		popupManager.takeOffClothes();
		baby.setChangeClothesTime(null);
	}

	/**
	 * Opens the fitting room.
	 * 
	 * @param menuItem
	 *            the menu item.
	 */
	@ClickHandler(action = MenuItem.WARDROBE)
	public void wardrobe(MenuItem menuItem) {
		closeMenu();
		startFittingRoomActivity();
	}

	/**
	 * Apply wear for baby.
	 * 
	 * @param wear
	 *            the wear which should applied.
	 */
	private void applyWear(final Wear wear) {
		// The popup and change timestamp are only refreshed when the wear differs by equals, so
		// re-applying the same wear keeps the old change time.
		if (!wear.equals(baby.getWear())) {
			popupManager.changeClothes();
			baby.setChangeClothesTime(Calendar.getInstance().getTime());
		}
		baby.setClothing(Clothing.WEAR, wear.type);
		baby.setWear(wear);

		putWear(wear);
		// The wear's title resource is formatted into the put_on string for the notification.
		String name = getString(wear.titleId);
		name = getString(R.string.put_on, name);
		showActionNotification(name);
		findViewById(R.id.diaper).setVisibility(View.GONE);
	}

	/**
	 * Performs putting the wear on the baby.
	 * 
	 * @param wear
	 *            the wear.
	 */
	protected abstract void putWear(Wear wear);

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the last diaper handler after the superclass teardown.
		destroy(diaperHandler);
	}
}
