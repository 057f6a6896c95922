/*
 * Keeps a list of rewarded ad providers, filled in the constructor with one provider that wraps
 * the given Reward. Readiness checks, display and lifecycle calls are spread across that list.
 */
package com.galtetra.rewards;

import com.galtetra.interfaces.Reward;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RewardsManager {

    private List<AdReward> adRewards = new ArrayList<AdReward>();

    public RewardsManager(Reward reward) {
        adRewards.add(new AdUnityReward(reward));
    }

    public boolean isLoaded() {
        // True if at least one provider has an ad ready; once it is true, later providers are not
        // asked, because the check short-circuits on loaded.
        boolean loaded = false;
        for (AdReward adReward : adRewards) {
            if (loaded || adReward.isLoaded()) {
                loaded = true;
            }
        }
        return loaded;
    }

    public void show() {
        // Stays true only while every provider has an ad ready.
        boolean allloaded = true;
        for (AdReward adReward : adRewards) {
            if (allloaded && !adReward.isLoaded()) {
                allloaded = false;
            }
        }

        if (allloaded) {
            Random r = new Random();
            // Picks any provider, all being ready; with one provider the index is always 0.
            int index = r.nextInt(adRewards.size());
            adRewards.get(index).show();
        } else {
            // When some provider is not ready, every ready provider is shown in turn, which may be
            // none.
            for (AdReward adReward : adRewards) {
                if (adReward.isLoaded()) {
                    adReward.show();
                }
            }
        }
    }

    /**
     * Lifecycle calls go to every provider in list order.
     */
    public void pause() {
        for (AdReward adReward : adRewards) {
            adReward.pause();
        }
    }

    public void resume() {
        for (AdReward adReward : adRewards) {
            adReward.resume();
        }
    }

    public void destroy() {
        for (AdReward adReward : adRewards) {
            adReward.destroy();
        }
    }
}
