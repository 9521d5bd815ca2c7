/*
 * Drives the main-page top native ad. onCreate registers the first top slot when loading is
 * allowed and binds the layout's ad views; onStart shows an ad that is already loaded or rendered,
 * or waits for the render callback; onStop moves to the second top slot and requests it. Whether
 * anything loads is decided by the IMainAdCondition passed in. While the ad is hidden a background
 * layout shows; on first render it slides up out of the way, the ad container stays visible, and a
 * looping drag hint icon bounces over it.
 */
package com.melnetor.ads.mainpage;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdPosition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.selfie.R;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.Util;
import com.cydelor.ad.nativead.ViewBinder;
import com.cydelor.ad.utils.DebugUtil;

import java.util.ArrayList;
import java.util.List;

public class MainPageAds implements IMainAdCondition {
    private RelativeLayout mMainBgLayout;
    private ImageView mMainBg;
    private View mAdsContainer;
    private ImageView mIvDragAlterAd;
    private ObjectAnimator mTransAnimator = null;
    private ObjectAnimator mShiftUpAnimator = null;

    private ViewBinder mViewBinder;
    private List<Integer> mAdsIdList = new ArrayList<>();
    /**
     * Set by adjustIconPosition so the icon is positioned on the first onStart only.
     */
    private boolean mUpdateIconStatus = false;
    private int mCurrentAds = -1;

    private IMainAdCondition  mAdCondition= null;
    public MainPageAds(@NonNull IMainAdCondition adCondition){
        this.mAdCondition = adCondition;
    }
    public void onCreate(Activity activity){

        //广告对象初始化
        if(canLoadAd()) {
            // Slot ids go into mAdsIdList only when loading is allowed, so onStart returns early
            // when the list is empty.
            NativeAdsFactory.init(activity);
            mAdsIdList.add(AdPosition.MAINACT_TOP_1ST);
        }

        mMainBgLayout = (RelativeLayout) activity.findViewById(R.id.main_bg_alter_rl);
        mMainBg = (ImageView) activity.findViewById(R.id.iv_mainact_mainbg);

        mAdsContainer = activity.findViewById(R.id.main_native_ad_imageview);
        // Cover image height is screen width divided by 1.9, for example 1080 / 1.9 gives 568 px
        // after the int cast.
        mAdsContainer.findViewById(com.melnetor.filter.R.id.native_coverImage).getLayoutParams().height = (int) (ScreenSizeUtil.getScreenWidth() / 1.9);

        mIvDragAlterAd = (ImageView)activity.findViewById(R.id.iv_drag_alter_ad);

        //ViewBinder初始化
        mViewBinder = new ViewBinder.Builder(mAdsContainer)
                .setActivity(activity)
                .titleId(com.melnetor.filter.R.id.native_title)
                .iconImageId(com.melnetor.filter.R.id.native_icon)
                .mainLayoutId(com.melnetor.filter.R.id.native_coverImage)
                .textId(com.melnetor.filter.R.id.native_description)
                .callToActionId(com.melnetor.filter.R.id.native_titleForAdButton)
                .privacyInfoLayoutId(com.melnetor.filter.R.id.fb_adchoicesrootview)
                .build();

    }

    public void onStart(final Activity activity){


        DebugUtil.logV("onStart render banner ads");

        if (!mUpdateIconStatus) {
            adjustIconPosition();
        }

        // Each start begins from the hidden-ad state: container invisible, hint stopped,
        // background shown.
        mAdsContainer.setVisibility(View.INVISIBLE);

        stopDragHelpAnimator();
        mMainBgLayout.setVisibility(View.VISIBLE);

        //加载广告
        if(!canLoadAd() || mAdsIdList.isEmpty()){
            return;
        }

        // mCurrentAds stays -1 until this line picks the head of the list.
        mCurrentAds = mAdsIdList.get(0);

        // A slot that is already rendered needs no binder; its ad is shown at once and the
        // background hidden.
        if (NativeAdsFactory.isRendered(mCurrentAds)) {
            Log.e("UfotoAdSdk", mCurrentAds + " has rendered! "
                    + "dont need to render again.");
            mAdsContainer.setVisibility(View.VISIBLE);
            mMainBgLayout.setVisibility(View.INVISIBLE);
            return;
        }

        // A loaded slot shows its container now, so the render callback will find it VISIBLE and
        // skip the shift-up animation.
        if (NativeAdsFactory.isLoaded(mCurrentAds)) {
            mAdsContainer.setVisibility(View.VISIBLE);
            mMainBgLayout.setVisibility(View.INVISIBLE);
        }

        // Clearing before setting replaces any binder and listener left from an earlier start.
        NativeAdsFactory.clearViewBinder(mCurrentAds);
        NativeAdsFactory.setViewBinder(mCurrentAds, mViewBinder, new NativeAdsFactory.AdsListener() {
            @Override
            public void render() {
                if(!canLoadAd()){
                    return;
                }
                //广告容器还未显示时，显示并执行上移动画
                if(mAdsContainer.getVisibility() == View.INVISIBLE ) {
                    mAdsContainer.setVisibility(View.VISIBLE);
                    startShiftUpAnim();
                }
                startDragHelpAnimator();

            }

            @Override
            public void onClicked() {

            }
        });
    }

