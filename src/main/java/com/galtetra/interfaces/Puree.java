/*
 * Callbacks to add a spot view and to remove the napkin.
 */
package com.galtetra.interfaces;

import android.view.View;

public interface Puree {
    void addSpot(View spot);

    void removeNapkin();
}
