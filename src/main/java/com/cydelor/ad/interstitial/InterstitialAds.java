/*
 * Loads one Google Mobile Ads interstitial per attempt. loadAd takes the slot's enabled levels,
 * loadLevel skips unusable ones and starts an ad for the next one, and a load failure moves on to
 * the following index. mAd and mAdInfo remember the ad in flight and its level, which isLoaded and
 * show then use; show records the show before handing over to the network ad. destroy drops the ad
 * and all queued callbacks.
 */
package com.cydelor.ad.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial of one slot: a waterfall over the slot's levels (server config, else the bundled
 * one), index 0 first. Levels switched off, over their show limit or failing move on to the next.
 * Only Google interstitials (type 19) are in the app; a level of another network (18 Facebook,
 * 20 MoPub, 22 CloudMobi, 28 MyTarget, 34 InMobi) fails. The listener is called on the main
 * thread, never inside loadAd() or show().
 */
public class InterstitialAds {
    private final Activity mActivity;
    private final int mSlotId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private AdItem.AdInfo[] mAdInfos;
    private InterstitialAd mAd;
    /**
     * The level of mAd, kept for show so the record goes against the level that actually loaded.
     */
    private AdItem.AdInfo mAdInfo;
    private boolean mDestroyed;

    public InterstitialAds(Activity activity, int slotId) {
        mActivity = activity;
        mSlotId = slotId;
    }

    public void setListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mDestroyed) {
            return;
        }
        // A null level list fails at once with UNKNOWN_TYPE_OR_OFF, posted like every other
        // result.
        AdItem.AdInfo[] infos = CommonUtil.getEnabledLevels(mSlotId);
        if (infos == null) {
            notifyFailed(AdError.UNKNOWN_TYPE_OR_OFF);
            return;
        }
        mAdInfos = infos;
        loadLevel(0);
    }

    private void loadLevel(final int level) {
        if (mDestroyed) {
            return;
        }
        // E.g. three levels that are all skipped or fail end here at index 3 and report NO_FILL.
        if (level >= mAdInfos.length) {
            notifyFailed(AdError.NO_FILL);
            return;
        }
        final AdItem.AdInfo info = mAdInfos[level];
        // Other types are skipped here, so only ADTYPE_INTERSTITIAL_GOOGLE levels ever reach a
        // request.
        if (info == null || SwitchManager.isClose(info.type)
                || CommonUtil.isAdExceedTheLimit(mActivity, mSlotId, info)
                || info.type != AdConfig.ADTYPE_INTERSTITIAL_GOOGLE) {
            DebugUtil.logV("%d Interstitial level %d skipped: %s", mSlotId, level, info);
            loadLevel(level + 1);
            return;
        }
        final InterstitialAd ad = new InterstitialAd(mActivity);
        // Both are set before loading, so the callbacks' identity check and a later show see this
        // level.
        mAd = ad;
        mAdInfo = info;
        ad.setAdUnitId(info.advertiseKey);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Only the current ad reports a load; destroy nulls mAd, so a load finishing after
                // it is dropped here as well as in deliver.
                if (ad == mAd) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onInterstitialLoaded();
                        }
                    });
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (ad == mAd && !mDestroyed) {
                    DebugUtil.logV("%d Interstitial level %d failed: %d", mSlotId, level, errorCode);
                    // Clearing mAd keeps isLoaded false while the next level loads.
                    mAd = null;
                    loadLevel(level + 1);
                }
            }

            @Override
            public void onAdOpened() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onInterstitialShown();
                    }
                });
            }

            @Override
            public void onAdImpression() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onAdImpression();
                    }
                });
            }

            @Override
            public void onAdClicked() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onInterstitialClicked();
                    }
                });
            }

            @Override
            public void onAdClosed() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onInterstitialDismissed();
                    }
                });
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }

    public boolean isLoaded() {
        // False after destroy or during a failover, since both leave mAd null.
        return !mDestroyed && mAd != null && mAd.isLoaded();
    }

    /**
     * Shows the loaded ad and records the show: the slot's showPeriod starts now and the level's
     * show counts towards its unitNum/unitTime limit.
     *
     * @throws IllegalStateException when no ad is loaded
     */
    public void show() {
        if (!isLoaded()) {
            throw new IllegalStateException("Interstitial " + mSlotId + " is not loaded");
        }
        // Without a config yet, the period is not saved, but the level show is still recorded.
        AdConfig config = AdSdk.getInstance().getmAdConfig();
        if (config != null) {
            config.saveShowPeriod(mActivity, mSlotId);
        }
        CommonUtil.recordAdShow(mActivity, mSlotId, mAdInfo);
        // Recording comes before show, so the records are written before any callback of the
        // opened ad.
        mAd.show();
    }

    public void destroy() {
        mDestroyed = true;
        // Dropping mAd makes isLoaded false, so show throws afterwards.
        mAd = null;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void notifyFailed(final AdError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // Only the message reaches this listener; the AdError code is not passed on.
                mListener.onInterstitialFailed(error.message);
            }
        });
    }

    /** Runs the callback later on the main thread, unless destroyed or without a listener. */
    private void deliver(final Runnable callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    // Checked at run time, so a destroy between posting and running silences the
                    // callback.
                    callback.run();
                }
            }
        });
    }
}
