// Stand-in for Google Mobile Ads' RewardItem: the amount a watched video earns.
package com.google.android.gms.ads.reward;

public class RewardItem {

    private final int amount;

    RewardItem(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
