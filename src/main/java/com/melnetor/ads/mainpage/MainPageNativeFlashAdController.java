/*
 * Shows a full-screen launch overlay on the main page while a native flash ad loads, then either
 * reveals the ad inside it or closes the overlay when a countdown runs out. initControls looks up
 * the views and sizes the top icon area. When the network is up, it also shows the overlay and
 * starts a one-second timer that closes it after three ticks. initAd then requests the ad and
 * binds it to mLaunchAdsView. When the ad renders, the countdown stops and the ad appears no
 * sooner than one second after startTime; every close goes through hideLaunchView, which sets
 * isLaunchClose.
 */
package com.melnetor.ads.mainpage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_32;
import com.melnetor.onevent.OnEvent_2_34;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.LaunchAnimView;
import com.melnetor.selfie.R;
import com.melnetor.util.ScreenSizeUtil;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.shop.util.NetworkUtil;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainPageNativeFlashAdController extends BaseMainPageFlashAdController {
    
    private final String TAG = "MainPageNativeFlashAdController";

    private RelativeLayout  mRlTopIcon;
    private View            mIvClose = null;
    private View            mLaunchView;
    private LinearLayout    mLaunchAdsView;
    private ImageView       mLaunchADLogo;
    private LinearLayout    mLaunchTimeView; 
    private TextView        mLaunchLikePercent;
    
    private ImageView       mIvDragAlterAd;
    /**
     * Created lazily by startDragHelpAnimator(true) and nulled when stopped, so null means no
     * bounce animation exists.
     */
    ObjectAnimator          dragHelpAnimator = null;

    private Timer           timer;
    private TimerTask       timerTask;
    
    /**
     * Seconds left on the overlay countdown; each tick subtracts one on the handler's thread, and
     * reaching zero closes the overlay about three seconds after startTimer.
     */
    private int             mCurrTime = 3;
    /**
     * Set once the overlay is hidden; onStop and setLaunchView read it so the close message and
     * the ad reveal are not repeated.
     */
    private boolean         isLaunchClose = false;
    
    public MainPageNativeFlashAdController(Activity activity, Handler handler) {
        super(activity, handler);
    }

    @Override
    public void initAd() {
        NativeAdsFactory.loadAd(activity, AdPosition.MAINACT_SPLASH_NATIVE);
        
        // The binder is built from mLaunchAdsView, so initControls must have run first; title,
        // icon, text, action button and privacy layout map to its children.
        NativeAdsFactory.setViewBinder(AdPosition.MAINACT_SPLASH_NATIVE, 
                new ViewBinder.Builder(mLaunchAdsView).titleId(R.id.ads_title_txt)
                .iconImageId(R.id.ads_icon_image)
                .textId(R.id.ads_description_txt)
                .callToActionId(R.id.ads_action_btn)
                .privacyInfoLayoutId(R.id.adchoicesrootview).build(),
                new NativeAdsFactory.AdsListener() {

            @Override
            public void render() {
                // VIP users never see the ad revealed, and their countdown keeps running.
                if (AppConfig.getInstance().isVipAds()) {
                    return;
                }
                // With the countdown stopped the overlay no longer closes itself; it stays until
                // the close icon, the time view, onStop or hideLaunch closes it.
                stopTimer();
                OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_loadAD_show");
                markTodayMainFlashAdLoaded();
                
                // A gap of 300 ms posts the reveal 700 ms later, so the ad appears no earlier than
                // one second after startTime; a gap of 1500 ms reveals it at once.
                long timeGap = System.currentTimeMillis() - startTime;
                
                if (timeGap >= 1000) {
                    //显示启动页OK
                    setLaunchView();
                } else {
                    // setLaunchView rechecks isLaunchClose when this runs, so a close during the
                    // delay keeps the ad views hidden.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //显示启动页OK
                            setLaunchView();
                        }
                    }, 1000 - timeGap);
                }
            }

            @Override
            public void onClicked() {
            }
        });
    }

    @Override
    public void initControls() {
        mRlTopIcon = (RelativeLayout)activity.findViewById(R.id.ad_top_icon_rl);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)mRlTopIcon.getLayoutParams();
        // Integer math multiplies before dividing to keep precision: a 1280 px screen gives 1280 *
        // 200 / 640 = 400 px. The cast requires the parent to be a LinearLayout.
        param.height = (ScreenSizeUtil.getScreenHeight() * 200 / 640);
        mRlTopIcon.setLayoutParams(param);
        
        mIvClose = activity.findViewById(com.melnetor.filter.R.id.iv_close); 
        
        // Launch page start
        mLaunchView = activity.findViewById(R.id.load_ads_launch_view);
        // An empty listener still makes the overlay clickable, so taps on it are consumed instead
        // of reaching the page underneath.
        mLaunchView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
        
        mLaunchAdsView = (LinearLayout) activity.findViewById(R.id.ad_view_ll);
        mLaunchADLogo = (ImageView) activity.findViewById(R.id.ad_logo_icon);
        mLaunchTimeView = (LinearLayout) activity.findViewById(R.id.load_time_rl);
        
        // The close icon and the countdown view share this listener, so tapping either closes the
        // overlay early.
        View.OnClickListener closeClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideLaunchView();
            }};
        mIvClose.setOnClickListener(closeClickListener);
        mLaunchTimeView.setOnClickListener(closeClickListener);
        
        mLaunchLikePercent = (TextView) activity.findViewById(R.id.launch_like_txt);
        // nextInt(99) yields 0..98 and % 20 folds that to 0..19, so the text shows 80 to 99; a
        // draw of 57 gives 80 + 17 = 97.
        int random = 80 + (new Random().nextInt(99) % 20);
        mLaunchLikePercent.setText("You have " + random + "% might like");
        // Launch page end
        mIvDragAlterAd  = (ImageView) activity.findViewById(R.id.iv_drag_alter_ad);
        launchAnimView = (LaunchAnimView)mLaunchView.findViewById(R.id.lav_animview);
        
        
        // Without a network the overlay is hidden at once and no countdown starts, leaving
        // isLaunchClose false.
        if (NetworkUtil.isNetworkAvailable(activity.getApplicationContext())) {
            OnEvent_2_32.onEventWithoutArgs(activity, "home_ad_flashPage_onresume");
            OnEventChangedOnCreate2OnResume.onEvent("ad_home_flash_view_show");
            mLaunchView.setVisibility(View.VISIBLE);
            startTimer();
            launchAnimView.startAnim();
        } else {
            mLaunchView.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Always returns true. Starting builds the animator on first use, then starts or restarts it.
     * Stopping cancels it, which fires onAnimationCancel to hide the image, then drops it so the
     * next start builds a fresh one.
     */
    public boolean startDragHelpAnimator(boolean start) {
        if (start) {
            if (dragHelpAnimator == null) {
                mIvDragAlterAd.setVisibility(View.VISIBLE);
                dragHelpAnimator = ObjectAnimator.ofFloat(mIvDragAlterAd, "translationY", 0, 30);
                dragHelpAnimator.addListener(new Animator.AnimatorListener() {
                    
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                    
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                    
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIvDragAlterAd.setVisibility(View.GONE);
                    }
                });
                dragHelpAnimator.setDuration(400);
                // Repeats forever. With REVERSE mode the image bounces between 0 and 30 px.
                dragHelpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                dragHelpAnimator.setRepeatMode( ObjectAnimator.REVERSE);
            }
            dragHelpAnimator.start();
        } else {
            if (dragHelpAnimator != null) {
                dragHelpAnimator.cancel();
                dragHelpAnimator = null;
            }
        }
        return true;
    }
    
    @Override
    public void destroy() {
       NativeAdsFactory.remove(AdPosition.MAINACT_SPLASH_NATIVE);
       startDragHelpAnimator(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Skipping an already closed overlay avoids sending the close message to handler a second
        // time.
        if (!isLaunchClose) {
            hideLaunchView();
        }
    }
    
    @Override
    public void hideLaunch() {
        // Unlike onStop this hides unconditionally, so the close message goes out even if the
        // overlay was already closed.
        super.hideLaunch();
        hideLaunchView();
    }

    private void setLaunchView() {
        
        // A finishing activity shows nothing. If the overlay was already closed, the ad views stay
        // hidden but the drag hint still starts.
        if (!activity.isFinishing()) {
            if(!isLaunchClose){
             // 显示广告提示
                mLaunchADLogo.setVisibility(View.VISIBLE);
                mLaunchAdsView.setVisibility(View.VISIBLE);
                OnEvent_2_34.onEvent(activity.getApplicationContext(), "ad_home_flash_show");
            }
            startDragHelpAnimator(true);
        }
    }
    
    /**
     * Each tick is posted to handler, so mCurrTime and the views are touched on the handler's
     * thread rather than the timer thread.
     */
    private void startTimer() {
        if (null == timer) {
            timer = new Timer();
        }
        if (null == timerTask) {
            timerTask = new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        
                        @Override
                        public void run() {
                            mCurrTime -= 1;
                            if (mCurrTime == 0) {
                                hideLaunchView();
                            }
                        }
                    });
                }
            };
        }
        // 首次延迟1秒执行，之后每隔1秒执行一次，单位毫秒
        timer.schedule(timerTask, 1000, 1000);
    }
    
    private void stopTimer() {
        // Nulling both references lets startTimer build a new Timer and task next time.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }
    
    private void hideLaunchView() {
        // The timer is cancelled first so no further ticks are scheduled once the overlay is gone.
        stopTimer();
        mLaunchView.setVisibility(View.GONE);
        // Sends what = 3 to the handler given to the constructor; isLaunchClose() reports the flag
        // set just after.
        handler.sendEmptyMessage(3);
        isLaunchClose = true;
    }
    
    @Override
    public boolean isLaunchClose() {
        return isLaunchClose;
    }

}
