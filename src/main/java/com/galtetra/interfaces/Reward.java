/*
 * Contract granting a reward of an integer type, with activity access.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface Reward {

    void reward(int rewardType);

    Activity getActivity();
}
