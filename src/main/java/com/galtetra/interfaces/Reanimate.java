/*
 * Host contract with activity access and callbacks for treated and reanimated outcomes.
 */
package com.galtetra.interfaces;

import android.app.Activity;

public interface Reanimate {

    Activity getActivity();

    void onTreated();

    void onReanimated();
}
