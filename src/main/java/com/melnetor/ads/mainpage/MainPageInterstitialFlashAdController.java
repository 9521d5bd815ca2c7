/*
 * Splash controller that, when the network is available, covers the launch screen with a view for
 * about three seconds while the main-page interstitial loads. Once loaded, the interstitial is
 * shown, but no sooner than one second after the controller was built. A java.util.Timer ticks
 * once a second and posts each tick to the handler, where a countdown hides the launch view when
 * it reaches zero; tapping the time view hides it early. The paused flag, set through the base
 * onPause, and VIP status both block the show, and destroy stops the timer and releases the
 * interstitial.
 */
package com.melnetor.ads.mainpage;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.melnetor.ads.AdPosition;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.cydelor.ad.interstitial.InterstitialAdListener;
import com.cydelor.ad.interstitial.InterstitialAds;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MainPageInterstitialFlashAdController extends BaseMainPageFlashAdController {
    protected InterstitialAds interstitialAds = null;

    private View mLaunchView = null;
    private LinearLayout mLaunchTimeView = null;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Seconds left in the countdown: with a tick every second, the view hides on the third tick,
     * about 3 s after startTimer.
     */
    private int mCurrTime = 3;

    public MainPageInterstitialFlashAdController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void initControls() {
        // 拦截启动页上的点击
        mLaunchView = activity.findViewById(R.id.load_ads_launch_view);
        mLaunchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mLaunchTimeView = (LinearLayout) activity.findViewById(R.id.load_time_rl);
        mLaunchTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLaunchView();
            }
        });

        // Without a network the launch view is hidden at once and no countdown starts.
        if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            mLaunchView.setVisibility(View.VISIBLE);
            startTimer();
        } else {
            mLaunchView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initAd() {
        interstitialAds = new InterstitialAds(activity, AdPosition.MAINACT_SPLASH_INTERSTITIAL);
        interstitialAds.setListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialLoaded() {
                long diffTime = System.currentTimeMillis() - startTime;
                // Enforces a 1 s minimum: a load 300 ms after construction posts the show with a
                // 700 ms delay.
                if (diffTime >= 1 * 1000) {
                    showInterstitialAds();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showInterstitialAds();
                        }
                    }, 1 * 1000 - diffTime);
                }

                // Recorded as soon as the ad loads, whether or not it is then shown.
                markTodayMainFlashAdLoaded();

            }

            @Override
            public void onInterstitialFailed(String pErrorMsg) {

            }

            @Override
            public void onInterstitialShown() {

            }

            @Override
            public void onInterstitialClicked() {

            }

            @Override
            public void onInterstitialDismissed() {
            }

			@Override
			public void onAdImpression() {
				
			}

        });
        interstitialAds.loadAd();
    }

    private void showInterstitialAds() {
        if ( AppConfig.getInstance().isVipAds() ) {
            return;
        }
        // Nothing is shown while paused, so a delayed show that fires after onPause is dropped.
        if (interstitialAds != null && !paused && interstitialAds.isLoaded()) {
            // An IllegalStateException from show is caught and printed instead of being
            // propagated.
            try {
                interstitialAds.show();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void destroy() {
        stopTimer();
        if (interstitialAds != null) {
            interstitialAds.destroy();
            interstitialAds = null;
        }
    }

    private void hideLaunchView() {
        stopTimer();
        mLaunchView.setVisibility(View.GONE);
    }
    private void startTimer() {
        if (mTimer == null){
            mTimer = new Timer();
        }

        if(mTimerTask == null){
            mTimerTask = new TimerTask() {
                public void run() {
                    // TimerTask runs on the timer's own thread, so each tick is posted to the
                    // handler, where the counter and the view are changed.
                    handler.post(new Runnable() {
                        public void run() {
                            mCurrTime--;
                            if (mCurrTime == 0) {
                                hideLaunchView();
                            }
                        }
                    });
                }
            };
        }

        mTimer.schedule(mTimerTask, 1000, 1000);
    }

    private void stopTimer(){
        // A cancelled Timer or TimerTask cannot be scheduled again, so both are nulled and
        // startTimer builds new ones.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null){
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }


}
