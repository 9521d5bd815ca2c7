/*
 * Preloads the native ad for the share position and keeps one shared interstitial loader whose
 * load and show decisions are delegated to a replaceable IAdCondition. The static loadAd methods
 * go through NativeAdsFactory and request a new native ad only when none is held or the held one
 * was rendered or failed. getInstance creates the singleton or swaps its condition, so the latest
 * caller's condition governs later loads and shows. loadInterstitialAd shows a ready interstitial
 * or starts a single load whose callbacks reset the loading flag and show the ad if the condition
 * then allows it.
 */
package com.melnetor.ads.setting;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.common.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.Util;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.ad.nativead.ViewBinder;

public class ShareAds implements IAdCondition{

    private static final int mAdPosition = AdPosition.SHARE;
    private InterstitialAds mInterstitialAds = null;
    private boolean mInteriestAdLoaded = false;
    private IAdCondition mIAdCondition = null;
    private static ShareAds mInstance = null;
    
    /**
     * 开始加载广告
     */
    public static void loadAd(Activity activity) {
        // The one-argument form only preloads. No binder is attached, and this condition allows
        // loading for non-VIP users but never showing. A loaded interstitial therefore waits for a
        // later caller whose condition lets it show.
        loadAd(activity, null, null);
        ShareAds.getInstance(new IAdCondition(){

            @Override
            public boolean canLoadAd() {
                return !AppConfig.getInstance().isVipAds();
            }

            @Override
            public boolean canShowAd() {
                return false;
            }}
        ).loadInterstitialAd(activity);
    }
    
    public static void loadAd(Activity activity, View view, NativeAdsFactory.AdsListener mListener) {
        ViewBinder binder = null;
        if (view != null) {
            binder = new ViewBinder.Builder(view)
            .setActivity(activity)
            .titleId(R.id.native_title)
            .iconImageId(R.id.native_icon)
            .mainLayoutId(R.id.native_coverImage)
            .textId(R.id.native_description)
            .callToActionId(R.id.native_titleForAdButton)
            .privacyInfoLayoutId(R.id.fb_adchoicesrootview)
            .build();
        }
        AdSdk.getInstance().setPlaceHoldImageAndIcon(R.drawable.main_null_ads_bg, R.drawable.main_rect_ads_icon);
        // With no network the held native ad is dropped, so a later call with a network finds an
        // empty slot and reloads.
        if (!Util.isNetworkAvailable(activity)) {
            NativeAdsFactory.remove(mAdPosition);
            Log.e("UfotoAdSdk", mAdPosition + " networkerror  no request.");
        } else {
            // An ad still loading, or loaded but not yet rendered, is kept, so repeated calls do
            // not stack requests.
            if (!NativeAdsFactory.contains(mAdPosition)
                    || NativeAdsFactory.isRendered(mAdPosition)
                    || NativeAdsFactory.isFailed(mAdPosition)) {
                NativeAdsFactory.reloadAd(activity, mAdPosition);
            }
            
            if (binder != null) {
                NativeAdsFactory.setViewBinder(mAdPosition, binder, mListener);
            }
        }
    }
    
    public static void destroy() {
        NativeAdsFactory.clearViewBinder(mAdPosition);
    }
    
    /**
     * With an instance already present, every call replaces its condition, even with null, which
     * makes canLoadAd and canShowAd return false.
     */
    public static ShareAds getInstance(IAdCondition adCondition) {
        
        if (mInstance == null) {
            mInstance = new ShareAds(adCondition);
        } else {
            mInstance.updateAdCondition(adCondition);
        }
        return mInstance;
    }
    
    private void updateAdCondition(IAdCondition adCondition) {
        mIAdCondition = adCondition;
    }

    /**
     * Blocks a second request while one is in flight; cleared by the loaded, failed and dismissed
     * callbacks and by destoryInterstitalAd.
     */
    private boolean mIsInterstitialAdLoading = false;
    
    private ShareAds(IAdCondition adCondition) {
        this.mIAdCondition = adCondition;
    }

    @Override
    public boolean canLoadAd() {
        return (null == mIAdCondition) ? false: mIAdCondition.canLoadAd();
    }

    @Override
    public boolean canShowAd() {
        return (null == mIAdCondition) ? false: mIAdCondition.canShowAd();
    }

    public void loadInterstitialAd(final Activity activity) {
        
        if (!canLoadAd()) {
            return;
        }
        
        // A missing network only clears the loading flag; any held interstitial is kept.
        if (!Util.isNetworkAvailable(activity)) {
            mIsInterstitialAdLoading = false;
            Log.e("UfotoAdSdk", "330 networkerror  no request.");
        } else if (!mIsInterstitialAdLoading) {
            // A ready interstitial is shown rather than reloaded. If the condition forbids
            // showing, it stays loaded for a later call; IllegalStateException from show is
            // printed and ignored.
            if (mInterstitialAds != null && mInterstitialAds.isLoaded()) {
                if (canShowAd()) {
                    try {
                        mInterstitialAds.show();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            } else {

                // An interstitial that exists but is not loaded, such as after a failure, is
                // destroyed before a new one is created.
                if (mInterstitialAds != null) {
                    mInterstitialAds.destroy();
                    mInterstitialAds = null;
                }
                // A missing config skips the frequency check and loading proceeds; only a config
                // that rejects the position stops the request.
                if (AdSdk.getInstance().getmAdConfig() != null
                        && !AdSdk.getInstance()
                                .getmAdConfig()
                                .isShowAdByConfig(activity, AdPosition.SHAREACT_INTERSTITIAL)) {
                    // control ad frequency
                    Log.e("UfotoAdSdk", "slotId 229 showPeriod invalide");

                } else {
                    mInterstitialAds = new InterstitialAds(activity, AdPosition.SHAREACT_INTERSTITIAL);

                    mInterstitialAds
                            .setListener(new InterstitialAdListener() {

                                @Override
                                public void onInterstitialLoaded() {

                                    mIsInterstitialAdLoading = false;
                                    // canShowAd is read when the callback fires, so a condition
                                    // swapped in by getInstance during loading decides whether the
                                    // ad appears.
                                    if (mInterstitialAds != null
                                            && mInterstitialAds.isLoaded()) {

                                        if (canShowAd()) {
                                            try {
                                                mInterstitialAds.show();
                                            } catch (IllegalStateException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onInterstitialFailed(String message) {
                                    mIsInterstitialAdLoading = false;
                                }

                                @Override
                                public void onInterstitialShown() {

                                }

                                @Override
                                public void onInterstitialClicked() {

                                }

                                @Override
                                public void onInterstitialDismissed() {

                                    // Dropping the shown ad makes the next loadInterstitialAd call
                                    // request a fresh one.
                                    if (mInterstitialAds != null) {
                                        mInterstitialAds.destroy();
                                        mInterstitialAds = null;
                                    }
                                    mIsInterstitialAdLoading = false;

                                }

                                @Override
                                public void onAdImpression() {

                                }
                            });
                    mInterstitialAds.loadAd();
                    mIsInterstitialAdLoading = true;
                }
            }
        }
    }
    
    public void destoryInterstitalAd() {
        if (mInterstitialAds != null) {
            mInterstitialAds.destroy();
            mInterstitialAds = null;
        }
        // Clearing the condition makes further loads do nothing until getInstance supplies a new
        // one.
        mIAdCondition = null;
        mIsInterstitialAdLoading = false;
        
    }
}
