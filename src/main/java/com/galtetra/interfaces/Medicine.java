package com.galtetra.interfaces;

import android.content.Context;

/**
 * Plays a product's sound; the three-argument form calls onComplete afterwards.
 */
public interface Medicine {
    void playResource(int producedId, int soundId);

    void playResource(int producedId, int soundId, Complete onComplete);

    Context getContext();
}
