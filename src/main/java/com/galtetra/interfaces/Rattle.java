/*
 * Host contract for the rattle: context, sound playback and the rattle event.
 */
package com.galtetra.interfaces;

import android.content.Context;

public interface Rattle {

    Context getContext();

    int playResource(int resourceId);

    void onRattle();
}
