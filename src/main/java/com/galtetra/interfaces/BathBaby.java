/*
 * Host contract for bathing: context, starting at a chosen temperature, playing and stopping
 * sounds, sickness warnings and running work on the UI thread.
 */
package com.galtetra.interfaces;

import android.content.Context;

import com.galtetra.enums.Temperature;

public interface BathBaby {
    Context getContext();

    void startBathe(Temperature temperature);

    int playResource(int resourceId, boolean background);

    void sicknessWarn(String property, int messageId);

    void runOnUiThread(Runnable runnable);

    void stopPlaying(Integer resourceId);
}
