/*
 * Operations a rewarded ad provider exposes: readiness, display and lifecycle forwarding.
 */
package com.galtetra.rewards;

public interface AdReward {

    boolean isLoaded();
    void show();
    void pause();
    void resume();
    void destroy();
}
