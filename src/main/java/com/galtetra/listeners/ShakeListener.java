package com.galtetra.listeners;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.galtetra.interfaces.Shake;

import java.util.Random;

/**
 * Shake detector class.
 */
public class ShakeListener implements SensorEventListener {
	private static final int FORCE_THRESHOLD = 350;
	private static final int TIME_THRESHOLD = 100;
	private static final int SHAKE_TIMEOUT = 500;
	private static final int SHAKE_DURATION = 1000;
	private static final int SHAKE_COUNT = 3;

	private Shake handler;
	private int shakeRandomCount;
	private int shakeLimit;
	private int dimensionCount;

	private float x0 = -1, y0 = -1, z0 = -1;
	private long lastForce;
	private long lastTime;
	private long lastShake;
	private int shakeCount = 0;

	/**
	 * Constructor for shake listener class
	 * 
	 * @param handler
	 *            The shake interface implementation.
	 * @param shakeLimit
	 *            The amount of shakes needed to trigger the shake event. If you put 0 the shake event is triggered for every detected shake; otherwise a random count is accumulated until it reaches this limit.
	 * @param dimensionCount
	 *            2-represents x,y dimensions; 3-represents all 3 axes counted
	 */
	public ShakeListener(Shake handler, int shakeLimit, int dimensionCount) {
		this.handler = handler;
		this.shakeLimit = shakeLimit;
		this.dimensionCount = dimensionCount;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}

		long now = System.currentTimeMillis();
		float[] values = event.values;

		if ((now - lastForce) > SHAKE_TIMEOUT) {
			shakeCount = 0;
		}

		if ((now - lastTime) > TIME_THRESHOLD) {
			long diff = now - lastTime;
			float speed = 0;
			if (dimensionCount == 2) {
				float x = values[0];
				float y = values[1];
				speed = Math.abs(x + y - x0 - y0) / diff * 10000;
			} else {
				float x = values[0];
				float y = values[1];
				float z = values[2];
				speed = Math.abs(x + y + z - x0 - y0 - z0) / diff * 10000;
			}
			if (speed > FORCE_THRESHOLD) {
				if ((++shakeCount >= SHAKE_COUNT) && (now - lastShake > SHAKE_DURATION)) {
					lastShake = now;
					shakeCount = 0;

					if (shakeLimit > 0) {
						// Increment random shake count
						shakeRandomCount += new Random().nextInt(3) + 1;

						// Once we reach shakeLimit, trigger the shake event
						if (shakeRandomCount >= shakeLimit) {
							// Reset the shake count
							shakeRandomCount = 0;

							// Handle event
							handler.onShake();
						}
					} else {
						handler.onShake();
					}
				} else {
					handler.onShakeOnce();
				}
				lastForce = now;
			}
			lastTime = now;

			x0 = values[0];
			y0 = values[1];
			z0 = values[2];
		}
	}
}
