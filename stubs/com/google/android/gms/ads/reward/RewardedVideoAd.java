package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads' rewarded video (play-services-ads is not served). A load is
 * answered later on the main thread with a placeholder fill. show() opens and starts it; the app's
 * next resume (the video covered the app meanwhile) ends it: reward, then closed. A shown ad is
 * used up. Nothing is reported after destroy.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private boolean showing;
    private boolean destroyed;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded || showing) {
            return;
        }
        loaded = false;
        showing = true;
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
        if (!showing) {
            return;
        }
        showing = false;
        if (listener != null) {
            listener.onRewarded(new RewardItem("reward", 1));
            listener.onRewardedVideoAdClosed();
        }
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
        showing = false;
        listener = null;
    }
}
