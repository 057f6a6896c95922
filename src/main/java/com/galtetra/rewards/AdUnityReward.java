/*
 * Wraps the Google Mobile Ads rewarded video for one activity. Construction fetches the ad
 * instance, registers this object as its listener and starts a load. Each closed video starts a
 * new load so that an ad can be ready for the next show. Each earned reward passes its amount to
 * the Reward callback, and lifecycle calls go straight to the ad instance.
 */
package com.galtetra.rewards;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.galtetra.interfaces.Reward;

import org.apache.log4j.Logger;

public class AdUnityReward implements RewardedVideoAdListener, AdReward {

    public final Logger logger = Logger.getLogger(AdUnityReward.class);
    private RewardedVideoAd ads;
    private Reward reward;

    /**
     * The listener is set before the first load so that the load callbacks reach this object.
     */
    public AdUnityReward(Reward reward) {
        this.reward = reward;
        ads = MobileAds.getRewardedVideoAdInstance(reward.getActivity());
        ads.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        ads.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", new AdRequest.Builder().build());
    }

    @Override
    public boolean isLoaded() {
        return ads.isLoaded();
    }

    @Override
    public void show() {
        ads.show();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        logger.debug("REWARD VIDEO LOADED");
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Reloading after close queues a fresh ad; without it, isLoaded would stay false after the
        // first view.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        reward.reward(rewardItem.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Only logs; no new load is started here.
        logger.debug("REWARD VIDEO FAILED TO LOAD, ERROR CODE: " + errorCode);
    }

    @Override
    public void pause() {
        ads.pause();
    }

    @Override
    public void resume() {
        ads.resume();
    }

    @Override
    public void destroy() {
        ads.destroy();
    }
}
