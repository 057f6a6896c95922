/*
 * Host contract for play: activity access, sound playback and completion.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface Playable {
    Activity getActivity();

    int playResource(int resourceId);

    void completePlay();
}
