/*
 * Base for main-page launch ad controllers: it holds the activity, handler, pause and stop flags
 * and the construction time, and gives empty hooks for subclasses to fill. The nested Builder
 * optionally preloads the splash interstitial, then creates a MainPageNativeFlashAdController and
 * calls initControls before initAd on it. A per-day flag in AppConfig, keyed by the current
 * yyyy-MM-dd date string, records that the launch ad loaded on that day.
 */
package com.melnetor.ads.mainpage;

import android.app.Activity;
import android.os.Handler;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.FlashPageInterstitialAd;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.LaunchAnimView;
import com.cydelor.ad.AdSdk;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseMainPageFlashAdController {
    protected Activity activity = null;
    protected Handler handler = null;
    protected boolean stopped = false;
    protected boolean paused = false;
    /**
     * Set once at construction; subclasses measure load delays from it.
     */
    protected final long startTime = System.currentTimeMillis();
    protected LaunchAnimView launchAnimView;

    public static class Builder {
        Activity activity = null;
        Handler handler = null;

        public Builder addContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder addHandler(Handler handler) {
            this.handler = handler;
            return this;
        }

        public BaseMainPageFlashAdController builder() {
            boolean bLoadInterstitial = true;

            // Preloading is skipped when AdSdk reports the splash interstitial position turned
            // off.
            if (AdSdk.getInstance().isAdOff(AdPosition.MAINACT_SPLASH_INTERSTITIAL)) {
                bLoadInterstitial = false;
            }

            if (bLoadInterstitial) {
                FlashPageInterstitialAd.getInstance().loadAd(activity, false);
            }

            BaseMainPageFlashAdController controller = new MainPageNativeFlashAdController(activity, handler);

            controller.initControls();
            controller.initAd();

            return controller;
        }
    }

    public BaseMainPageFlashAdController(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void initControls() {

    }

    public void initAd() {

    }

    public void onPause() {
        paused = true;
    }

    public void onStop() {
        stopped = true;
    }

    public void destroy() {

    }

    public void hideLaunch() {

    }

    public boolean isLaunchClose() {
        return false;
    }
    
    protected void markTodayMainFlashAdLoaded(){
        // The date uses the device's default time zone, so the key changes at local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentData = format.format(new Date());
        AppConfig.getInstance().setTodayMainFlashAdLoadedTrue(currentData);

    }
    public static boolean canShowTodayMainFlashAd() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String currentData = format.format(new Date());

        // Returns whatever AppConfig stores under today's key, so the answer resets when the date
        // string changes.
        return AppConfig.getInstance().getTodayMainFlashAdLoaded(currentData);
    }
}
