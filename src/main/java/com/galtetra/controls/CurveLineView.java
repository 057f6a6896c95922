/*
 * An image that repeatedly reveals and hides itself behind a moving horizontal edge. A Timer with
 * a random period of 20–50 ms, after a random 300–500 ms delay, posts TimerRunnable to the UI
 * thread. TimerRunnable rebuilds the clip path on each tick. Width and height come only from
 * setSize.
 */
package com.galtetra.controls;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galtetra.utils.RandomUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CurveLineView extends ImageView {

	private final Path path = new Path();
	
	private int height, width;
	
	private int percent = 100;
	
	private boolean forward;
	
	private Timer timer;

	public CurveLineView(Context context) {
		super(context);
	}

	public CurveLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing is clipped to the path, which stays empty until the first tick, so the image is
		// hidden until then.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}

	public void start() {
		final int step = RandomUtils.randomInt(20, 50);
		int delay = RandomUtils.randomInt(300, 500);
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The context must be an Activity, or the cast throws inside the timer thread.
				Activity activity = Activity.class.cast(getContext());
				activity.runOnUiThread(new TimerRunnable());
			}
		}, delay, step);
	}

	/**
	 * percent falls by 2 on each tick, so each phase lasts 50 ticks. In the reveal phase (forward
	 * false), the visible band grows upward from the bottom while alpha rises from 0. In the hide
	 * phase, the band keeps the top part and shrinks toward the top edge.
	 */
	class TimerRunnable implements Runnable {

		@Override
		public void run() {
			if (!forward) {
				setAlpha(1 - percent / 100f);
			}
			// A reveal phase that reached 0 on the previous tick switches to hiding here, after
			// alpha has been set to 1.
			if (percent == 0) {
				percent = 100;
				forward = true;
			}
			percent -= 2;
			// Example: percent 98 with height 200 gives an edge at 196 px.
			int edge = percent * height / 100;
			path.reset();
			if (forward) {
				path.addRect(new RectF(0, 0, width, edge), Path.Direction.CW);
			} else {
				path.addRect(new RectF(0, edge, width, height), Path.Direction.CW);
			}
			invalidate();
			// After the hide phase's last tick, which leaves an empty clip, the cycle resets to
			// revealing from 100.
			if (forward && percent == 0) {
				forward = false;
				percent = 100;
			}
		}
	}

	public void destroy() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Must be called before start, because zero sizes give empty clip rectangles.
	 */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
