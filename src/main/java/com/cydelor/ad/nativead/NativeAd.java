/*
 * Picks the slot's levels in loadAd, falling back to the bundled assets, and retries on a timer
 * while the config is still missing. loadLevel then builds one network ad through make, listens to
 * it, and either hands it to the listener on load or destroys it and tries the next index.
 * mCurrentAd is the level in flight and, after onLoaded, the ad that renderAd fills views from;
 * mLoaded freezes the waterfall once something has loaded. destroy ends everything.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdConfig;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;

/**
 * Native ad of one slot: a waterfall over the slot's levels (server config, else the bundled
 * one), index 0 first. A level that is switched off, over its show limit, of an unknown type or
 * that fails moves on to the next; when none is left the listener gets onError. The listener is
 * called on the main thread and never inside loadAd().
 */
public class NativeAd {
    /** At a cold start AdSdk may still be reading its config: wait up to 10 x 300 ms for it. */
    private static final int CONFIG_WAIT_MS = 300;
    private static final int CONFIG_WAIT_TRIES = 10;

    private final Context mContext;
    private final int mSlotId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mListener;
    private AdItem.AdInfo[] mAdInfos;
    private NativeAdBase mCurrentAd;
    /**
     * Once true, later errors of the current ad no longer restart the waterfall, and renderAd may
     * draw.
     */
    private boolean mLoaded;
    private boolean mDestroyed;
    /**
     * Counts config waits over the object's whole life and is never reset, so at most ten waits
     * happen in total.
     */
    private int mConfigTries;

    public NativeAd(Context context, int slotId) {
        mContext = context;
        mSlotId = slotId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        if (mDestroyed) {
            return;
        }
        AdSdk sdk = AdSdk.getInstance();
        AdItem item = sdk.getADItem(mSlotId);
        // When the server gives no levels, both the item and its levels come from the bundled
        // assets, even if the server had an item.
        AdItem.AdInfo[] infos = sdk.getAdInfo(mSlotId);
        if (infos == null || infos.length == 0) {
            item = sdk.getADItemFromAssert(mSlotId);
            infos = sdk.getAdInfoFromAssert(mSlotId);
        }
        // Waits only while no item was found anywhere and the config is still null; the eleventh
        // call falls through, e.g. after about 10 x 300 ms = 3 s.
        if (item == null && sdk.getmAdConfig() == null && mConfigTries++ < CONFIG_WAIT_TRIES) {
            DebugUtil.logV("%d NativeAd waits for the ad config", mSlotId);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, CONFIG_WAIT_MS);
            return;
        }
        // A disabled item or an empty level list is reported, not waited on.
        if (item == null || !item.enable || infos == null || infos.length == 0) {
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
        if (level >= mAdInfos.length) {
            notifyError(AdError.NO_FILL);
            return;
        }
        final AdItem.AdInfo info = mAdInfos[level];
        NativeAdBase ad = null;
        // The checks run in order: switch, show limit, then make; any of them can yield a null ad
        // and a jump to the next index.
        if (info == null || SwitchManager.isClose(info.type)) {
            DebugUtil.logV("%d NativeAd level %d switched off", mSlotId, level);
        } else if (CommonUtil.isAdExceedTheLimit(mContext, mSlotId, info)) {
            DebugUtil.logV("%d NativeAd level %d exceeds the limit", mSlotId, level);
        } else {
            ad = make(info);
        }
        if (ad == null) {
            loadLevel(level + 1);
            return;
        }
        final NativeAdBase levelAd = ad;
        // Set before loadAd so callbacks from this level pass the identity check.
        mCurrentAd = levelAd;
        levelAd.setAdListener(new AdListener() {
            @Override
            public void onError(AdError error) {
                // Stale errors from an earlier level, errors after a load and errors after destroy
                // are all dropped.
                if (mDestroyed || mLoaded || levelAd != mCurrentAd) {
                    return;
                }
                DebugUtil.logV("%d NativeAd level %d: %s", mSlotId, level, error);
                // The failed level is released before the next one starts, leaving mCurrentAd free
                // for the new level.
                levelAd.destroy();
                mCurrentAd = null;
                loadLevel(level + 1);
            }

            @Override
            public void onLoaded(Ad ad) {
                if (mDestroyed || levelAd != mCurrentAd) {
                    return;
                }
                mLoaded = true;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // The listener receives the network level ad, not this NativeAd.
                        mListener.onLoaded(levelAd);
                    }
                });
            }

            @Override
            public void onShow(Ad ad) {
                // The show is recorded even when no listener is set, since only delivery is gated.
                CommonUtil.recordAdShow(mContext, mSlotId, info);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onShow(levelAd);
                    }
                });
            }

            @Override
            public void onClicked(Ad ad) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onClicked(levelAd);
                    }
                });
            }
        });
        levelAd.loadAd();
    }

    private NativeAdBase make(AdItem.AdInfo info) {
        // Unknown types return null, which loadLevel treats like a skipped level.
        switch (info.type) {
            case AdConfig.ADTYPE_NATIVE_FACEBOOK:
                return new NativeAdFacebook(mContext, info);
            case AdConfig.ADTYPE_NATIVE_GOOGLE:
                return new NativeAdGoogle(mContext, info);
            case AdConfig.ADTYPE_NATIVE_UFOTO:
                return new NativeAdUfoto(mContext, info);
            default:
                DebugUtil.logV("%d NativeAd %s: %s", mSlotId, AdError.UNKNOWN_TYPE_OR_OFF, info);
                return null;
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
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mListener != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Fills the binder's views from the loaded ad and hands them to it for clicks. Does nothing
     * before the ad is loaded.
     */
    public void renderAd(ViewBinder binder) {
        // Read once so the whole render uses one ad; after destroy it is null and nothing is
        // drawn.
        NativeAdBase ad = mCurrentAd;
        if (!mLoaded || ad == null || binder == null) {
            return;
        }
        setText(binder.titleView, ad.getTitle());
        setText(binder.textView, ad.getDescription());
        setText(binder.callToActionView, ad.getCallToAction());
        if (binder.iconView instanceof ImageView) {
            ImageView icon = (ImageView) binder.iconView;
            // The placeholder is set first, so the icon has an image before fillImageView works on
            // the URL.
            PlaceHoldBitmap.setPlaceHoldIcon(icon);
            CachedBitmapFactory.fillImageView(icon, ad.getIconUrl());
        }
        putInto(binder.mainLayout, ad.getMainImageView());
        putInto(binder.privacyInfoLayout, ad.getPrivacyInfoView());
        // Registered last, after every view has been filled.
        ad.registerViewForInteraction(binder);
    }

    private static void setText(View view, String text) {
        // Non-text or missing views are left alone.
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    private static void putInto(ViewGroup layout, View view) {
        if (layout == null) {
            return;
        }
        layout.removeAllViews();
        // A null view just leaves the layout empty.
        if (view != null) {
            // A view can have only one parent, so one still attached elsewhere is detached first,
            // or addView would throw.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            layout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        // Only the current level is destroyed here; earlier failed levels were destroyed as they
        // failed.
        if (mCurrentAd != null) {
            mCurrentAd.destroy();
            mCurrentAd = null;
        }
    }
}
