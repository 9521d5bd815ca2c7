/*
 * Keeps one interstitial for the splash screen's slot and shows it at most once for the life of
 * the singleton. loadAd is skipped when there is no network or the slot's config forbids it. It
 * records whether the caller wants display, then shows an already loaded ad or starts a load. A
 * finished load shows the ad if display was requested. Once an ad is shown, mHasShown stays true
 * and every later loadAd returns early.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;

/**
 * 闪屏页的插屏广告
 *
 */
public class FlashPageInterstitialAd {

    /**
     * Pause, in milliseconds, between asking to show and actually showing.
     */
    private static final int DELAY_MILLIS = 1000;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile FlashPageInterstitialAd sInstance;
    /**
     * Bound to the main looper, so delayed shows run on the UI thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private InterstitialAds mInterstitialAds;

    /**
     * Set once an ad is shown and never cleared, which blocks all further loads.
     */
    private boolean mHasShown;
    /**
     * Overwritten by every loadAd call that passes the network and config checks; the load
     * callback reads the latest value.
     */
    private boolean mShouldDisplay;
    private boolean mIsAdLoading;

    private FlashPageInterstitialAd() {

    }

    public static FlashPageInterstitialAd getInstance() {
        if (sInstance == null) {
            synchronized (FlashPageInterstitialAd.class) {
                if (sInstance == null) {
                    sInstance = new FlashPageInterstitialAd();
                }
            }
        }
        return sInstance;
    }

    /**
     * An absent ad config does not block loading; only a config that exists and denies the slot
     * does.
     */
    public void loadAd(Activity activity, boolean display) {
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }

        if (AdSdk.getInstance().getmAdConfig() != null
                && !AdSdk.getInstance().getmAdConfig().isShowAdByConfig(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL)) {
            Log.d("UfotoAdSdk", "loadAd: show_period false");
            return;
        }

        // Stored before the loading check so that a call with display=true made during an earlier
        // display=false load still causes a show when that load finishes.
        mShouldDisplay = display;

        if (mIsAdLoading || mHasShown) {
            return;
        }

        // If the ad is loaded, it is shown only when display was asked for; otherwise a new load
        // starts, replacing any unloaded or failed ad.
        if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
            if (mShouldDisplay) {
                show();
            }
        } else {
            load(activity);
        }
    }

    public void destroyAd() {
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
    }

    /**
     * VIP users never see it; the check is made before the delay is scheduled.
     */
    private void show() {
        if (AppConfig.getInstance().isVipAds()) {
            return;
        }
        mUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked again after the delay, since the ad may have been destroyed during the
                // pause.
                if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                    mInterstitialAds.show();
                }
            }
        }, DELAY_MILLIS);
    }

    private void load(final Activity activity) {
        // A failed ad from an earlier load is released before its replacement.
        destroyAd();
        mInterstitialAds = new InterstitialAds(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL);
        mInterstitialAds.setListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialShown() {
                // Marks the singleton as done so no later load or show happens.
                mHasShown = true;
            }

            @Override
            public void onInterstitialDismissed() {
                // The dismissed ad is released; mHasShown keeps it from being replaced.
                destroyAd();
            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onInterstitialLoaded() {
                // Clearing the flag lets a later loadAd start a new load or show the current ad.
                mIsAdLoading = false;
                if (mShouldDisplay) {
                    show();
                }
            }

            @Override
            public void onInterstitialFailed(String message) {
                // After a failure the next loadAd sees an unloaded ad and calls load again.
                mIsAdLoading = false;
            }

            @Override
            public void onInterstitialClicked() {

            }
        });
        mInterstitialAds.loadAd();
        // Set after loadAd starts, so calls to loadAd that follow return early until a load
        // callback clears it.
        mIsAdLoading = true;
    }
}
