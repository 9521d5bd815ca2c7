package com.cydelor.ad.nativead;

import android.content.Context;
import android.view.View;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.server.AdItem;

/**
 * One level of a native ad waterfall: a single network's ad for one placement. NativeAd sets the
 * listener before loadAd().
 */
public abstract class NativeAdBase implements Ad {
    protected Context context;
    protected String placementId;
    protected AdItem.AdInfo info;
    protected AdListener listener;

    public NativeAdBase(Context context, AdItem.AdInfo info) {
        this.context = context;
        this.info = info;
        this.placementId = info.advertiseKey;
    }

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public abstract void loadAd();

    public abstract void destroy();

    public abstract boolean isLoaded();

    public abstract void registerViewForInteraction(ViewBinder viewBinder);

    public abstract View getPrivacyInfoView();

    public abstract String getIconUrl();

    public abstract String getMainImageUrl();

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract View getMainImageView();

    public abstract String getCallToAction();

    /** True when a stored ad can be shown without a request. */
    public boolean isInCache() {
        return false;
    }
}
