/*
 * Serves one native ad slot from the app's own ad server, keyed by placement id. loadAd either
 * reuses a cached ad whose big image is already on disk or requests the ad over Retrofit. On both
 * paths it marks the ad loaded, fires the listener's loaded and show callbacks and reports a show.
 * The getters read the shared adInfo field and return empty strings until it is set, and clicks
 * are wired only after loading.
 */
package com.cydelor.ad.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.ad.AdError;
import com.cydelor.ad.PlaceHoldBitmap;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.server.AdItem;
import com.cydelor.ad.server.UfotoNativeAdInfo;
import com.cydelor.ad.utils.BitmapServerUtil;
import com.cydelor.ad.utils.CachedBitmapFactory;
import com.cydelor.ad.utils.CommonUtil;
import com.cydelor.ad.utils.DebugUtil;
import com.cydelor.ad.utils.JumpUtil;
import com.cydelor.common.network.BaseCallback;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.RetrofitManager;

import java.util.Locale;

public class NativeAdUfoto extends NativeAdBase {

    /**
     * Ad content from the server or the local cache; null until isInCache or a successful request
     * sets it, and every getter checks it first.
     */
    UfotoNativeAdInfo adInfo;
    /**
     * Set true on either load path and never cleared here; it gates click wiring.
     */
    boolean loaded;

    public NativeAdUfoto(Context context, AdItem.AdInfo adInfo) {
        super(context, adInfo);
    }

    public NativeAdUfoto(Context context, String placementId) {
        super(context, placementId);
    }

    @Override
    public void loadAd() {
        DebugUtil.logV("NativeAd Ufoto loadAd PlacementId: %s", placementId);
        // For a configured slot, a true result here has already filled adInfo from the cache.
        if (isInCache()) {
            DebugUtil.logV("NativeAd Ufoto : %s user cache data and image", placementId);
            loaded = true;
            listener.onLoaded(NativeAdUfoto.this);
            listener.onShow(NativeAdUfoto.this);
            adInfo = CommonUtil.getCacheAd(context, placementId);
            // The show is reported as soon as the ad loads, not when a view is drawn.
            reportAD(ADApiService.TYPE_SHOW);
        } else {
            // ADRetrofitManager.getInstance on the next line resolves the base URL again from its
            // own beta flag and override host.
            RetrofitManager.setmBaseUrl(System.getProperty("selfie.server", "https://ads.example"));
            ADRetrofitManager.getInstance()
                    .create(ADApiService.class)
                    .requestufotoAd(placementId, Locale.getDefault().getLanguage())
                    .enqueue(new BaseCallback<BaseModel<UfotoNativeAdInfo>>() {
                        @Override
                        protected void onSuccess(BaseModel<UfotoNativeAdInfo> m) {
                            adInfo = m.data;
                            loaded = true;
                            listener.onLoaded(NativeAdUfoto.this);
                            listener.onShow(NativeAdUfoto.this);
                            reportAD(ADApiService.TYPE_SHOW);
                            // Saving the ad lets a later loadAd within the cache time take the
                            // cache branch instead of the network.
                            CommonUtil.saveCacheAd(context, adInfo, placementId);
                        }

                        @Override
                        protected void onFail(String err) {
                            DebugUtil.logV(err);
                            // Every request failure reaches the listener as code 1 with the same
                            // message; the failure text is only logged.
                            listener.onError(new AdError(1, "No fill."));
                        }
                    });

        }
    }

    /**
     * Sends a show (1) or click (2) report for this placement without blocking; success and
     * failure are only logged, so callers never learn the outcome.
     */
    private void reportAD(final int type) {
        ADRetrofitManager.getInstance()
                .create(ADApiService.class)
                .reportUfotoAd(placementId, type)
                .enqueue(new BaseCallback<BaseModel<String>>() {
                    @Override
                    protected void onSuccess(BaseModel<String> m) {
                        DebugUtil.logV("success report ufoto ad : %s show or click : %d", placementId,
                                type);
                    }

                    @Override
                    protected void onFail(String err) {
                        DebugUtil.logV("fail report ufoto ad : %s show or click : %d ", placementId,
                                type);
                    }
                });
    }

    @Override
    public void destroy() {

    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void registerViewForInteraction(final ViewBinder viewBinder) {
        // Nothing is wired unless the ad is loaded, content is present and at least one clickable
        // view is given; an empty list leaves even the main view without a listener.
        if (adInfo != null && loaded && viewBinder != null && viewBinder.clickableViews.size() != 0) {
            // One listener is shared by all views: a click opens adHref, tells the listener, then
            // reports a click.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JumpUtil.jump(NativeAdUfoto.this.context, adInfo.adHref);
                    NativeAdUfoto.this.listener.onClicked(NativeAdUfoto.this);
                    reportAD(ADApiService.TYPE_CLICK);
                }
            };
            viewBinder.mainView.setOnClickListener(onClickListener);
            for (View view : viewBinder.clickableViews) {
                if (view != null) {
                    view.setOnClickListener(onClickListener);
                }
            }
        }
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return adInfo == null || TextUtils.isEmpty(adInfo.adSmallImg) ? ""
                : BitmapServerUtil.getResizeBitmapUri(adInfo.adSmallImg,
                        CommonUtil.getScreenWidth(context));
    }

    @Override
    public String getMainImageUrl() {
        return   adInfo == null ? ""
                : BitmapServerUtil.getResizeBitmapUri(adInfo.adBigImg, CommonUtil.getScreenWidth(context));
    }

    @Override
    public String getTitle() {
        return adInfo == null || TextUtils.isEmpty(adInfo.adTitle) ? "" : adInfo.adTitle;
    }

    @Override
    public String getDescription() {
        return adInfo == null || TextUtils.isEmpty(adInfo.adContent) ? "" : adInfo.adContent;
    }

    @Override
    public View getMainImageView() {
        // Returns null when there is no main image URL; otherwise a stretched ImageView shows a
        // placeholder until CachedBitmapFactory fills it from disk or a download.
        View view = null;
        String url = getMainImageUrl();
        if (!TextUtils.isEmpty(url)) {
            view = new ImageView(context);
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            PlaceHoldBitmap.setPlaceHoldImage((ImageView) view);
            CachedBitmapFactory.fillImageView((ImageView) view, url);
        }
        return view;
    }

    @Override
    public String getCallToAction() {
        return adInfo == null || TextUtils.isEmpty(adInfo.adButton) ? "" : adInfo.adButton;
    }

    @Override
    public boolean isInCache() {
        // With no slot configuration there is no cache time to check, so the base class decides.
        if (info == null) {
            return super.isInCache();
        }
        // A hit needs, in order, an unexpired cache time for this placement, cached ad info, and
        // the resized big image decoding from the disk cache; the key is built as in
        // getMainImageUrl.
        if (CommonUtil.isAdInCacheTime(context, placementId, info.cache)) {
            adInfo = CommonUtil.getCacheAd(context, placementId);
            if (adInfo == null) {
                return false;
            } else {
                Bitmap bitmap = CachedBitmapFactory.decodeBitmapFromCache(context,
                        BitmapServerUtil.getResizeBitmapUri(adInfo.adBigImg,
                                CommonUtil.getScreenWidth(context)));
                if (bitmap != null) {
                    return true;
                }
            }
        }
        // Any miss falls back to the base class rule.
        return super.isInCache();
    }
}
