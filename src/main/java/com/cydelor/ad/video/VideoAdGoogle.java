/*
 * Wraps the Google Mobile Ads rewarded video object as a VideoAdBase and forwards its loaded,
 * failed and rewarded events to the inherited listener field. load requests an ad for adUnitId,
 * and show plays it only after it has loaded. pause, resume and destroy pass the stored context to
 * the SDK object.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Google Video 广告
 */
class VideoAdGoogle extends VideoAdBase {
    private RewardedVideoAd mRewardedVideoAd;
    VideoAdGoogle(Context context, String adUnitId) {
        super(context, adUnitId);

        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        // Each event reads listener when it fires, so a listener set after construction still gets
        // events.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
                DebugUtil.logV("Google onRewarded:%s %d", rewardItem.getType(), rewardItem.getAmount());
                if (listener != null) {
                    // Every reward is reported as true; the reward type and amount are only
                    // logged.
                    listener.onRewarded(true);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                DebugUtil.logV("Google onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                DebugUtil.logV("Google onRewardedVideoAdClosed");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                DebugUtil.logV("Google onRewardedVideoAdFailedToLoad:%d", errorCode);
                if (listener != null) {
                    // The SDK error code reaches the listener only inside this message string.
                    listener.onVideoAdFailedToLoad(String.format("google onRewardedVideoAdFailedToLoad:%d", errorCode));
                }
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                DebugUtil.logV("Google onRewardedVideoAdLoaded");
                if (listener != null) {
                    listener.onVideoAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                DebugUtil.logV("Google onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                DebugUtil.logV("Google onRewardedVideoStarted");
            }
        });
    }

    @Override
    void load() {
        DebugUtil.logV("Google load:%s", adUnitId);
        mRewardedVideoAd.loadAd(adUnitId, new AdRequest.Builder().build());
    }

    @Override
    void show() {
        // show before the ad has loaded does nothing, and the caller is not told.
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }

    @Override
    void pause() {
        mRewardedVideoAd.pause(context);
    }

    @Override
    void resume() {
        mRewardedVideoAd.resume(context);
    }

    /*
     * 这里保证在主线程调用destroy
     */
    @Override
    void destroy() {
        // The post returns at once, so the SDK object is destroyed later on the main thread, even
        // when the factory's sweeper thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mRewardedVideoAd.destroy(context);
            }
        });
    }

    @Override
    boolean isLoaded() {
        // Reads the SDK's state on each call instead of keeping a flag of its own.
        return mRewardedVideoAd.isLoaded();
    }
}
