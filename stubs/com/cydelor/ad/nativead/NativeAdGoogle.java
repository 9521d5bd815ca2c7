package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.server.AdItem;

/**
 * Stand-in for the Google AdMob native ad adapter (ad type 9): a plain placeholder fill, see
 * StandInNativeAd.
 */
public class NativeAdGoogle extends StandInNativeAd {
    private static final int COLOR = 0xFF4285F4;

    public NativeAdGoogle(Context context, AdItem.AdInfo info) {
        super(context, info, "Google", COLOR);
    }
}
