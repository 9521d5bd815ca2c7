/*
 * Adapts the shared Vungle SDK instance to VideoAdBase for the one placement id held in adUnitId.
 * A single SDK event listener drops events for other placements and reposts results to this
 * object's Handler. setListener registers that event listener with the SDK, so it must run before
 * load for results to arrive, and destroy unregisters it.
 */
package com.cydelor.ad.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.cydelor.ad.utils.DebugUtil;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

/**
 * Vungle Video 广告
 */
class VideoAdVungle extends VideoAdBase {
    /**
     * new Handler() binds to the Looper of the constructing thread, which must have one; listener
     * callbacks run on that thread.
     */
    private Handler mHander = new Handler();
    /**
     * Set by the first matching availability update, or by load when the ad is already playable,
     * so that later updates are dropped.
     */
    private boolean mAvailabilityReported = false;

    private VungleAdEventListener mVungleAdEventListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(@NonNull final String placementId, final boolean completed, boolean clicked) {
            DebugUtil.logV("Vungle onAdEnd:%s %b", placementId, completed);
            // Events for other placements are ignored. completed is passed through as the reward flag.
            if (listener != null && adUnitId.equals(placementId)) {
                DebugUtil.logV("Vungle onRewarded");
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRewarded(completed);
                    }
                });
            }
        }

        @Override
        public void onAdStart(@NonNull String placementId) {
            DebugUtil.logV("Vungle onAdStart:%s", placementId);
        }

        @Override
        public void onUnableToPlayAd(@NonNull String placementId, String reason) {
            // Playback failures are only logged; the listener hears nothing.
            DebugUtil.logV("Vungle onUnableToPlayAd:%s %s", placementId, reason);
        }

        @Override
        public void onAdAvailabilityUpdate(@NonNull final String placementId, final boolean available) {
            DebugUtil.logV("Vungle onAdAvailabilityUpdate:%s %b", placementId, available);
            // Only the first availability update for this placement after each load is forwarded.
            // Updates for other placements leave the flag alone, and load resets it.
            if (mAvailabilityReported || !adUnitId.equals(placementId)) {
                return;
            }
            mAvailabilityReported = true;

            if (adUnitId.equals(placementId) && listener != null) {
                mHander.post(new Runnable() {
                    @Override
                    public void run() {
                        if (available) {
                            listener.onVideoAdLoaded();
                        } else {
                            listener.onVideoAdFailedToLoad(String.format("Vungle onAdAvailabilityUpdate:%s %b", placementId, available));
                        }
                    }
                });
            }
        }
    };

    VideoAdVungle(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    void setListener(VideoAdListener listener) {
        // Registration happens here and not in the constructor, so an ad whose listener is never
        // set receives no SDK events.
        VunglePub.getInstance().addEventListeners(mVungleAdEventListener);
        this.listener = listener;
    }

    @Override
    void load() {
        // An ad that is already playable is reported loaded synchronously, inside the caller's
        // load call, and is marked reported so that a later update does not report it twice.
        if (isLoaded()) {
            if (listener != null) {
                mAvailabilityReported = true;
                listener.onVideoAdLoaded();
            }
        } else {
            if (VunglePub.getInstance().isInitialized()) {
                DebugUtil.logV("Vungle load:%s", adUnitId);
                // Cleared before loadAd so that the next availability update for this placement is
                // forwarded.
                mAvailabilityReported = false;
                VunglePub.getInstance().loadAd(adUnitId);
            } else {
                if (listener != null) {
                    // This failure is also reported synchronously, inside load.
                    listener.onVideoAdFailedToLoad("load Failed, init Vungle sdk first");
                }
                DebugUtil.logV("load Failed, init Vungle sdk first");
            }
        }
    }

    @Override
    void show() {
        VunglePub.getInstance().playAd(adUnitId, VunglePub.getInstance().getGlobalAdConfig());
    }

    @Override
    void pause() {
        // Pauses and resumes the whole shared SDK, not only this placement.
        VunglePub.getInstance().onPause();
    }

    @Override
    void resume() {
        VunglePub.getInstance().onResume();
    }

    /*
     * 这里保证在主线程移除监听
     */
    @Override
    void destroy() {
        // Removal is posted to the main thread, so SDK events can still reach this object until
        // the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                VunglePub.getInstance().removeEventListeners(mVungleAdEventListener);
            }
        });
    }

    @Override
    boolean isLoaded() {
        return VunglePub.getInstance().isAdPlayable(adUnitId);
    }
}
