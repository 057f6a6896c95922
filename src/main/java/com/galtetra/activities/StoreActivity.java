/*
 * Gives subclasses a store menu that slides up over the baby layout and routes its three buttons
 * to the shop, the baby shop or the fitting room. showStoreMenu inflates the menu once, keeps it
 * in storeLayout and reattaches it on later calls; onClick closes the menu before starting the
 * chosen activity.
 */
package com.galtetra.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtetra.constants.Constants;
import com.pelvelix.R;

/**
 * Activity for the main store.
 * 
 */
public abstract class StoreActivity extends MenuActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the baby's age.
	 */
	public static final String AGE = "age";

	/**
	 * Inflated once and kept, so later calls reattach the same menu with its listeners.
	 */
	private ViewGroup storeLayout;

	/**
	 * Show the store menu.
	 */
	@SuppressLint("InflateParams")
	protected void showStoreMenu() {
		LayoutInflater inflater = LayoutInflater.from(this);
		ViewGroup rootView = (ViewGroup) findViewById(R.id.baby_layout);
		if (storeLayout == null) {
			storeLayout = (ViewGroup) inflater.inflate(R.layout.menu_store, null);
			ImageView storeButton = (ImageView) storeLayout.findViewById(R.id.store_button);
			ImageView babyShopButton = (ImageView) storeLayout.findViewById(R.id.baby_shop_button);
			ImageView wardrobeButton = (ImageView) storeLayout.findViewById(R.id.wardrobe_button);
			storeButton.setOnClickListener(this);
			babyShopButton.setOnClickListener(this);
			wardrobeButton.setOnClickListener(this);
			// Sized from rootView's current width and height, which are zero until rootView has
			// been laid out; the size is fixed at first inflation.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rootView.getWidth(), rootView.getHeight());
			((ViewGroup) storeLayout.findViewById(R.id.menu_scroll_layout)).setTag("mainMenu");
			storeLayout.setLayoutParams(params);
		}
		// storeLayout must be detached from rootView before the next call, because adding a view
		// that still has a parent throws IllegalStateException.
		rootView.addView(storeLayout);
		Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_up);
		storeLayout.startAnimation(slideUp);
		setMenuShown(true);
	}

	/**
	 * Start the Fitting Room Activity.
	 */
	protected void startFittingRoomActivity() {
		Intent intent = new Intent(this, FittingRoomActivity.class);
		intent.putExtra("baby", baby);
		// Started for a result with BUY_CLOTHING_RESULT_CODE as request code, passing the current
		// baby.
		startActivityForResult(intent, Constants.BUY_CLOTHING_RESULT_CODE);
	}

	@Override
	public void onClick(View view) {
		// The menu is closed before any activity starts, whichever button was tapped.
		closeMenu();
		if (R.id.store_button == view.getId()) {
			Intent intent = new Intent(this, ShopActivity.class);
			startActivity(intent);
		} else if (R.id.baby_shop_button == view.getId()) {
			Intent intent = new Intent(this, BabyShopActivity.class);
			intent.putExtra(AGE, baby.getAge().getAge());
			startActivity(intent);
		} else if (R.id.wardrobe_button == view.getId()) {
			startFittingRoomActivity();
		}
	}
}
