/*
 * Builds a hidden gallery header view for one native ad slot and starts or reuses that slot's load
 * through NativeAdsFactory, unless the user is a VIP. When the factory reports a render, it shows
 * the view with a slide-up animation. A static flag shared by all instances makes the first load
 * in the process reuse an existing slot entry, reloading it only if it failed, while later loads
 * always reload. Callers get the view from getAdsView, and destroy drops the binder registered for
 * the slot.
 */
package com.melnetor.ads.gallery;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.common.R;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.DensityUtil;
import com.cydelor.ad.nativead.ViewBinder;

public class GalleryFirstItemAds {
	private Activity mActivity;
	private View mAdRootView = null;
	private View mAnimView = null;
	private static boolean mFirstEnterGallery = true;
	public GalleryFirstItemAds(Activity activity){
		mActivity = activity;
		// Inflated with no parent and kept GONE, so nothing shows until the render callback fires.
		mAdRootView = LayoutInflater.from(mActivity).inflate(R.layout.gallery_first_item_ads, null);
		mAnimView = mAdRootView.findViewById(R.id.anim_container);
		mAdRootView.setVisibility(View.GONE);
		if (!AppConfig.getInstance().isVipAds()) {
			loadAds();
		}
	}
	public Activity getActivity(){
		return mActivity;
	}
	private void loadAds() {
		ViewBinder viewBinder = new ViewBinder.Builder(mAdRootView)
                .titleId(R.id.title)
                .iconImageId(R.id.image)
                .textId(R.id.description)
                .callToActionId(R.id.action)
				.privacyInfoLayoutId(R.id.adchoice_container)
                .build();
		// On the first entry, an existing slot entry is reused and reloaded only if it failed;
		// every other case forces a fresh load.
		if (mFirstEnterGallery && NativeAdsFactory.contains(AdPosition.NORMAL_GALLERY_ZERO)) {
			if (NativeAdsFactory.isFailed(AdPosition.NORMAL_GALLERY_ZERO)) {
				NativeAdsFactory.reloadAd(mActivity, AdPosition.NORMAL_GALLERY_ZERO);
			}
		}else{
			NativeAdsFactory.reloadAd(mActivity, AdPosition.NORMAL_GALLERY_ZERO);
		}
		NativeAdsFactory.setViewBinder(AdPosition.NORMAL_GALLERY_ZERO, viewBinder, new NativeAdsFactory.AdsListener() {
			@Override
			public void render() {
				// View changes are posted onto the UI thread, whatever thread delivers render.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdRootView.setVisibility(View.VISIBLE);
						doAnimator();
					}
				});
				
			}

			@Override
			public void onClicked() {

			}
		});
		mFirstEnterGallery = false;
	}
	
	private void doAnimator(){
		if (mAnimView != null) {
			PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", DensityUtil.dip2px(mActivity, 200), 0);
			ObjectAnimator transOutAnim = ObjectAnimator.ofPropertyValuesHolder(mAnimView, translationY);
			transOutAnim.setDuration(500).start();
		}
	}
	
	public View getAdsView(){
		// Detaching works by clearing every child of the current RelativeLayout parent, siblings
		// included, so the view can be added to a new parent.
		if (mAdRootView.getParent() != null && mAdRootView.getParent() instanceof RelativeLayout) {
			((RelativeLayout)mAdRootView.getParent()).removeAllViews();
		}
		return mAdRootView;
	}
	
	public void destroy(){
		NativeAdsFactory.clearViewBinder(AdPosition.NORMAL_GALLERY_ZERO);
	}
}