    public void onStop(Activity activity){
        mMainBgLayout.clearAnimation();
        // clearAnimation leaves property animators running; a cancelled shift-up ends at once.
        if (mShiftUpAnimator != null) {
            mShiftUpAnimator.cancel();
        }

        if(!canLoadAd()) {
            return;
        }

        // When offline, the current slot is dropped from the factory and no request is made;
        // mCurrentAds keeps its value.
        if (!Util.isNetworkAvailable(activity)){
        	// no request, remove it.
            NativeAdsFactory.remove(mCurrentAds);
            Log.e("UfotoAdSdk", mCurrentAds + " networkerror  no request.");
            return;
        }

        // A first top slot that is not loading is dropped and replaced by the second top slot,
        // which becomes the only list entry for the next onStart.
        if(mCurrentAds == AdPosition.MAINACT_TOP_1ST){
            if(!NativeAdsFactory.isLoading(mCurrentAds)){ // 判断没有加载，否不再加载
                NativeAdsFactory.remove(mCurrentAds);
                mAdsIdList.clear();
                mCurrentAds = AdPosition.MAINACT_TOP_2ND;
                mAdsIdList.add(AdPosition.MAINACT_TOP_2ND);
            }
        }
        // request ad
        if (mCurrentAds == AdPosition.MAINACT_TOP_2ND &&
                canLoadAd(mCurrentAds)) {
        	if (!NativeAdsFactory.isLoading(mCurrentAds)) {
        		 NativeAdsFactory.reloadAd(activity, AdPosition.MAINACT_TOP_2ND);
			}
           
        }
    }

    public void onDestroy(){
        NativeAdsFactory.destroy();
        stopDragHelpAnimator();
    }

    // 广告位置顶移的动画
    private void startShiftUpAnim(){
        // Moves the background layout up by the main image's height over 1 s; when it ends, the
        // layout is put back at y 0 but made invisible, leaving the ad container in view.
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, -mMainBg.getHeight());
        ObjectAnimator transOutAnim = ObjectAnimator.ofPropertyValuesHolder(mMainBgLayout,translationY);
        transOutAnim.setDuration(1000);
        transOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMainBgLayout.setY(0);
                mAdsContainer.setVisibility(View.VISIBLE);
                mMainBgLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mShiftUpAnimator = transOutAnim;
        transOutAnim.start();
    }

    private void startDragHelpAnimator(){
        if (mTransAnimator == null){
            mIvDragAlterAd.setVisibility(View.VISIBLE);

            // Moves the hint 30 px down and back, 400 ms each way, repeating until cancelled.
            mTransAnimator = ObjectAnimator.ofFloat(mIvDragAlterAd, "translationY",
                    new float[] { 0, 30});

            mTransAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancellation, as done by stopDragHelpAnimator, hides the hint icon.
                    mIvDragAlterAd.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            mTransAnimator.setDuration(400);
            mTransAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mTransAnimator.setRepeatMode(ValueAnimator.REVERSE);

        }

        mTransAnimator.start();
    }

    private void stopDragHelpAnimator() {
        if (mTransAnimator != null) {
            mTransAnimator.cancel();
            // Nulling makes the next start build a fresh animator and show the icon again.
            mTransAnimator = null;
        }
    }

    protected void adjustIconPosition() {
        mUpdateIconStatus = true;
        View iconView = mAdsContainer.findViewById(com.melnetor.filter.R.id.native_icon);

        iconView.setScaleX(0.6f);
        iconView.setScaleY(0.6f);
        int iconWidth = DensityUtil.dip2px(iconView.getContext(), 70);
        // The offset is half of mScreenW minus half the 70 dp icon width: with mScreenW 1080 and
        // dip2px giving 210, it is 540 - 105 = 435, applied leftward in LTR and rightward in RTL.
        int offset = CommonConfig.getInstance(iconView.getContext()).mScreenW / 2 - iconWidth / 2;

        iconView.setTranslationX( CommonUtil.isRtlLayout() ? offset : -offset);
    }

    @Override
    public boolean canLoadAd() {
        // A null condition means nothing may load.
        return mAdCondition != null ?  mAdCondition .canLoadAd() : false;
    }

    @Override
    public boolean canShowAd() {
        // Always false in this class.
        return false;
    }

    @Override
    public boolean canLoadAd(int nAdId) {
        return mAdCondition != null ?  mAdCondition .canLoadAd(nAdId) : false;
    }

    public void clearAdView(){
        // The null checks let this run before onCreate has found the views.
        if(mAdsContainer!= null) mAdsContainer.setVisibility(View.INVISIBLE);
        stopDragHelpAnimator();

        if(mMainBgLayout!=null) mMainBgLayout.setVisibility(View.VISIBLE);
    }
}
