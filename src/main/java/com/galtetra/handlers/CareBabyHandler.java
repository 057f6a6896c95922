/*
 * Base for timed warming screens. The constructor places the child view above the bottom menu,
 * replaces the menu with a cancel label, and wires the child's warm checkbox to a countdown that
 * fills the temperature bar. Subclasses supply the context and react to start, resume, pause and
 * cancel through the abstract hooks. Checking the box starts the countdown the first time and
 * resumes it later, and unchecking it pauses it. A cancel click calls onCanceled and then destroy.
 */
package com.galtetra.handlers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.controls.CountDownTimer;
import com.galtetra.controls.CustomProgressBar;
import com.galtetra.enums.Temperature;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public abstract class CareBabyHandler implements Destroyable {

	private static final int STEP = 1;
	private static final int ONE_SECOND = 1000;
	/**
	 * Length of the countdown in seconds. Each elapsed second adds two bar points, so the bar
	 * spans 0 to 100.
	 */
	private static final int TEMPERATURE = 50;

	protected View childView;
	protected ViewGroup rootView;

	protected CheckBox warmButton;
	protected CustomProgressBar temperatureBar;
	private SwithCheckBoxListener checkBoxListener;

	public CareBabyHandler(ViewGroup rootView, View childView) {
		this.rootView = rootView;
		this.childView = childView;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		params.addRule(RelativeLayout.ABOVE, R.id.bottom_menu);
		childView.setLayoutParams(params);

		rootView.addView(childView);

		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);

		rootView.findViewById(R.id.menu_container).setVisibility(View.GONE);

		final TextView cancel = ViewFactory.createTextView(rootView.getContext(),
				"cancelTag", R.string.cancel, R.color.menu_text,
				18);

		bottomMenu.addView(cancel);
		cancel.setOnClickListener(new CancelClickListener());

		warmButton = (CheckBox) childView.findViewById(R.id.warm_button);
		temperatureBar = (CustomProgressBar) childView.findViewById(R.id.temperature_bar);

		checkBoxListener = new SwithCheckBoxListener();
		warmButton.setOnCheckedChangeListener(checkBoxListener);
	}

	@Override
	public void destroy() {
		// Stops the countdown, then undoes the constructor's view changes, finding the cancel
		// label by its tag.
		checkBoxListener.timer.cancel();
		rootView.removeView(childView);

		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		View menuContainer = rootView.findViewById(R.id.menu_container);

		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu,
				"cancelTag"));

		menuContainer.setVisibility(View.VISIBLE);
	}

	protected abstract Context getContext();

	protected abstract void onWarmStart();

	protected abstract void onWarmResume();

	protected abstract void onWarmPaused();

	protected abstract void onCanceled();

	class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onCanceled();
			destroy();
		}
	}

	class SwithCheckBoxListener implements CompoundButton.OnCheckedChangeListener {

		/**
		 * Tells the first check (start) apart from later ones (resume).
		 */
		private boolean started;

		// Warms up by two percent of the bar each second
		private CountDownTimer timer =
			new CountDownTimer(TEMPERATURE * ONE_SECOND, STEP * ONE_SECOND) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The int cast applies before the division. For example, 30000 ms left gives
					// 30 and a bar value of (50 - 30) * 2 = 40.
					int progress = (int) millisUntilFinished / ONE_SECOND;

					temperatureBar.setProgress((TEMPERATURE - progress) * 2);

					// The bar value picks a Temperature, and its label becomes the button's
					// content description.
					Temperature temperature = Temperature.findByValue(
							temperatureBar.getProgress());

					String label = getContext()
							.getString(R.string.temperature_level,
								getContext().getString(temperature.getLabelId()));

					warmButton.setContentDescription(label);
				}

				@Override
				public void onFinish() {
					// Toggling calls onCheckedChanged again. If the box was checked, this pauses
					// the timer and calls onWarmPaused.
					warmButton.toggle();
				}
			};

		public SwithCheckBoxListener() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				if (started) {
					timer.resume();
					onWarmResume();
				} else {
					started = true;
					timer.start();
					onWarmStart();
				}
			} else {
				timer.pause();
				onWarmPaused();
			}
		}
	}
}
