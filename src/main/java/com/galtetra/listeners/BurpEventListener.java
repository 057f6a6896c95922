/*
 * Turns accelerometer shakes into burps. The constructor registers a ShakeListener on the default
 * accelerometer and passes each completed shake to Burp.onBurp, ignoring single shakes. destroy
 * unregisters the listener through the SensorManager the Burp handler returns, not the one given
 * to the constructor, so the two must be the same manager.
 */
package com.galtetra.listeners;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galtetra.interfaces.Burp;
import com.galtetra.interfaces.Destroyable;
import com.galtetra.interfaces.Shake;

public class BurpEventListener implements Shake, Destroyable {

    private ShakeListener listener;
    private Burp handler;

    public BurpEventListener(Burp burp, SensorManager sensorManager) {
        this.handler = burp;
        // A burp needs detected shakes adding up to 10, each counting 1 to 3; speed is measured on
        // all three axes.
        this.listener = new ShakeListener(this, 10, 3);

        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void destroy() {
        SensorManager sensorManager = handler.getSensorManager();
        sensorManager.unregisterListener(listener);
    }

    @Override
    public void onShake() {
        handler.onBurp();
    }

    @Override
    public void onShakeOnce() {
    }
}
