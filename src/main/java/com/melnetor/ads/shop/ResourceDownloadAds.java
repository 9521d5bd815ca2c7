package com.melnetor.ads.shop;

import android.app.Activity;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.util.Util;

/**
 * Native ad of the shop's download dialog (slot 332): preloaded when the shop opens, so it is
 * ready when a download starts; the dialog binds it through NativeAdsFactory.
 */
public class ResourceDownloadAds {
    private static final int SLOT = AdPosition.SHOP_RESOURCE_DOWNLOAD;

    /**
     * Requests a fresh ad unless one is pending or loaded and not shown yet. Offline nothing is
     * requested.
     */
    public static void preLoad(Activity activity) {
        if (!Util.isNetworkAvailable(activity)) {
            return;
        }
        if (!NativeAdsFactory.contains(SLOT) || NativeAdsFactory.isRendered(SLOT)
                || NativeAdsFactory.isFailed(SLOT)) {
            NativeAdsFactory.reloadAd(activity, SLOT);
        }
    }

    public static void onDestroy() {
        NativeAdsFactory.remove(SLOT);
    }
}
