/*
 * Callback contract exposing the host activity and a notice that temperature was measured.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface BabyTemperature {
    Activity getActivity();

    void temperatureMeasured();
}
