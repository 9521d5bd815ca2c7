/*
 * Top banner for the gallery screen that reuses the base class's fields and lifecycle but loads a
 * different slot. It hides the container when loading fails, shows the banner on success and sends
 * no tracking events. Its destroy also hides the container.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.util.Util;
import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.bannerad.AdSize;
import com.cydelor.ad.bannerad.AdView;

public class GalleryActivityTopBannerAds extends CollageGalleryTopBannerAds {

	/**
	 * The base constructor calls the overriding loadBanner, so loading starts with the gallery
	 * slot.
	 */
	public GalleryActivityTopBannerAds(Activity activity, Handler handler, RelativeLayout container) {
		super(activity, handler, container);
	}
	
	@Override
	protected void loadBanner() {
		adView = new AdView(activity, AdPosition.GALLERYACT_TOP_BANNER, AdSize.BANNER_SMALL);
		adView.setAdSize(AdSize.BANNER_SMALL);
		adView.setAdListener(new AdListener() {

			// On failure the container is hidden and emptied on the handler's thread, so no blank
			// space is left.
			@Override
			public void onError(AdError error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						container.setVisibility(View.GONE);
						container.removeAllViews();
					}
				});
			}

			@Override
			public void onLoaded(Ad ad) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						container.setVisibility(View.VISIBLE);
						container.removeAllViews();
						// The null check covers destroy running before this posted runnable.
						if (adView != null)
							container.addView(adView);
					}
				});
			}

			@Override
			public void onShow(Ad ad) {
			}
			@Override
			public void onClicked(Ad ad) {
			}
		});
		adView.loadAd();
	}
	
	/**
	 * After the banner is released, the container is hidden right away on the main thread, or
	 * posted to the handler from any other thread, since views must be changed on the UI thread.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (Util.isOnMainThread()) {
            if (container != null) {
                container.setVisibility(View.GONE);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        container.setVisibility(View.GONE);
                    }
                }
            });
        }
	}
	
}
