/*
 * Teardown contract; BottleFeeding and BurpEventListener implement it to release views and
 * sensors.
 */
package com.galtetra.interfaces;

public interface Destroyable {

    void destroy();
}
