/*
 * Shows an animated baby mobile over the given root and ends it when its sound finishes. The
 * constructor inflates the layout and attaches it. It starts the sound through Mobile.playResource
 * and posts a delayed task, timed by the value that call returns, which moves to the UI thread to
 * call completeMobil. Placement and swinging wait for the first global layout, because setupLayout
 * reads measured sizes that are zero before then. destroy undoes all of it: it cancels running
 * animations, detaches the view, drops the pending completion task and destroys the
 * CancelChallenge.
 */
package com.galtetra.handlers;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.galtetra.interfaces.Cancelable;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Mobile;
import com.pelvelix.R;

public class MobileHandler implements Destroyable
{
	private CancelChallenge cancelChallenge;
	private View view;
	private ViewGroup root;
	private Activity activity;
	/**
	 * Bound to the looper of the thread that constructs this object; the runnable below still
	 * forwards its work to the UI thread.
	 */
	private Handler handler = new Handler();
	private Runnable runnable;

	public MobileHandler(final Mobile mobile, ViewGroup root)
	{
		this.root = root;
		activity = mobile.getActivity();
		view = activity.getLayoutInflater().inflate(R.layout.mobile, root, false);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// Removed at once so margins and animations are applied only once; otherwise every
				// later layout pass, including those the margin changes request, would rerun
				// setupLayout and restart the animations.
				view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				setupLayout(view);
			}
		});
		root.addView(view);
		int time = mobile.playResource(R.raw.baby_mobile);
		final Runnable uiRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				mobile.completeMobil();
			}
		};
		runnable = new Runnable()
		{
			@Override
			public void run()
			{
				activity.runOnUiThread(uiRunnable);
			}
		};
		cancelChallenge = new CancelChallenge(activity, root, new Cancelable()
		{
			@Override
			public void cancel()
			{
				mobile.cancelMobile();
			}
		});
		// The delay is the value playResource returned, so completion fires once that time
		// elapses; destroy removes this callback so completeMobil cannot run after teardown.
		handler.postDelayed(runnable, time);
	}

	private void setupLayout(View view)
	{
		View base = view.findViewById(R.id.base);
		View stick1 = view.findViewById(R.id.stick_1);
		View stick2 = view.findViewById(R.id.stick_2);
		View star = view.findViewById(R.id.star);
		View sun = view.findViewById(R.id.sun);
		View rocket = view.findViewById(R.id.rocket);
		View moon = view.findViewById(R.id.moon);
		int height = base.getHeight();
		// Top margin puts each stick's vertical centre on the base's bottom edge: a base 200 px
		// tall and a stick 40 px tall give 180.
		int padding1 = height - (stick1.getHeight() / 2);
		int padding2 = height - (stick2.getHeight() / 2);
		setMargins(stick1, 0, padding1);
		setMargins(stick2, 0, padding2);
		// Each hanging item is centred horizontally on a point along its stick, 15% from its left
		// or 5% in from its right. It is dropped by a fraction of the stick's height or to the
		// base's bottom edge.
		setMargins(star, (int) (stick2.getX() - star.getWidth() / 2) + (int) (0.15 * stick2.getWidth()),
				(int) (0.3 * stick2.getHeight()) + padding2);
		setMargins(rocket, (int) (stick1.getX() - rocket.getWidth() / 2) + (int) (0.15 * stick1.getWidth()),
				height);
		setMargins(sun, (int) (stick2.getX() + stick2.getWidth() - sun.getWidth() / 2)
				- (int) (0.05 * stick2.getWidth()), height);
		setMargins(moon, (int) (stick1.getX() + stick1.getWidth() - moon.getWidth() / 2)
				- (int) (0.05 * stick1.getWidth()), (int) (0.25 * stick1.getHeight()) + padding1);
		Animation animation1 = AnimationUtils.loadAnimation(activity, R.anim.mobile_1);
		Animation animation2 = AnimationUtils.loadAnimation(activity, R.anim.mobile_2);
		double angle = Math.toRadians(activity.getResources().getInteger(R.integer.mobile_angle));
		int time = activity.getResources().getInteger(R.integer.mobile_time);
		// Horizontal and vertical shift of a point half a stick from its centre when the stick
		// tilts by angle: width 200 at 30 degrees gives x = 100 - 86.6 = 13 after truncation, and
		// y = 50. Items on the same stick get opposite y signs.
		int x = (int) ((stick1.getWidth() / 2) - (stick1.getWidth() * Math.cos(angle) / 2));
		int y = (int) (stick1.getWidth() * Math.sin(angle) / 2);
		startAnimation(moon, x, -y, time);
		startAnimation(rocket, x, y, time);
		x = (int) ((stick2.getWidth() / 2) - (stick2.getWidth() * Math.cos(angle) / 2));
		y = (int) (stick2.getWidth() * Math.sin(angle) / 2);
		startAnimation(sun, x, y, time);
		startAnimation(star, x, -y, time);
		stick1.startAnimation(animation1);
		stick2.startAnimation(animation2);
	}

	private void startAnimation(View view, int x, int y, int time)
	{
		TranslateAnimation animation = new TranslateAnimation(0, x, 0, y);
		animation.setDuration(time);
		// Endless back-and-forth; with the reversing interpolator each run starts at the (x, y)
		// offset and ends at the view's own position.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setInterpolator(new ReverseInterpolator());
		view.startAnimation(animation);
	}

	private void setMargins(View view, int x, int y)
	{
		// Throws ClassCastException unless the view sits in a RelativeLayout inside the mobile
		// layout.
		RelativeLayout.LayoutParams layoutParams = RelativeLayout.LayoutParams.class.cast(view
				.getLayoutParams());
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		view.setLayoutParams(layoutParams);
	}

	public class ReverseInterpolator implements Interpolator
	{
		@Override
		public float getInterpolation(float input)
		{
			// Maps 0 to 1 and 1 to 0, e.g. 0.25 to 0.75, so the animation plays from its end value
			// back to its start.
			return Math.abs(input - 1f);
		}
	}

	@Override
	public void destroy()
	{
		// The base is not collected because it is never animated.
		View stick1 = view.findViewById(R.id.stick_1);
		View stick2 = view.findViewById(R.id.stick_2);
		View star = view.findViewById(R.id.star);
		View sun = view.findViewById(R.id.sun);
		View rocket = view.findViewById(R.id.rocket);
		View moon = view.findViewById(R.id.moon);
		destroyAnimation(stick1, stick2, star, sun, rocket, moon);
		root.removeView(view);
		handler.removeCallbacks(runnable);
		cancelChallenge.destroy();
	}

	private void destroyAnimation(View... views)
	{
		for (View view : views)
		{
			// Null for a view that was never animated, e.g. when destroy runs before the first
			// layout has called setupLayout.
			if (view.getAnimation() != null)
			{
				view.getAnimation().cancel();
			}
		}
	}
}
