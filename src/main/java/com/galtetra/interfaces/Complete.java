/*
 * Completion callback, taken for example by the three-argument Medicine.playResource.
 */
package com.galtetra.interfaces;

public interface Complete {
    void onComplete();
}
