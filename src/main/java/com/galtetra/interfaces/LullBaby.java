/*
 * Outcome callbacks for lulling: the baby either falls asleep or is not sleepy.
 */
package com.galtetra.interfaces;

public interface LullBaby {
    void fallAsleep();

    void notSleepy();
}
