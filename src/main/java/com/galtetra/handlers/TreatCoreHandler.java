/*
 * Base for timed treatment screens. init inflates the given layout into the root and keeps its
 * heart image beating in a loop. It also schedules onComplete to run after duration milliseconds.
 * Subclasses supply onComplete; init must run before destroy, which relies on the fields it sets.
 */
package com.galtetra.handlers;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.galtetra.interfaces.Destroyable;
import com.pelvelix.R;

public abstract class TreatCoreHandler implements Destroyable {

	private View reanimation;
	private Handler handler;
	private Animation animation;
	private ViewGroup parent;
	private Activity activity;

	public void init(ViewGroup rootView, final Activity activity, int duration, int resourceId) {

		this.activity = activity;
		parent = rootView;
		reanimation = LayoutInflater.from(activity).inflate(resourceId, rootView, false);
		rootView.addView(reanimation);
		final ImageView heart = ImageView.class.cast(reanimation.findViewById(R.id.heart));
		animation = AnimationUtils.loadAnimation(activity, R.anim.reanimation);

		// restart the heart beat each time it ends
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// Loads a fresh animation and reuses this listener on it, so the heart beat repeats
			// indefinitely.
			@Override
			public void onAnimationEnd(Animation animation) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.reanimation);
				anim.setAnimationListener(this);
				heart.startAnimation(anim);
			}
		});

		heart.startAnimation(animation);
		handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onComplete();
			}
		}, duration);
	}

	protected abstract void onComplete();

	@Override
	public void destroy() {

		// A null token removes every pending callback on this handler, including the scheduled
		// onComplete.
		handler.removeCallbacksAndMessages(null);
		animation.cancel();
		// Removal is posted to the parent, then run on the UI thread, so it happens after the
		// current pass rather than within it.
		parent.post(new Runnable() {

			@Override
			public void run() {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						parent.removeView(reanimation);
					}
				});
			}
		});
	}
}
