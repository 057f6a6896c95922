package com.galtetra.interfaces;

import android.content.Context;

import com.galtetra.enums.Temperature;

/**
 * Host of the bath step; the Temperature passed to startBathe selects how the bath goes.
 */
public interface BathBaby {
    Context getContext();

    void startBathe(Temperature temperature);

    int playResource(int keyId, boolean start);

    void sicknessWarn(String future, int id);

    void runOnUiThread(Runnable runnable);

    void stopPlaying(Integer baby_wash_tap);
}
