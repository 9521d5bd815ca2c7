package com.cydelor.ad.nativead;

import android.content.Context;

import com.cydelor.ad.server.AdItem;

/**
 * Stand-in for the Facebook Audience Network native ad adapter (ad type 2): a plain placeholder
 * fill, see StandInNativeAd.
 */
public class NativeAdFacebook extends StandInNativeAd {
    private static final int COLOR = 0xFF3B5998;

    public NativeAdFacebook(Context context, AdItem.AdInfo info) {
        super(context, info, "Facebook", COLOR);
    }
}
