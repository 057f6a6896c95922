/*
 * Drives the milk-warming screen through hooks called by CareBabyHandler. Starting or resuming
 * warming plays the boiling sound and disables the device. Pausing stops the sound and marks the
 * device ready. If the milk is cold at that point, it warns about sickness and makes the device
 * clickable. Clicking closes the warming view and passes the current temperature to
 * onPrepareFeeding.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtetra.enums.FeedType;
import com.galtetra.enums.Temperature;
import com.galtetra.interfaces.FeedAction;
import com.galtetra.utils.ControlUtils;
import com.pelvelix.R;

public class WarmMilkHandler extends CareBabyHandler {

	private FeedAction handler;

	public WarmMilkHandler(FeedAction feedHandler, ViewGroup rootView, View warmView) {
		super(rootView, warmView);
		handler = feedHandler;
	}

	@Override
	protected Context getContext() {
		return handler.getContext();
	}

	@Override
	protected void onWarmResume() {

		handler.playResource(R.raw.boiling_water_bottle, true);
		ImageView warmupDevice = (ImageView) childView.findViewById(R.id.warmup_device);
		warmupDevice.setBackgroundResource(R.drawable.warmup_device);
		// Removing the listener prevents feeding from being picked while warming is in progress.
		warmupDevice.setOnClickListener(null);
	}

	@Override
	protected void onWarmPaused() {

		handler.stopPlaying(R.raw.boiling_water_bottle);
		ImageView warmupDevice = (ImageView) childView.findViewById(R.id.warmup_device);
		warmupDevice.setBackgroundResource(R.drawable.warmup_device_ready);

		Temperature temperature = Temperature.findByValue(temperatureBar.getProgress());
		if (temperature == Temperature.COLD) {
			// The string key is passed on to sicknessWarn alongside the warning text.
			handler.sicknessWarn("dontShowColdMilkDialog", R.string.disease_warning_milk);
		}
		
		warmupDevice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Closes the warming view and restores the menu before feeding begins.
				rootView.removeView(childView);

				final LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
				bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
				rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);

				// The temperature is read again at click time from the bar's progress.
				Temperature temperature = Temperature.findByValue(temperatureBar.getProgress());
				handler.onPrepareFeeding(temperature, R.drawable.bottle_milk, FeedType.BOTTLE_MILK);
			}
		});
	}

	@Override
	protected void onWarmStart() {
		handler.startWarming();
		handler.playResource(R.raw.boiling_water_bottle, true);
	}

	@Override
	protected void onCanceled() {
		handler.stopPlaying(R.raw.boiling_water_bottle);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		// Runs after the base cleanup so the boiling sound stops even if destroy is called
		// mid-warming.
		onCanceled();
	}
}
