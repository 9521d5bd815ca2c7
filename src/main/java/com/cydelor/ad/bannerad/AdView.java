/*
 * Wraps a Google Mobile Ads banner in a FrameLayout and walks the slot's enabled levels. loadAd
 * fetches them from CommonUtil, loadLevel skips unusable ones recursively and starts one network
 * banner at a time, and that banner's callbacks either show it or advance to the next index.
 * mBanner marks the banner in flight, so callbacks from a replaced one are dropped, and mDestroyed
 * stops everything after destroy. Listener calls all pass through deliver.
 */
package com.cydelor.ad.bannerad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.google.android.gms.ads.AdRequest;

/**
 * Banner of one slot, a view that holds the loaded network banner: a waterfall over the slot's
 * levels (server config, else the bundled one), index 0 first. Levels switched off, over their
 * show limit or failing move on to the next. Only Google banners (type 14) are in the app; a level
 * of another network (13 Facebook, 15 CloudMobi, 16 MoPub, 27 MyTarget) fails. The listener is
 * called on the main thread, never inside loadAd().
 */
public class AdView extends FrameLayout implements Ad {
    private final Activity mActivity;
    private final int mSlotId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private AdListener mListener;
    private AdItem.AdInfo[] mAdInfos;
    private com.google.android.gms.ads.AdView mBanner;
    private boolean mDestroyed;

    public AdView(Activity activity, int slotId, AdSize adSize) {
        super(activity);
        mActivity = activity;
        mSlotId = slotId;
        mAdSize = adSize;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mDestroyed) {
            return;
        }
        // A null result from CommonUtil is reported at once as UNKNOWN_TYPE_OR_OFF.
        AdItem.AdInfo[] infos = CommonUtil.getEnabledLevels(mSlotId);
        if (infos == null) {
            notifyError(AdError.UNKNOWN_TYPE_OR_OFF);
            return;
        }
        mAdInfos = infos;
        loadLevel(0);
    }

    private void loadLevel(final int level) {
        if (mDestroyed) {
            return;
        }
        // Reached when every level was skipped or failed; e.g. two levels that both fail end here
        // at index 2 with NO_FILL.
        if (level >= mAdInfos.length) {
            notifyError(AdError.NO_FILL);
            return;
        }
        final AdItem.AdInfo info = mAdInfos[level];
        // Any type other than ADTYPE_BANNER_GOOGLE is skipped here rather than failing at load, so
        // a config of [other network, ADTYPE_BANNER_GOOGLE] loads index 1 straight away.
        if (info == null || SwitchManager.isClose(info.type)
                || CommonUtil.isAdExceedTheLimit(mActivity, mSlotId, info)
                || info.type != AdConfig.ADTYPE_BANNER_GOOGLE) {
            DebugUtil.logV("%d Banner level %d skipped: %s", mSlotId, level, info);
            loadLevel(level + 1);
            return;
        }
        final com.google.android.gms.ads.AdView banner = new com.google.android.gms.ads.AdView(mActivity);
        // Set before loadAd so the identity checks in the callbacks recognise this banner as the
        // current one.
        mBanner = banner;
        banner.setAdSize(new com.google.android.gms.ads.AdSize(mAdSize.widthDp, mAdSize.heightDp));
        banner.setAdUnitId(info.advertiseKey);
        banner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // A banner that is no longer current, or one finishing after destroy, is ignored.
                if (banner != mBanner || mDestroyed) {
                    return;
                }
                // Clearing first keeps exactly one network banner inside this view.
                removeAllViews();
                addView(banner);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onLoaded(AdView.this);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (banner != mBanner || mDestroyed) {
                    return;
                }
                DebugUtil.logV("%d Banner level %d failed: %d", mSlotId, level, errorCode);
                // The failed banner is destroyed and forgotten before the next level is tried, so
                // a later destroy has nothing stale to release.
                banner.destroy();
                mBanner = null;
                loadLevel(level + 1);
            }

            @Override
            public void onAdImpression() {
                // The show is recorded against this level's own info even when no listener is set.
                CommonUtil.recordAdShow(mActivity, mSlotId, info);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onShow(AdView.this);
                    }
                });
            }

            @Override
            public void onAdClicked() {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onClicked(AdView.this);
                    }
                });
            }
        });
        banner.loadAd(new AdRequest.Builder().build());
    }

    public void destroy() {
        // The flag is set first: callbacks that arrive afterwards check it and return, and
        // removing pending posts drops any queued listener call.
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }

    private void notifyError(final AdError error) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mListener.onError(error);
            }
        });
    }

    /** Runs the callback later on the main thread, unless destroyed or without a listener. */
    private void deliver(final Runnable callback) {
        // Posting rather than calling keeps callbacks out of loadAd, even when every level is
        // skipped synchronously; the listener is read when the post runs, so one set after loadAd
        // still gets the result.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    callback.run();
                }
            }
        });
    }
}
