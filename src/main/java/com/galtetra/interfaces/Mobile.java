/*
 * Host contract for the mobile: activity access, sound playback, completion and cancellation.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface Mobile {

    Activity getActivity();

    int playResource(int resourceId);

    void completeMobil();

    void cancelMobile();
}
