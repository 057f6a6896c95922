/*
 * Turns a near-vertical drag on the root view into a looping rocking animation of the baby and
 * hand views, with a looped sound. onTouch records the down point and, on each move, measures how
 * far the drag leans from vertical. A drag within the threshold starts the animations when none is
 * running. Lifting the finger or leaning too far sets the cancel flag, which is read only when an
 * animation cycle ends, so the loop and sound stop at the end of the current cycle. destroy
 * requests that stop, then puts the bottom menu back and calls activity.listenForMassage.
 */
package com.galtetra.handlers;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.galtetra.activities.ActionActivity;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.pelvelix.R;

public class DundleHandler implements View.OnTouchListener, Destroyable {
	/**
	 * Largest allowed lean from vertical, in degrees, on either side.
	 */
	private static final int ANGLE_THRESHOLD = 10;

	private int x1;
	private int y1;

	private View baby;
	private View hand;

	private Animation dundleBaby;
	private Animation dundleHand;

	/**
	 * canceled is true while no loop runs and starts true, so the first valid move starts one;
	 * cancel is the stop request checked at each cycle end.
	 */
	private boolean canceled = true;
	private boolean cancel;
	private ActionActivity activity;
	private ViewGroup rootView;

	public DundleHandler(ActionActivity activity, ViewGroup rootView, View baby, View hand) {
		this.activity = activity;
		this.rootView = rootView;
		this.baby = baby;
		this.hand = hand;
		this.dundleBaby = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dundle_baby);
		this.dundleHand = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.dundle_hand);
		rootView.setOnTouchListener(this);
	}

	private void startAnimation() {
		canceled = false;
		// Only the baby animation carries the sound, so the sound starts and stops once per loop
		// rather than twice.
		setAnimationListener(baby, dundleBaby, true);
		setAnimationListener(hand, dundleHand, false);
	}

	private void setAnimationListener(final View view, final Animation animation, final boolean sound) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation started) {
				if (sound) {
					toggleSound(true);
				}
			}

			@Override
			public void onAnimationRepeat(Animation repeated) {
			}

			@Override
			public void onAnimationEnd(Animation ended) {
				if (cancel) {
					if(sound) {
						toggleSound(false);
					}
					animation.cancel();
					canceled = true;
				} else {
					// Restarting from the end callback instead of repeating lets the cancel flag
					// be checked once per cycle.
					view.startAnimation(animation);
				}
			}

		});
		view.startAnimation(animation);
	}

	private void toggleSound(boolean state) {
		if(state) {
			activity.playResource(R.raw.dundle, true);
		} else {
			activity.stopPlaying(R.raw.dundle);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			x1 = x;
			y1 = y;
			return true;
		} else if (action == MotionEvent.ACTION_UP) {
			// Lifting the finger does not stop the animation at once; the loop ends when the
			// running cycle finishes.
			cancel = true;
			return true;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Angle of the drag from the vertical. A move of 2 across and 20 down gives atan(0.1),
			// about 5.7 degrees, which keeps rocking. A purely horizontal move divides by zero,
			// giving 90 degrees and cancelling. A move still on the down point gives no angle (NaN)
			// and cancels too.
			double angle = Math.atan((float) (x - x1) / (y - y1));
			angle = Math.toDegrees(angle);
			// With a threshold of 10, a move leaning 15 degrees sets cancel, while a later move
			// back within 10 degrees clears it. If the loop is still running, clearing it just
			// lets the loop continue without a restart.
			cancel = Double.isNaN(angle) || Math.abs(angle) > ANGLE_THRESHOLD && angle != 0;
			// Starting only when canceled is true keeps repeated moves from stacking new listeners
			// and animations on a loop that is already running.
			if (canceled && !cancel) {
				startAnimation();
			}
			return false;
		}
		return true;
	}

	@Override
	public void destroy() {
		cancel = true;
		LinearLayout bottomMenu = LinearLayout.class.cast(rootView.findViewById(R.id.bottom_menu));
		View menuContainer = rootView.findViewById(R.id.menu_container);
		// Removes the button tagged cancelTag from the bottom menu and shows the menu container
		// again.
		bottomMenu.removeView(ControlUtils.findViewByTag(bottomMenu, "cancelTag"));
		menuContainer.setVisibility(View.VISIBLE);
		activity.listenForMassage();
	}
}
