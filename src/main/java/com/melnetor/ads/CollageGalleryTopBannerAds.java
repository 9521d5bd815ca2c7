/*
 * Builds a small banner for the collage gallery's top slot as soon as it is constructed, and shows
 * it in the supplied container once loaded. View changes are posted to the given handler. Load
 * requests, successes and clicks are reported to event tracking. destroy releases the banner, and
 * subclasses swap the slot and callbacks by overriding loadBanner.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_34;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class CollageGalleryTopBannerAds {

	protected Activity activity;
	protected Handler handler = null;
	protected RelativeLayout container = null;
	protected AdView adView = null;

	/**
	 * All three fields are assigned before loadBanner runs, so an overriding loadBanner in a
	 * subclass already sees the activity, handler and container.
	 */
	public CollageGalleryTopBannerAds(Activity activity, Handler handler, RelativeLayout container) {
		this.activity = activity;
		this.handler = handler;
		this.container = container;
		loadBanner();
	}
	
	/**
	 * Creates the view for the fixed slot, attaches the listener and starts loading. An error
	 * leaves the container as it was.
	 */
	protected void loadBanner() {
		adView = new AdView(activity, AdPosition.COLLAGE_GALLERY_TOP_BANNER, AdSize.BANNER_SMALL);
		adView.setAdSize(AdSize.BANNER_SMALL);
		adView.setAdListener(new AdListener() {

			@Override
			public void onError(AdError error) {
			}

			@Override
			public void onLoaded(Ad ad) {
				// The container is changed only inside a runnable posted to the handler; it is
				// made visible and cleared, so only this banner is shown.
				handler.post(new Runnable() {
					@Override
					public void run() {
						container.setVisibility(View.VISIBLE);
						container.removeAllViews();
						// destroy may null the view between the load callback and this runnable
						// running, so nothing is added in that case.
						if (adView != null)
							container.addView(adView);
					}
				});
				OnEvent_2_34.onEvent(activity.getApplicationContext(), "ad_collage_gallery_load_succeed");
			}

			@Override
			public void onShow(Ad ad) {
			}

			@Override
			public void onClicked(Ad ad) {
				OnEvent_2_30.onEventWithoutArgs(activity.getApplicationContext(), "collage_bannerAD_click");
			}

		});
		adView.loadAd();
		OnEventChangedOnCreate2OnResume.onEvent("ad_collage_gallery_request");
	}

	/**
	 * Safe to call more than once: after the first call the view is null and later calls do
	 * nothing.
	 */
	public void destroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
	}
	
}
