package com.cydelor.ad.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cydelor.ad.server.AdItem;

/**
 * Stand-in fill shared by the NativeAdFacebook and NativeAdGoogle stand-ins (the networks' native
 * SDKs are not used). A load is answered later on the main thread with a plain placeholder: title,
 * text, call-to-action and a solid-colour main image; no icon, image URLs or privacy view.
 * Registering the binder counts as the ad being shown, and its clickable views report onClicked.
 * Nothing is reported after destroy.
 */
abstract class StandInNativeAd extends NativeAdBase {
    private final String network;
    private final int color;
    private boolean loaded;
    private boolean destroyed;

    StandInNativeAd(Context context, AdItem.AdInfo info, String network, int color) {
        super(context, info);
        this.network = network;
        this.color = color;
    }

    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onLoaded(StandInNativeAd.this);
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void registerViewForInteraction(ViewBinder viewBinder) {
        if (!loaded || viewBinder == null) {
            return;
        }
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loaded && listener != null) {
                    listener.onClicked(StandInNativeAd.this);
                }
            }
        };
        for (View view : viewBinder.clickableViews) {
            if (view != null) {
                view.setOnClickListener(onClickListener);
            }
        }
        if (listener != null) {
            listener.onShow(this);
        }
    }

    @Override
    public View getPrivacyInfoView() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return "";
    }

    @Override
    public String getMainImageUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return loaded ? network + " ad" : "";
    }

    @Override
    public String getDescription() {
        return loaded ? "Placeholder fill for placement " + placementId : "";
    }

    @Override
    public View getMainImageView() {
        if (!loaded) {
            return null;
        }
        View view = new View(context);
        view.setBackgroundColor(color);
        return view;
    }

    @Override
    public String getCallToAction() {
        return loaded ? "Learn More" : "";
    }
}
