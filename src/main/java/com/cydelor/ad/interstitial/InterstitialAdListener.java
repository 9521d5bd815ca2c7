package com.cydelor.ad.interstitial;

/**
 * Callbacks of InterstitialAds, on the main thread and never inside loadAd().
 */
public interface InterstitialAdListener {
    void onInterstitialLoaded();

    void onInterstitialFailed(String message);

    void onInterstitialShown();

    void onInterstitialClicked();

    void onInterstitialDismissed();

    void onAdImpression();
}
