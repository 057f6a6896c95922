/*
 * Shows sleep marks drifting up from a sleeping baby's eyes. The constructor posts a runnable to
 * the eyes container. Once layout has run, that runnable records the eyes' absolute position and
 * the body container's child index, then starts a one-second loop. Each tick of the loop inserts
 * an animated image just above the body, and the image removes itself when its animation ends.
 * destroy cancels whichever of the two runnables is still pending.
 */
package com.galtetra.handlers;

import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galtetra.activities.BabyActivity;
import com.galtetra.entities.Baby;
import com.galtetra.enums.Location;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.utils.ControlUtils;
import com.pelvelix.R;

import java.util.Random;

public class SleepHandler implements Destroyable {

	/**
	 * Milliseconds between ticks; each image animates for 4000 ms, so about four are on screen at
	 * once.
	 */
	private static final int UPDATE_INTERVAL = 1000;
	private BabyActivity activity;
	private RelativeLayout root;
	private RelativeLayout eyesContainer;
	/**
	 * Incremented once per image; its value mod 3 picks the drift path, so the paths repeat every
	 * three images.
	 */
	private int count;
	private Handler updateHandler;
	private Runnable updateRunnable;
	private Runnable layoutRunnable;
	private Random generator = new Random();
	/**
	 * Set only by layoutRunnable, and getSleepItem needs it, which is why the loop starts only
	 * from there.
	 */
	private Pair<Integer, Integer> eyesPosition;
    /**
     * New images are inserted at index + 1 so they draw directly above the body container.
     */
    private int index;

	public SleepHandler(BabyActivity activity, RelativeLayout rootView, RelativeLayout eyesLayout) {
		this.activity = activity;
		root = rootView;
		eyesContainer = eyesLayout;

		layoutRunnable = new Runnable() {
			@Override
			public void run() {
				eyesPosition = ControlUtils.getAbsoluteXY(eyesContainer);
				View child = root.findViewById(R.id.body_container);
				index = root.indexOfChild(child);

				executeSleeping();
			}
		};

		// Posting defers the measuring until after layout; read right away, the position and size
		// could still be zero.
		eyesContainer.post(layoutRunnable);
	}

	private void executeSleeping() {
		updateHandler = new Handler();

		updateRunnable = new Runnable() {
			@Override
			public void run() {

				// skip while outside away from the park and not held in the arms
				Baby baby = activity.getBaby();
				boolean outside = baby.isOutside() && baby.getLocation() != Location.PARK && !baby.inArms();
				if (!outside)
					addSleepItem();

				// Reposts even on skipped ticks, so the loop keeps running until destroy removes
				// it.
				updateHandler.postDelayed(this, UPDATE_INTERVAL);
			}
		};

		updateHandler.postDelayed(updateRunnable, UPDATE_INTERVAL);
	}

	@Override
	public void destroy() {
		eyesContainer.removeCallbacks(layoutRunnable);
		// Still null if destroy runs before layoutRunnable; removing layoutRunnable then stops
		// everything.
		if (updateHandler != null)
			updateHandler.removeCallbacks(updateRunnable);
	}

	private TranslateAnimation getRandomAnimation() {

		TranslateAnimation translate;
		count++;

		// count 1 gives (100,-50), 2 gives (100,-100) and 3 gives (50,-100), with negative y
		// moving up. The random branch is reached only if count % 3 is negative, which needs count
		// to wrap past Integer.MAX_VALUE.
		if (count % 3 == 1) {
			translate = new TranslateAnimation(0, 100, 0, -50);
		} else if (count % 3 == 2) {
			translate = new TranslateAnimation(0, 100, 0, -100);
		} else if (count % 3 == 0) {
			translate = new TranslateAnimation(0, 50, 0, -100);
		} else {

			Random generator = new Random();
			int nextX = generator.nextInt(50) + 50;
			int nextY = generator.nextInt(50) + 50;

			translate = new TranslateAnimation(0, nextX, 0, -nextY);
		}

		return translate;
	}

	private ImageView getSleepItem() {

		ImageView sleepItem = new ImageView(activity);
		sleepItem.setBackgroundResource(R.drawable.baby_sleep);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Example: eyes at (200,300), 80 by 60 px: left = 200+40+0..9 = 240..249, top =
		// 300+60-0..9-20 = 331..340.
		params.leftMargin = eyesPosition.first + (eyesContainer.getWidth() / 2) + generator.nextInt(10);
		params.topMargin = eyesPosition.second + eyesContainer.getHeight() - generator.nextInt(10) - eyesContainer.getHeight()/3;
		sleepItem.setLayoutParams(params);
		return sleepItem;
	}

	private AnimationSet getAnimationSetItem() {

		AnimationSet animationSet = new AnimationSet(true);
		animationSet.setFillEnabled(true);

		AlphaAnimation showing = new AlphaAnimation(0.0F, 1.0F);
		showing.setInterpolator(new AccelerateInterpolator());
		showing.setDuration(1000);
		animationSet.addAnimation(showing);

		// in this animation we transit the z (components x,y for z axis)
		TranslateAnimation translate = getRandomAnimation();
		translate.setDuration(4000);
		animationSet.addAnimation(translate);

		// in this animation we grow the z around its center
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(4000);
		animationSet.addAnimation(scale);

		// in this alpha animation we hide the item
		AlphaAnimation hiding = new AlphaAnimation(1.0F, 0.0F);
		hiding.setInterpolator(new AccelerateInterpolator());
		// Fade-in spans 0–1000 ms, drift and growth 0–4000 ms, and this fade-out 2000–4000 ms, so
		// the image is invisible again when the set ends.
		hiding.setStartOffset(2000);
		hiding.setDuration(2000);
		animationSet.addAnimation(hiding);

		return animationSet;
	}

	private void addSleepItem() {

		final ImageView sleepItem = getSleepItem();
		root.addView(sleepItem, index + 1);
		AnimationSet animationSet = getAnimationSetItem();
		sleepItem.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posted so the view leaves root after the drawing pass that delivered this
				// callback, not during it.
				root.post(new Runnable() {
					@Override
					public void run() {
						root.removeView(sleepItem);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
	}
}
