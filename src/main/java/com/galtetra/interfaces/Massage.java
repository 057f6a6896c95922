/*
 * Single callback for a massage action.
 */
package com.galtetra.interfaces;

public interface Massage {

    void onMassage();
}
