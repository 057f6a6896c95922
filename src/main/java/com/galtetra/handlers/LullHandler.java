/*
 * Turns shaking the device into lulling the baby. The constructor registers this object for
 * accelerometer readings. A reading counts as one lull when more than 300 ms have passed since the
 * last counted one and any axis has changed sign against the stored reading. lulOnce adds a random
 * step to a counter; past 50 it decides, from baby.tiredAcc, whether the baby sleeps, and each
 * lull also lowers the vanity need. destroy must be called to unregister the listener.
 */
package com.galtetra.handlers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.galtetra.entities.Baby;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.LullBaby;

import java.util.Random;

public class LullHandler implements SensorEventListener, Destroyable {

    private static final int TIME_THRESHOLD = 300;
    private static final int COUNTER_THRESHOLD = 50;

    /**
     * Starting at -1 means the first reading counts only if some axis is positive. A value of
     * exactly 0 never counts, because its product is 0 and not negative.
     */
    private float x0 = -1, y0 = -1, z0 = -1;
    private long lastTime;
    private Random random = new Random();
    private int lulCounter;
    private LullBaby lullBaby;

    private Baby baby;
    private SensorManager sensorManager;

    public LullHandler(LullBaby lullBaby, SensorManager sensorManager, Baby baby) {
        this.baby = baby;
        this.sensorManager = sensorManager;
        this.lullBaby = lullBaby;

        Sensor accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

            long time = System.currentTimeMillis();
            float[] values = event.values;

            // lastTime starts at 0, so the first reading always passes this time check.
            if ((time - this.lastTime) > TIME_THRESHOLD) {
                // For example, a stored x0 of -3 and a new x of 2 give a product of -6, which
                // counts as a sign change.
                if (x0 * values[0] < 0 || y0 * values[1] < 0 || z0 * values[2] < 0) {

                    // Time and axis values are stored only for a counted lull, so later readings
                    // are compared with the last counted reading.
                    this.lastTime = time;

                    x0 = values[0];
                    y0 = values[1];
                    z0 = values[2];

                    this.lulOnce();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void lulOnce() {
        // Adds 1 to 5 each time, so passing 50 takes between 11 and 51 lulls.
        this.lulCounter += random.nextInt(5) + 1; // Each lul increases the counter by a random step

        if (this.lulCounter > COUNTER_THRESHOLD) {
            boolean sleep;

            // After lul counter exceeds the threshold, baby goes sleep or continues play with a certain probability
            if (this.baby.tiredAcc > 75) {
                sleep = true;
            } else if (this.baby.tiredAcc > 50) {
                int chance = random.nextInt(3);
                sleep = (chance > 0); // 2/3 probability of going to sleep
            } else {
                sleep = false;
            }

            if (sleep) {
                this.lullBaby.fallAsleep();
            } else {
                this.lullBaby.notSleepy();
            }

            // The counter resets after either outcome, so the next decision needs a new run of
            // lulls.
            this.lulCounter = 0;
        }

        // Reduce vanity character need
        if (this.baby.isDemandsVanity()) {
            // Subtracts a random amount in [1, 2). The value is not clamped and may go below zero
            // when the flag is cleared.
            double delta = random.nextDouble() + 1;
            baby.setVanityAcc(this.baby.getVanityAcc() - delta);
            if (baby.getVanityAcc() <= 0) {
                baby.setDemandsVanity(false);
            }
        }
    }

    @Override
    public void destroy() {
        this.sensorManager.unregisterListener(this);
    }
}
