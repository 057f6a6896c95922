/*
 * Host contract driven by BottleFeeding: start, continue, break, complete or reject feeding for a
 * feed type, plus activity access, sound playback, the food level that BottleFeeding compares with
 * 95 at drop, and product use and purchase.
 */
package com.galtetra.interfaces;

import android.app.Activity;

import com.galtetra.enums.FeedType;

public interface Feeding {

    Activity getActivity();

    void onStartFeeding(FeedType type);

    void onFeedComplete(FeedType type);

    void onContinueFeeding(FeedType type);

    void onBreakFeeding(FeedType type);

    void onFeedReject();

    void destroyFeeding();

    int playResource(int resourceId);

    int getFoodLevel();

    void useProduct(int productId);

    void napkinUsed();

    void buyProduct(int productId, int cost);

    void onGiveFood();
}
