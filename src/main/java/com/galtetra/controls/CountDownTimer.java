package com.galtetra.controls;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Countdown whose pause and resume shift the start and stop times by the paused span.
 */
public abstract class CountDownTimer {

	private final long mMillisInFuture;
	
	private final long mCountdownInterval;
	
	private long mStopTimeInFuture;
	
	private boolean started, paused, finished;
	
	private long pauseTimeStart;
	
	private static final int MSG = 1;
	
	private int mTickCounter;

	private long mStartTime;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Locks on the timer so start() and the tick logic do not interleave.
			synchronized (CountDownTimer.this) {
				if (!paused && !finished) {

					final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

					if (millisLeft <= 0) {
						finished = true;
						onFinish();
					} else if (millisLeft < mCountdownInterval) {
						sendMessageDelayed(obtainMessage(MSG), millisLeft);
					} else {
						// The reported remaining time is derived from the tick count, not the
						// clock, so it moves in whole intervals.
						onTick(mMillisInFuture - mTickCounter * mCountdownInterval);
						sendMessageDelay();
					}
				}
			}
		}
	};

	public CountDownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
		mTickCounter = 0;
	}

	/**
	 * Only drops pending messages; started stays true.
	 */
	public final void cancel() {
		mHandler.removeMessages(MSG);
	}

	public abstract void onTick(long millisUntilFinished);

	public abstract void onFinish();

	public synchronized final CountDownTimer start() {
		started = true;
		finished = false;
		mTickCounter = 0;
		if (mMillisInFuture <= 0) {
			onFinish();
		} else {
			mStartTime = SystemClock.elapsedRealtime();
			mStopTimeInFuture = mStartTime + mMillisInFuture;
			mHandler.sendMessage(mHandler.obtainMessage(MSG));
		}
		return this;
	}
	
	public void pause() {
		paused = true;
		pauseTimeStart = System.currentTimeMillis();
	}
	
	public void resume() {
		paused = false;
		// Pause uses wall-clock time while the stop and start times use elapsedRealtime; only the
		// difference is added, so the ticks also skip the paused span.
		long diff = System.currentTimeMillis() - pauseTimeStart;
		mStopTimeInFuture += diff;
		mStartTime += diff;
		// A tick still queued from before the pause carries the chain on, so only one chain runs.
		if (!mHandler.hasMessages(MSG)) {
			sendMessageDelay();
		}
	}
	
	public boolean isStarted() {
		return started;
	}

	private void sendMessageDelay() {
		long lastTickStart = SystemClock.elapsedRealtime();
		
		long now = SystemClock.elapsedRealtime();
		// extraDelay is how far the ticks run behind the schedule measured from mStartTime.
		long extraDelay = now - mStartTime - mTickCounter * mCountdownInterval;
		
		mTickCounter++;
		long delay = lastTickStart + mCountdownInterval - now - extraDelay;
		while (delay < 0) {
			delay += mCountdownInterval; // Oops, lots of calls took too long.
		}
		
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG), delay);
	}
}
