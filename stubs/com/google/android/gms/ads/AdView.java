package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served). A load is
 * answered later on the main thread with a plain grey placeholder; a tap on it is a click.
 * Nothing is reported after destroy.
 */
public final class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener listener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The request and the ad unit id are ignored, and neither the size nor the unit id is checked
     * at load, unlike the SDK, which throws IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                View placeholder = new View(getContext());
                placeholder.setBackgroundColor(Color.LTGRAY);
                placeholder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!destroyed && listener != null) {
                            listener.onAdClicked();
                        }
                    }
                });
                removeAllViews();
                float density = getResources().getDisplayMetrics().density;
                addView(placeholder, new LayoutParams((int) (adSize.getWidth() * density),
                        (int) (adSize.getHeight() * density)));
                if (listener != null) {
                    listener.onAdLoaded();
                    listener.onAdImpression();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
