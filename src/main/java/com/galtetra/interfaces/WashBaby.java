/*
 * Host contract for washing: activity access, completion with a bonus, cancellation, sound play,
 * stop and status, eye wiping and dripping, and product checks.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface WashBaby {

    Activity getActivity();

    void completeBath(int bonus);

    int playResource(int resourceId);

    void stopPlaying(Integer resourceId);

    void cancelBath();

    void wipeEyes();

    boolean hasProduct(int product);

    boolean isPlaying(Integer resource);

    void dripWaterInEyes();
}
