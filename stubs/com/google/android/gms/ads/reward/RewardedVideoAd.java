// Stand-in for Google Mobile Ads' RewardedVideoAd: no ad network here; loadAd makes it ready and show() plays it through, rewarding one unit.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewarded(new RewardItem(1));
        listener.onRewardedVideoAdClosed();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
    }
}
