/*
 * Static registry of native ads keyed by slot id, each entry tracking its own load state. Creating
 * an entry starts loading at once. A screen later binds a ViewBinder and listener, and the ad
 * renders as soon as both a loaded ad and a binder are present, whichever comes first. Query
 * methods return false for slots with no entry, and remove or destroy release the ads and drop the
 * entries.
 */
package com.melnetor.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAd;
import com.cydelor.ad.nativead.NativeAdFacebook;
import com.cydelor.ad.nativead.NativeAdGoogle;
import com.cydelor.ad.nativead.ViewBinder;

import java.util.HashMap;
import java.util.Map;

public class NativeAdsFactory {

    /**
     * Shared by every caller and never empty of stale entries until remove or destroy; at most one
     * item per slot.
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, AdsItem> mAdsMap = new HashMap<>();

    /**
     * Preloads the two main-screen and share slots so they may be ready before their screens bind.
     */
    public static void init(Context context) {
        loadAd(context, AdPosition.MAINACT_TOP_1ST);
        loadAd(context, AdPosition.SHARE);
    }

    /**
     * Replaces any existing item, releasing it first as reloadAd does.
     */
    public static void loadAd(Context context, int slotId) {
        remove(slotId);
        mAdsMap.put(slotId, new AdsItem(context, slotId));
    }

    /**
     * Discards the old item, including its binder, listener and state flags, and starts a new load
     * with all flags reset.
     */
    public static void reloadAd(Context context, int slotId) {
        remove(slotId);
        mAdsMap.put(slotId, new AdsItem(context, slotId));
    }

    /**
     * Does nothing for an unknown slot. If the ad is already loaded it renders now; otherwise it
     * renders when loading finishes.
     */
    public static void setViewBinder(int slotId, ViewBinder viewBinder, AdsListener listener) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).bind(viewBinder, listener);
        }
    }

    /**
     * Unbinding keeps the ad and its loaded state; a later setViewBinder renders it again.
     */
    public static void clearViewBinder(int slotId) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).unbind();
        }
    }

    public static boolean contains(int slotId) {
        return mAdsMap.containsKey(slotId);
    }

    /**
     * True only if a loaded ad came from the Facebook adapter; a missing slot, an unloaded ad or
     * another source gives false.
     */
    public static boolean isFacebook(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).fromFacebook;
    }

    public static boolean isAdmob(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).fromAdmob;
    }

    /**
     * For example, after onError this is true and isLoading is false until the slot is reloaded.
     */
    public static boolean isFailed(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).failed;
    }

    public static boolean isLoaded(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).loaded;
    }

    public static boolean isLoading(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).loading;
    }

    /**
     * Unbinding before destroying drops the listener, so no callback reaches the screen while the
     * ad is torn down.
     */
    public static void remove(int slotId) {
        if (mAdsMap.containsKey(slotId)) {
            mAdsMap.get(slotId).unbind();
            mAdsMap.get(slotId).destroy();
            mAdsMap.remove(slotId);
        }
    }

    /**
     * Releases every ad and empties the map; a later setViewBinder does nothing until loadAd is
     * called again.
     */
    public static void destroy() {
        for (AdsItem item :
                mAdsMap.values()) {
            item.destroy();
            item.unbind();
        }
        mAdsMap.clear();
    }

    /**
     * Stays true after the first render, even after unbind or destroy.
     */
    public static boolean isRendered(int slotId) {
        return mAdsMap.containsKey(slotId) && mAdsMap.get(slotId).rendered;
    }

    /**
     * State of one slot: loading is true while a request is pending, then either loaded or failed
     * is set; the two source flags follow the concrete ad type.
     */
    private static class AdsItem {
        boolean loaded = false;
        boolean failed = false;
        boolean fromFacebook = false;
        boolean fromAdmob = false;
        boolean rendered = false;
        boolean loading = false;
        NativeAd nativeAd;

        /**
         * Loading begins inside the constructor, so merely putting an item in the map starts a
         * network request.
         */
        AdsItem(Context context, int slotId) {
            nativeAd = new NativeAd(context, slotId);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onLoaded(Ad ad) {
                    // The source flags come from the runtime type of the loaded ad, so at most one
                    // of them is set per load.
                    if (ad instanceof NativeAdFacebook) {
                        fromFacebook = true;
                    }
                    if (ad instanceof NativeAdGoogle) {
                        fromAdmob = true;
                    }
                    loaded = true;
                    loading = false;
                    // Renders at once if a binder was set before the load finished; with no binder
                    // this does nothing.
                    render();
                }

                @Override
                public void onShow(Ad ad) {

                }

                @Override
                public void onClicked(Ad ad) {
                    // The listener may be null when nothing is bound, so clicks are dropped in
                    // that case.
                    if (listener != null) {
                        listener.onClicked();
                    }
                }

                @Override
                public void onError(AdError error) {
                    failed = true;
                    loading = false;
                }
            });
            nativeAd.loadAd();
            // Set after loadAd is called, and cleared by either callback or by destroy.
            loading = true;
        }

        /**
         * Once the ad is null, render does nothing, though loaded keeps its value.
         */
        public void destroy() {
            if (nativeAd != null) {
                nativeAd.destroy();
                nativeAd = null;
            }
            loading = false;
        }


        ViewBinder viewBinder;

        AdsListener listener;

        /**
         * Replaces any earlier binder and listener; a loaded ad is re-rendered into the new
         * binder.
         */
        void bind(ViewBinder binder, AdsListener listener) {
            this.viewBinder = binder;
            this.listener = listener;
            if (loaded) {
                render();
            }
        }

        void unbind() {
            viewBinder = null;
            listener = null;
        }

        /**
         * Needs both a live ad and a binder; the listener is notified only after the ad has been
         * rendered into the binder.
         */
        private void render() {
            if (nativeAd != null && viewBinder != null) {
                nativeAd.renderAd(viewBinder);
                rendered = true;
                if (listener != null) {
                    listener.render();
                }
            }
        }
    }

    /**
     * Callbacks to the bound screen: render after the ad is drawn into its views, onClicked on a
     * tap.
     */
    public interface AdsListener {
        void render();

        void onClicked();
    }
}
