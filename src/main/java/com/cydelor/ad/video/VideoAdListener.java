/*
 * Callbacks reporting a video ad's load result and reward outcome.
 */
package com.cydelor.ad.video;

public interface VideoAdListener {
    void onVideoAdLoaded();
    void onVideoAdFailedToLoad(String msg);

    void onRewarded(boolean reward);
}
