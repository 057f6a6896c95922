package com.galtetra.interfaces;

import android.content.Context;

/**
 * Plays a sound after a delay in milliseconds; the three-argument form calls onComplete once the
 * sound has started.
 */
public interface Medicine {
    void playResource(int resourceId, int delay);

    void playResource(int resourceId, int delay, Complete onComplete);

    Context getContext();
}
