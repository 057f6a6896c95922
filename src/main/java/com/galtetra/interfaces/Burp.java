/*
 * Callback for a detected burp, plus the SensorManager that BurpEventListener unregisters from.
 */
package com.galtetra.interfaces;

import android.hardware.SensorManager;

public interface Burp {
    void onBurp();

    SensorManager getSensorManager();
}
