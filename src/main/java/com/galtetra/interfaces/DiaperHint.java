/*
 * Completion callback for a diaper hint.
 */
package com.galtetra.interfaces;

public interface DiaperHint {
    void onComplete();
}
