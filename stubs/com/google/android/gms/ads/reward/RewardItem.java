package com.google.android.gms.ads.reward;

/** Stand-in for Google Mobile Ads' RewardItem. */
public class RewardItem {
    private final String type;
    private final int amount;

    /**
     * A class built from fixed values here, whereas the SDK's RewardItem is an interface.
     */
    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
