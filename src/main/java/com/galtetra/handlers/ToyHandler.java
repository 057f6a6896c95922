/*
 * Runs a toy-play step. It adds a draggable toy image and immediately starts a 5000 ms countdown
 * that ticks every 2000 ms. The toy sound plays once, on the second tick. When the countdown
 * finishes, the caller is told play is complete. destroy removes the toy, the cancel button and
 * the drag listener, and shows the menu again.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtetra.controls.CountDownTimer;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Draggable;
import com.galtetra.interfaces.Playable;
import com.galtetra.listeners.MultipleDragListener;
import com.galtetra.utils.ControlUtils;
import com.galtetra.utils.ViewFactory;
import com.pelvelix.R;

public class ToyHandler implements Draggable, Destroyable {

	private static final String TOY_TAG = "toyTag";
	private ViewGroup rootView;
	private MultipleDragListener dragListener;
	private CountDownTimer timer;
	private static final int TIME = 5;

	@SuppressLint("InflateParams")
	public ToyHandler(final Playable handler, final ViewGroup rootView, int toyResource, final int playResource) {
		this.rootView = rootView;
		final ImageView drag = ViewFactory.createImageView(handler.getActivity(), TOY_TAG, toyResource);
		rootView.addView(drag);
		
		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		final int menuHeight = bottomMenu.getHeight();
		dragListener = new MultipleDragListener(this, rootView, menuHeight, drag);

		timer = new CountDownTimer(TIME * 1000, 2 * 1000) {

			// Three states: null before the first tick, true after it, and false once the sound
			// has played. Later ticks therefore do nothing, and the sound plays only once.
			private Boolean started;

			@Override
			public void onTick(long millisUntilFinished) {

				// the first tick is skipped, the second plays the sound
				if (started == null) {
					started = true;
				} else if (started) {
					started = false;
					handler.playResource(playResource);
				}
			}

			@Override
			public void onFinish() {
				handler.completePlay();
			}
		};

		timer.start();
	}

	/**
	 * The drag callbacks are empty: dragging only moves the toy and has no effect on the
	 * countdown.
	 */
	@Override
	public void onDrag(ImageView image, Rect rect) {
	}

	@Override
	public void onDragStart(ImageView image) {
	}

	@Override
	public void onDragEnd(ImageView image) {
	}

	@Override
	public void destroy() {
		timer.cancel();
		dragListener.destroy();

		LinearLayout bottomMenu = (LinearLayout) rootView.findViewById(R.id.bottom_menu);
		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
		rootView.findViewById(R.id.menu_container).setVisibility(View.VISIBLE);

		View drag = ControlUtils.findViewByTag(rootView, TOY_TAG);
		if (drag != null) {
			drag.setOnTouchListener(null);
			rootView.removeView(drag);
		}
	}
}
