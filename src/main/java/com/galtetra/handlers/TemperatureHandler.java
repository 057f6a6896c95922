/*
 * Runs the temperature-measuring step. The constructor adds a draggable thermometer and a progress
 * bar, then defines a target band covering the middle third of the baby's body. While a dragged
 * thermometer's top-left corner is inside the band, a countdown advances the bar; leaving the band
 * pauses it. When the countdown finishes, the caller is told the temperature was measured. destroy
 * undoes the views and restores the menu.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtetra.controls.CountDownTimer;
import com.galtetra.controls.ResourceProgressBar;
import com.galtetra.interfaces.BabyTemperature;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class TemperatureHandler implements Draggable, Destroyable {

	protected static final String TEMPERATURE_TAG = "temperatureTag";
	private ViewGroup rootView;
	private CountDownTimer timer;
	/**
	 * Target band in absolute coordinates; measure tests drag positions against it.
	 */
	private Rect rect;
	/**
	 * True while the countdown is advancing; it stops repeated drag events from restarting or
	 * re-pausing the timer.
	 */
	private boolean running;
	private MultipleDragListener dragListener;
	private View progress;

	
	@SuppressLint("InflateParams")
	public TemperatureHandler(final BabyTemperature handler, final ViewGroup rootView) {
		
		this.rootView = rootView;
		final ImageView drag = ViewFactory.createImageView(handler.getActivity(), TEMPERATURE_TAG, R.drawable.thermometer);
		rootView.addView(drag);
		LayoutInflater inflater = LayoutInflater.from(handler.getActivity());
		progress = inflater.inflate(R.layout.baby_progress_item, null);
		rootView.addView(progress);
		TextView progressTitle = TextView.class.cast(progress.findViewById(R.id.progress_title));
		progressTitle.setText(R.string.time);

		ImageView body = (ImageView) rootView.findViewById(R.id.body_back);
		final LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		int menuHeight = bottomMenu.getHeight();

		Pair<Integer, Integer> pair = ControlUtils.getAbsoluteXY(body);
		int left = pair.first;
		int right = pair.first + body.getWidth();
		// Example: body at (100,200), 300 by 600 px, gives the band (100,400)–(400,600).
		int top = pair.second + (body.getHeight() / 3);
		int bottom = pair.second + (2 * body.getHeight() / 3);

		rect = new Rect(left, top, right, bottom);
		RelativeLayout.LayoutParams params = RelativeLayout.LayoutParams.class.cast(drag.getLayoutParams());
		params.leftMargin = left;
		// Starts the thermometer at the band's top-left corner.
		params.topMargin = top;
		drag.setLayoutParams(params);

		dragListener = new MultipleDragListener(this, rootView, menuHeight, drag);
		final ResourceProgressBar progressBar = ResourceProgressBar.class.cast(progress.findViewById(R.id.progress_item));
		progressBar.setOneColor(true);
		progressBar.setProgress(0);

		timer = new CountDownTimer(10 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick adds 10 to the bar; the timer spans 10 000 ms in 1000 ms steps.
				progressBar.setProgress(progressBar.getProgress() + 10);
			}

			@Override
			public void onFinish() {
				handler.temperatureMeasured();
			}
		};
	}

	@Override
	public void onDrag(ImageView image, Rect rect) {
		// Only the dragged rect's top-left corner is tested, not the whole thermometer.
		measure(rect.left, rect.top);
	}

	@Override
	public void onDragStart(ImageView image) {
	}

	@Override
	public void onDragEnd(ImageView image) {
	}

	private void measure(int x, int y) {
		if (rect.contains(x, y) && !running) {
			running = true;

			// Resuming rather than restarting keeps the progress made before the thermometer left
			// the band.
			if (timer.isStarted())
				timer.resume();
			else
				timer.start();

		} else if (!rect.contains(x, y) && running) {
			running = false;
			timer.pause();
		}
	}

	@Override
	public void destroy() {
		timer.cancel();
		dragListener.destroy();
		rootView.removeView(progress);

		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		// Also removes the cancel button and shows the menu again, handing the screen back to the
		// normal controls.
		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
		rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);

		View drag = ControlUtils.findViewByTag(rootView, TEMPERATURE_TAG);
		if (drag != null) {
			drag.setOnTouchListener(null);
			rootView.removeView(drag);
		}
	}
}
