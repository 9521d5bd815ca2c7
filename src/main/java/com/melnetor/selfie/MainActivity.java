/*
 * Runs the app's home screen: it syncs subscription state, sets up ads, routes shortcut or
 * camera-first launches straight to the gallery or the camera, and fills the page with remotely
 * configured buttons, a background image, a camera button and a pull-down gesture that opens the
 * camera. Home-button data arrives through the NewDataUpdateListeren callbacks, which post to
 * mHandler and rebuild the button page only while the activity is not paused. The touch listener,
 * the gesture detector and dragAnimator all share mDragOffset, which stays between minus the
 * screen height and zero. Back presses run through a chain: close the launch ad, close the pro
 * video view, a two-second double-press check, then an optional pro prompt, billing page or
 * like-app dialog before the activity finishes. mClicked is set by user navigation and consumed by
 * canLoadAd(int).
 */
package com.melnetor.selfie;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.ads.AdPosition;
import com.melnetor.ads.FlashPageInterstitialAd;
import com.melnetor.ads.RetrofitAdConfigs;
import com.melnetor.ads.mainpage.BaseMainPageFlashAdController;
import com.melnetor.ads.mainpage.IMainAdCondition;
import com.melnetor.ads.mainpage.MainPageAds;
import com.melnetor.ads.setting.ShareAds;
import com.melnetor.ads.shop.ResourceDownloadAds;
import com.melnetor.base.ResourceInfo;
import com.melnetor.event.webfiles.FileDownloadThread;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEventChangedOnCreate2OnResume;
import com.melnetor.onevent.OnEvent_2_15;
import com.melnetor.onevent.OnEvent_2_16;
import com.melnetor.onevent.OnEvent_2_19;
import com.melnetor.onevent.OnEvent_2_50;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.push.firebase.FirebaseAction;
import com.melnetor.selfie.camera.CameraActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.editor.advance.EditorActivity;
import com.melnetor.selfie.home.MainButtonPage;
import com.melnetor.selfie.mainpage.MainpageBackgroundAction;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.selfie.setting.BillingPresenter;
import com.melnetor.selfie.setting.SettingActivity;
import com.melnetor.selfie.subscribe.SubscribeManager;
import com.melnetor.selfie.videoplayer.MPlayer;
import com.melnetor.selfie.videoplayer.MPlayerException;
import com.melnetor.selfie.videoplayer.MinimalDisplay;
import com.melnetor.share.ShareActivity;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.LogUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.SelfieUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.billing.InAppBillingManager;
import com.cydelor.billing.util.Inventory;
import com.cydelor.billing.util.Purchase;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.login.UserInfo;
import com.cydelor.service.BaseManager;
import com.cydelor.service.channel.UnreadNewsManager;
import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.launch.LaunchServer;
import com.cydelor.service.update.CheckUpdateInfo;
import com.cydelor.service.update.CheckUpdateServer;
import com.cydelor.shop.model.Constant;
import com.cydelor.shop.util.NetworkUtil;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registered under the route path "main", the same kind of path string this class passes to
 * Router.build. It answers ad gating questions through IMainAdCondition and receives home and
 * contest button data through BaseManager.NewDataUpdateListeren.
 */
@Activity(path = "main")
public class MainActivity extends BaseLoginActivity implements IMainAdCondition, BaseManager.NewDataUpdateListeren {

    /**
     * Log tag used in onActivityResult.
     */
    private static final String TAG = "MainActivity";
    /**
     * Package checked with Util.isAppInstalled when the pro view's confirm button is tapped; if it
     * is installed, its launcher intent is started.
     */
    private static final String JS_PRO_PACKAGE = "com.cydelor.justshot";
    /**
     * Store URI opened when that package is not installed; it is passed through URLDecoder before
     * Uri.parse.
     */
    private static final String URL_BACK_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dsweetpopup";
    /**
     * Request codes for results this activity starts itself; onActivityResult re-enters the
     * camera, gallery, collage, editor or contest flows with them.
     */
    public static final int OPEN_GALLER = 41;
    public static final int OPEN_EDITOR = 51;
    public static final int OPEN_COLLAGE = 61;
    public static final int OPEN_CAMERACOLLAGE = 4210;
    public static final int OPEN_CAMERAFILTER = 4211;
    public static final int OPEN_BEAUTYCONTEST = 4212;
    /**
     * Message id sent with a 2000 ms delay after the first back press; handleMessage clears
     * mIsExit when it arrives, which closes the double-press window.
     */
    public static final int SP_SET_EXIT_FLAG = 17685;

    public static final String SHORT_CUT_EXTRA = "short_cut";
    /**
     * Request code for the gallery opened on shortcut launches; a RESULT_OK with no data under
     * this code finishes the home screen in onActivityResult.
     */
    public static final int KEY_SHORT_CUT_TO_GALLERY = 1655;

    // 点击事件
    public boolean mClicked = false;

    /**
     * Camera button; tapping it opens the camera, and setHomeBitmapFromNet may swap its image for
     * a remote thumbnail.
     */
    private ImageView mCameraImage;
    /**
     * Pro video view; it stays null unless this is the 20th launch, and several checks in
     * onBackPressed, onPause and onResume depend on that null.
     */
    private RelativeLayout mJs_ProView;
    /**
     * Player for the pro view's surface; created in initJs_ProView and paused, resumed or
     * destroyed along with the view.
     */
    private MPlayer mProHelpPlayer;
    /**
     * Created only on the 8th launch; onBackPressed asks it whether to show its page before
     * exiting.
     */
    private BillingPresenter mBillingPresenter;

    // 背景图片
    private ImageView mMainBgImage;

    /**
     * Billing client created first thing in onCreate; onActivityResult hands every result to it
     * first, and onDestroy destroys it.
     */
    private InAppBillingManager mInAppBillingManager;
    // 个人中心按钮
    private ImageView mIvPersonCenter = null;

    //首页红点
    private View mViewSettingDot = null;

    /**
     * Last home navigation event name; a non-null value stops onDestroy from logging
     * home_ondestroy.
     */
    private String mEventName = null;

    // if "I like it"  dialog shown.
    public boolean mIslikedialogshown = false;

    /**
     * Read once when the activity is constructed; only decides whether onDestroy logs its event.
     */
    public boolean mIsCountryTR = AppConfig.getInstance().isTRCountry();

    // Configuration
    private List<HomeButtonInfo> mHomeBtnInfos = null;


    /**
     * Owns the configurable home buttons; doHomeOtherBtnView feeds it data, and onActivityResult
     * calls its event and makeup actions.
     */
    private MainButtonPage mButtonPage;

    // 下拉相关
    private LinearLayout mLlLayout = null;
    /**
     * Turns scrolls on the activity's own touch events into drag offsets; onTouchEvent only feeds
     * it while no pull-to-camera animation is running.
     */
    private GestureDetector mGestureDetector = null;
    public ImageView mIvCameraLogo = null;
    public ImageView mIvDragAlter = null;
    /**
     * Full side length in pixels of the camera logo revealed by the drag (40 dp, set in
     * initControls).
     */
    private float mViewW = 0;
    /**
     * Current scroll of mLlLayout in pixels. Pulling down makes it negative, and both touch paths
     * clamp it to the range from minus mConfig.screenHeight to 0, so a value of 0 means the page
     * is at rest.
     */
    int mDragOffset = 0;
    /**
     * Set only when the pull-to-camera animator starts, and cleared in onResume; while true,
     * onTouchEvent and dragAnimator ignore input, so one pull cannot open the camera twice.
     */
    private boolean mIsAnimatorRunning = false;
    /**
     * True when the intent carries is_from_shortcut; such launches open the gallery at once and
     * never show the like-app dialog.
     */
    private boolean mIsFromShortCutEmpty = false;
    private HomeButtonManager mHomeButtonManager = null;

    /**
     * Created along with the activity; onCreate, onStart, onStop, handleMessage and onDestroy
     * forward the lifecycle to it.
     */
    private final MainPageAds mMainPageAds = new MainPageAds(this);

    /**
     * Built only for non-VIP users on ACTION_MAIN launches with a network, so every use checks it
     * for null first.
     */
    private BaseMainPageFlashAdController mBaseMainPageFlashAdController = null;//接入Splash广告

    /**
     * Releases what onCreate set up: the pro player, the launch ad, the button manager and page,
     * the pay-success receiver, the ad singletons and the billing client, all before
     * super.onDestroy().
     */
    @Override
    protected void onDestroy() {
        uninitProHelpPlayer();

        // Logs the destroy event only for Turkish-country configs where no home button was tapped
        // in this instance.
        if (mIsCountryTR && mEventName == null) {
            OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_ondestroy");
        }

        if (mConfig.getSettingHomeOpenValue()) {
        }
        if (mBaseMainPageFlashAdController != null) {
            mBaseMainPageFlashAdController.destroy();
        }

        if (mHomeButtonManager != null) {
            mHomeButtonManager.onDestroy();
        }

        // 取消注册付费成功广播
        unregisterReceiver(mBroadcastReceiverPayForAdSuccess);

        if (mButtonPage != null) {
            mButtonPage.onDestroy();
        }

        // Paired with the mMainPageAds.onCreate call in onCreate.
        mMainPageAds.onDestroy();
        ShareAds.getInstance(this).destoryInterstitalAd();
        FlashPageInterstitialAd.getInstance().destroyAd();

        ResourceDownloadAds.onDestroy();

        if (mInAppBillingManager != null) {
            mInAppBillingManager.destroy();
        }

        super.onDestroy();
    }

    /**
     * Starts true and only ever goes from true to false (see getHomeBtnData); while it is true,
     * setHomeBitmapFromNet may load the remote camera button image.
     */
    public boolean mHasDownloadedAllBmp = true;
    private Dialog mDlgCheckUpdate = null;

    /**
     * Used when the home page setting is off: it goes to the camera with no transition and leaves
     * isMainActivtyAlive false, whereas doCameraBtnClick sets it to true.
     */
    private void jumpToCameraWithoutAnim() {
        mConfig.isMainActivtyAlive = false;
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        startActivityWithoutAnim(intent);
    }

    /**
     * Order matters here. The billing sync and ad SDK start before any routing, the screen width
     * is stored before initControls reads it, and the content view exists before button, control
     * and dot setup look up views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.selfie.MainActivity");
        super.onCreate(savedInstanceState);
        // Starts the asynchronous subscription query; its callback may later set the VIP flag and
        // clear ads.
        syncSubscribeInfo();

        // 默认选中开启水印
        if (mConfig.getPreferenceBooleanValue("set_watermark", true)) {
        } else {
            // Clears the watermark index when the set_watermark preference has been turned off
            // (its default is true).
            mConfig.setWaterMarkIndex(0);
        }

        // retrofit ad config
        RetrofitAdConfigs.getInstance().init();

        //init ad
        initAdSdk();

        // A shortcut launch opens the gallery for a result; otherwise, when the home page setting
        // is off, the user goes straight to the camera. In both cases the rest of onCreate still
        // runs and builds this screen behind it.
        mIsFromShortCutEmpty = getIntent().getBooleanExtra("is_from_shortcut", false);
        if (mIsFromShortCutEmpty) {
            doGalleryBtnClickWithRequestCode();
        } else {
            if (!mConfig.getSettingHomeOpenValue()) {
                jumpToCameraWithoutAnim();
            }
        }

        OnEvent_2_15.onEventMainAct(getApplicationContext(), "home_oncreate");

        // The width in pixels is cached in CommonConfig.mScreenW, where initControls reads it to
        // decide the camera button size.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Config
        CommonConfig.getInstance(this).mScreenW = dm.widthPixels;

        // Activity View
        setContentView(R.layout.activity_main);

        // Removes the window background drawable.
        getWindow().setBackgroundDrawable(null);

        // Creates the home button manager, reads the cached button list and may show the update
        // dialog.
        initButtonsAndContestButtonServer();

        UnreadNewsManager.getInstance().setmContext(this.getApplicationContext());

        // The button page is created after the manager. doHomeOtherBtnView, reached from onResume
        // and from posted callbacks, calls it without a null check.
        mButtonPage = new MainButtonPage(this);

        CommonUtil.clearShareCount();
        Util.initPraiseVariable(this);
        Util.initLaunchCount(getApplicationContext());


        // Init Controls
        initControls();
        // Reset to false after setup, whichever branch above ran.
        mConfig.isMainActivtyAlive = false;

        FirebaseAction.initFirebaseNotification(this, getIntent());

        SelfieUtil.getBeautyContestPostOpened(this);

        // 注册付费成功广播
        registerReceiver(mBroadcastReceiverPayForAdSuccess, new IntentFilter("com.melnetor.selfie.pay.for.ad.success"));

        // Page ads get their create callback here; loading actually starts in onStart or after the
        // launch ad closes.
        mMainPageAds.onCreate(this);

        //初始化Ads
        initAdsFlashOrOthers();

        LaunchServer.init(getApplicationContext());

        // 累加启动次数
        int launchInAppCount = mConfig.getLogicInAppTime() + 1;
        // The stored launch count goes up by one on every onCreate. The exact comparisons below
        // mean the billing presenter exists only on the 8th launch and the pro view only on the
        // 20th. On any other launch both stay null, and onBackPressed skips those steps.
        mConfig.setLogicInAppTime(launchInAppCount);
        if(launchInAppCount==8){
            //开启内购页面(有多少次之后)
            initBillingPresenter();
        }

        if(launchInAppCount==20){
            //显示JS视频Pro版本帮助引导
            initJs_ProView();
        }

        //设置按钮红点
        initSettingDot(false);
    }

    /**
     * Also public, so code outside onCreate can create the presenter on demand.
     */
    public void initBillingPresenter() {
        mBillingPresenter = new BillingPresenter(this);
    }
    /**
     * Shows the settings red dot only while the sp_key_mainsetting_dot_180308 preference is true.
     * With delete set (from a settings tap), a true flag is cleared first, so the dot is hidden
     * from then on. If the flag is already false, the method returns early and the view is left
     * unchanged.
     */
    private void initSettingDot(boolean delete) {
        if(delete){
            if(!mConfig.getPreferenceBooleanValue("sp_key_mainsetting_dot_180308")){
                return;
            }else{
                mConfig.setPreferenceBooleanValue("sp_key_mainsetting_dot_180308",false);
            }
        }
        // Looked up lazily so that repeated calls reuse the view.
        if(mViewSettingDot == null){
            mViewSettingDot = findViewById(R.id.iv_mainact_setting_newtag);
        }
        if(!mConfig.getPreferenceBooleanValue("sp_key_mainsetting_dot_180308")){
            mViewSettingDot.setVisibility(View.INVISIBLE);
        }else{
            mViewSettingDot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares the pro video view but does not show it; showJS_ProDialog does that later on a back
     * press. The surface gets a 16:9 size inside 25 dp margins. For example, a 1080 px screen at
     * density 3 has 75 px padding, so the width is 1080 - 150 = 930 and the height is 930 /
     * 1.7777778, about 523.
     */
    private void initJs_ProView(){
        mJs_ProView = (RelativeLayout) findViewById(R.id.rl_pro_context_view);
        final SurfaceView surfaceView = (SurfaceView) mJs_ProView.findViewById(R.id.js_help_surfaceView);
        // 16 /9 = 1.77...
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int padding = UIUtils.dp2px(this, 25.0f);
        int width = screenWidth - 2 * padding;
        int height = (int) (width / 1.7777778f);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        // The player draws into the sized surface through MinimalDisplay.
        mProHelpPlayer = new MPlayer(this);
        mProHelpPlayer.setDisplay(new MinimalDisplay(surfaceView));
        try {
            String data = "";
            mProHelpPlayer.setSource(data);
        } catch (MPlayerException e) {
            e.printStackTrace();
        }
        View goto_show = mJs_ProView.findViewById(R.id.btn_dialog_confirm);
        // The confirm button tears down the video and logs the tap. It then starts the installed
        // app in its own task, or opens the store page; if no activity can handle that URI, the
        // exception is only printed.
        goto_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninitProHelpPlayer();
                OnEvent_2_60.onEventWithoutArgs(MainActivity.this, "home_prompt_js_click");
                if (Util.isAppInstalled(MainActivity.this, JS_PRO_PACKAGE)) {
                    PackageManager packageManager = getPackageManager();
                    Intent launchIntent = packageManager.getLaunchIntentForPackage(JS_PRO_PACKAGE);
                    launchIntent.setAction(Intent.ACTION_MAIN);
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(launchIntent);
                } else {
                    Uri uri = Uri.parse(URLDecoder.decode(URL_BACK_RECOMMENDJSPATH));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        View cancel = mJs_ProView.findViewById(R.id.btn_dialog_cancel);
        // Cancel just hides the view and releases the player.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninitProHelpPlayer();
            }
        });
    }

    /**
     * Reached only from onBackPressed once mJs_ProView exists, so the player has already been
     * created. Setting mIsProDialogShow limits the prompt to one showing per activity, and the
     * next double back press goes on to exit.
     */
    private void showJS_ProDialog(){
        try {
            mProHelpPlayer.play();
        } catch (MPlayerException e) {
            e.printStackTrace();
        }
        mJs_ProView.setVisibility(View.VISIBLE);
        OnEvent_2_60.onEventWithoutArgs(this, "home_prompt_js_show");
        mIsProDialogShow = true;
    }

    /**
     * mProHelpPlayer is set right after mJs_ProView in initJs_ProView, so the null check also
     * covers the view. The field is not cleared, so later calls hide the view and call onDestroy
     * on the player again.
     */
    private void uninitProHelpPlayer(){
        if(mProHelpPlayer != null){
            mJs_ProView.setVisibility(View.GONE);
            mProHelpPlayer.onDestroy();
        }
    }

    /**
     * Does nothing for VIP users. For others it preloads the share interstitial, may build the
     * launch ad controller, and logs the homepage ad view together with the network state.
     */
    private void initAdsFlashOrOthers(){
        if(!mConfig.isVipAds()){
            ShareAds.getInstance(this).loadInterstitialAd(this);
            // 仅从启动入口进入且有网络时加载启动广告
            String action = getIntent().getAction();
            // The launch ad runs only when the activity was started with ACTION_MAIN and a network
            // is available. It is handed mHandler, whose message 3 restarts the page ads once the
            // launch ad closes.
            if(!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN) && NetworkUtil.isNetworkAvailable(getApplicationContext())){
                mBaseMainPageFlashAdController = new BaseMainPageFlashAdController.Builder()
                        .addContext(this)
                        .addHandler(mHandler)
                        .builder();
            }

            // Homepage ad page view with network state
            OnEventChangedOnCreate2OnResume.onEvent("ad_homepage_pv", "ad_network_state",
                    NetworkUtil.isNetworkAvailable(getApplicationContext()) ? "on" : "off");
        }
    }

    /**
     * 首页上方炫酷按钮
     */
    private void initButtonsAndContestButtonServer() {
        // fill view
        mHomeButtonManager = new HomeButtonManager();
        // Registers this activity for the manager's callbacks (getHomeBtnData, updateHomeBtnData
        // and the others) before reading the cached list, which may be null; doHomeOtherBtnView
        // checks for that.
        mHomeButtonManager.setNewDataUpdateListener(this);
        mHomeBtnInfos = mHomeButtonManager.getHomeButtonInfoJson(mConfig.appContext);

        //Check Update
        checkUpdate();
    }

    /**
     * Wires the camera button, personal center, settings and the pull-down drag; needs
     * setContentView and mScreenW set first.
     */
    private void initControls() {
        mMainBgImage = (ImageView)findViewById(R.id.iv_mainact_mainbg);

        // Camera Button
        mCameraImage = (ImageView) findViewById(R.id.main_btn_camera);
        final ImageView cameraPressedImage = (ImageView) findViewById(R.id.main_btn_camera_pressed);
        int screenWidth = CommonConfig.getInstance(this).mScreenW;
        // Screens 480 px wide or narrower get a fixed 83 dp camera button and pressed overlay; at
        // density 1.5 that is about 124 px square.
        if (screenWidth <= 480) {
            int sizeWH = DensityUtil.dip2px(this, 83);
            mCameraImage.setLayoutParams(new RelativeLayout.LayoutParams(sizeWH, sizeWH));
            cameraPressedImage.setLayoutParams(new RelativeLayout.LayoutParams(sizeWH, sizeWH));
        }
        // Shows the pressed overlay on touch down and hides it on up or cancel. Only ACTION_UP
        // opens the camera. Returning true keeps the rest of the gesture coming to this view.
        mCameraImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent me) {
                int action = me.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    cameraPressedImage.setVisibility(View.VISIBLE);
                } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    cameraPressedImage.setVisibility(View.GONE);
                    if (action == MotionEvent.ACTION_UP) {
                        doCameraBtnClick();
                    }
                }
                return true;
            }
        });

        final View setting = findViewById(R.id.iv_mainact_setting);

        // update other UI
        mIvPersonCenter = (ImageView) findViewById(R.id.iv_mainact_personalcenter);
        LoginManager.getIntance().getUserInfo(this);
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a user navigation, which lets canLoadAd(MAINACT_TOP_2ND) return true once.
                mClicked = true;
                OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "home_personal_head_btn_click");
                clickPersonCenter();
            }
        });
        // 设置按钮
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping settings clears the red dot preference and hides the dot before opening
                // settings.
                initSettingDot(true);
                mClicked = true;
                Intent settingeIntent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(settingeIntent);
                // Recording the event name also stops onDestroy's home_ondestroy event.
                mEventName = "home_setting_click";
                if (mEventName != null) {
                    OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_setting_click");
                }
            }
        });
        // Ripple background on Lollipop and newer only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.iv_mainact_setting).setBackgroundResource(R.drawable.mainact_ripple_round_bg);
        }
        // 下拉相关
        mViewW = DensityUtil.dip2px(getApplicationContext(), 40);
        mLlLayout = (LinearLayout) findViewById(R.id.ll_layout);
        mIvCameraLogo = (ImageView) findViewById(R.id.iv_mainact_camera_logo);
        mIvDragAlter = (ImageView) findViewById(R.id.iv_drag_alter);
        // onScroll's distanceY is the previous Y minus the current Y, so pulling down adds a
        // negative amount. Pulling down 150 px gives -150, and pushing back up 200 px clamps to 0.
        // The offset is also capped at the screen height.
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                mDragOffset += distanceY;
                if (mDragOffset > 0) {
                    mDragOffset = 0;
                }
                if (Math.abs(mDragOffset) > mConfig.screenHeight) {
                    mDragOffset = -mConfig.screenHeight;
                }
                // Stops the bouncing hint while dragging; dragViewAction restarts it when the
                // offset comes back to 0.
                startDragHelpAnimator(false);
                dragViewAction(mDragOffset);
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        });

    }

    /**
     * Without a logged-in user, this opens LoginActivity for a result; a RESULT_OK under
     * OPEN_LOGINPAGE calls this method again, which then opens the personal center. The second
     * argument tells whether the button page has a social button.
     */
    private void clickPersonCenter(){
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        if (userInfo == null){
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent,LoginActivity.OPEN_LOGINPAGE);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(),"loginpage_from","from","homepage");
        }
        else{
            openPersonalCenter(userInfo,mButtonPage.mSocialBtn != null);
        }

    }



    /**
     * SP_SET_EXIT_FLAG ends the double-back window. Message 3 starts page ads that onStart skipped
     * while the launch ad was open.
     */
    @Override
    protected void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SP_SET_EXIT_FLAG:
                mIsExit = false;
                break;
            case 3: // the launch ad closed (MainPageNativeFlashAdController)
                mMainPageAds.onStart(this);
                break;
            default:
                break;
        }
    }


    /**
     * Opens the camera with no transition and marks it as coming from home; the isMainActivtyAlive
     * flag is set to true here, unlike jumpToCameraWithoutAnim.
     */
    private void doCameraBtnClick() {
        mClicked = true;
        mConfig.isMainActivtyAlive = true;
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, CameraActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("from_home_to_camera", true);
        startActivityWithoutAnim(intent);
        mEventName = "home_camera_click";
        if (mEventName != null) {
            OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_camera_click");
        }
    }

    /**
     * Only used for shortcut launches. The request code lets onActivityResult finish this screen
     * when the gallery returns OK with no data.
     */
    private void doGalleryBtnClickWithRequestCode() {
        mConfig.isFromHome = true;// 从首页进入编辑器
        Router.getInstance().build("gallery").exec(this, KEY_SHORT_CUT_TO_GALLERY);
        mEventName = "home_edit_click";
        if (mEventName != null) {
            OnEvent_2_15.onEventMainAct(AppConfig.getInstance().appContext, "home_edit_click");
        }
    }

    /**
     * With start true, this builds the hint animator if none exists (a 0 to 30 px vertical bounce,
     * 400 ms each way, repeating forever) and starts it. With false, it cancels the animator and
     * drops it; the cancel listener hides the arrow, so the next start builds a fresh one and
     * shows the arrow again.
     */
    private void startDragHelpAnimator(boolean start) {
        if(start) {
            if(mDragHelpAnimator == null){
                mIvDragAlter.setVisibility(View.VISIBLE);
                mDragHelpAnimator = ObjectAnimator.ofFloat(mIvDragAlter, "translationY", 0, 30);
                mDragHelpAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        mIvDragAlter.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                mDragHelpAnimator.setDuration(400);
                mDragHelpAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mDragHelpAnimator.setRepeatMode(ValueAnimator.REVERSE);
            }
            mDragHelpAnimator.start();
        } else if(mDragHelpAnimator != null) {
            mDragHelpAnimator.cancel();
            mDragHelpAnimator = null;
        }
    }

    /**
     * Pauses the launch ad, marks the screen paused so that posted button refreshes are skipped,
     * stops the hint, and pauses the video only while its view is visible.
     */
    @Override
    protected void onPause() {
        if(mBaseMainPageFlashAdController != null){
            mBaseMainPageFlashAdController.onPause();
        }
        isPause = true;
        startDragHelpAnimator(false);
        if(mJs_ProView!=null && mJs_ProView.getVisibility()==View.VISIBLE) {
            mProHelpPlayer.onPause();
        }
        super.onPause();
    }

    /**
     * True during the 2000 ms after a first back press; a second press in that window goes on
     * toward exiting.
     */
    private boolean mIsExit = false;
    /**
     * Set in onPause and cleared in onResume; getHomeBtnData's posted runnable checks it.
     */
    private boolean isPause = false;

    ObjectAnimator mDragHelpAnimator = null;
    /**
     * Set once the pro prompt has been shown, so it appears at most once per instance.
     */
    private boolean mIsProDialogShow = false;

    /**
     * Each back press does exactly one of these: close the open launch ad, close the visible pro
     * view, start the double-press window, show the pro prompt, or run the exit checks.
     */
    @Override
    public void onBackPressed() {
        // 启动广告未关闭时先关闭广告
        if (mBaseMainPageFlashAdController != null && !mBaseMainPageFlashAdController.isLaunchClose()) {
            mBaseMainPageFlashAdController.hideLaunch();
        } else {
            if(mJs_ProView!=null && mJs_ProView.getVisibility()==View.VISIBLE) {
                uninitProHelpPlayer();
            } else {
                // On the first press, this shows the "again" toast and schedules the flag reset.
                if (!mIsExit) {
                    mIsExit = true;
                    ToastUtil.showShortToast(MainActivity.this, R.string.home_exit_again);
                    mHandler.sendEmptyMessageDelayed(SP_SET_EXIT_FLAG, 2000);
                } else {
                    // On the 20th launch, the first double press shows the pro prompt instead of
                    // exiting.
                    if(mJs_ProView != null && !mIsProDialogShow) {
                            //Show JS_Pro Dialog
                            showJS_ProDialog();
                    } else {

                        //点击退出页面，判断内购页面
                        boolean isShowDialog = mBillingPresenter != null && mBillingPresenter.onBackPressed();
                        // Finishes only if the billing presenter did not just show its page, and
                        // one of these holds: the presenter already showed before, the pro prompt
                        // was shown, or the like-app dialog was not shown now. The OR
                        // short-circuits, so estimateLikeAppLogic runs only when the first two are
                        // false. For example, on the 8th launch with mIsShowed already true, back
                        // exits without the like-app check.
                        if(!isShowDialog && ((mBillingPresenter != null && mBillingPresenter.mIsShowed)
                                || (mJs_ProView != null && mJs_ProView != null && mIsProDialogShow)
                                || !estimateLikeAppLogic())){
                            super.onBackPressed();
                        }
                    }
                }
            }
        }
    }

    /**
     * The query callback saves the sync time whether or not it succeeded. On success it stores the
     * inventory and sets the VIP-ads flag if 1000d is purchased, or else if any of vip_month,
     * vip_month_3 or vip_month_12 is. A VIP result clears the page ads.
     */
    private void syncSubscribeInfo() {
        String publicKey = SubscribeManager.getInstance().getBase64EncodedPublicKey(this);
        mInAppBillingManager = new InAppBillingManager(getApplicationContext(), publicKey , new InAppBillingManager.OnAppBillingListener() {
            @Override
            public void onInitFinished(boolean result) {

            }

            @Override
            public void onQueryInventoryFinished(boolean result, Inventory inv) {
                SubscribeManager.getInstance().saveSyncTime(MainActivity.this);
                if (result) {
                    SubscribeManager.getInstance().sync(inv);
                    SelfieUtil.saveInventory(getApplicationContext(), inv);

                    boolean isHasSub1000 = false;
                    Purchase purchase = inv.getPurchase("1000d");
                    if (purchase != null && purchase.hasPurchased()) {
                        isHasSub1000 = true;
                    }
                    if (!isHasSub1000) {
                        Purchase one_m_sub = inv.getPurchase("vip_month");
                        Purchase fouthpurchase = inv.getPurchase("vip_month_3");
                        Purchase purchasevip = inv.getPurchase("vip_month_12");
                        if((one_m_sub != null && one_m_sub.hasPurchased())
                                || (fouthpurchase != null && fouthpurchase.hasPurchased())
                                || (purchasevip != null && purchasevip.hasPurchased())){
                            mConfig.setVipAds(true);
                        } else {
                            mConfig.setVipAds(false);
                        }
                    } else {
                        mConfig.setVipAds(true);
                    }
                    // The callback may not run on the main thread, which is why clearAdView checks
                    // the thread.
                    if (mConfig.isVipAds()) {
                        clearAdView();
                    }
                }
            }

            @Override
            public void onPurchaseFinished(boolean result, Purchase purchase) {

            }

            @Override
            public void onConsumeAsyncFinished(boolean result, Purchase purchase) {

            }
        });
    }

    // 付费成功，广播通知清空广告
    private BroadcastReceiver mBroadcastReceiverPayForAdSuccess = new BroadcastReceiver() {
        // Receives the pay-success action registered in onCreate; onDestroy unregisters it.
        @Override
        public void onReceive(Context context, Intent intent) {
            clearAdView();
        }
    };

    /**
     * Uses Glide's main-thread check to clear ads directly, or posts the clear to the UI thread
     * otherwise.
     */
    private void clearAdView(){
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            if (mMainPageAds != null) {
                mMainPageAds.clearAdView();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMainPageAds != null) {
                        mMainPageAds.clearAdView();
                    }
                }
            });
        }
    }

    /**
     * Returns true only when it shows the like-app dialog now. It requires a non-shortcut launch,
     * no earlier showing in this instance, a device locale country other than ID, and a country
     * code outside the configured set.
     */
    private boolean estimateLikeAppLogic() {
        boolean result = false;
        CommonConfig instance = CommonConfig.getInstance(getApplicationContext());
        HashSet<String> countryCodeSet = instance.getCountryCodeSet();
        String countryCode = instance.getCountryCode();
        Log.d("countrygc", countryCodeSet.contains(countryCode) + "");
        if (!mIsFromShortCutEmpty && !mIslikedialogshown && !Locale.getDefault().getCountry().equalsIgnoreCase("ID") && !countryCodeSet.contains(countryCode)) {
            Log.d("countrygc", countryCodeSet.contains(countryCode) + "ttttttt");

            SharedPreferences sharedPreferences = getSharedPreferences("likeapp20151130", MODE_PRIVATE);
            // Clears all stored counts when isFirstLoadAfterUpdateLikeApp reports a first load for
            // this key.
            if (mConfig.isFirstLoadAfterUpdateLikeApp("likeapp20151130")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();
            }
            // The launch count and ratecount default to 1. shareCount adds this session's shares
            // to the stored value.
            int launchCountIn7days = sharedPreferences.getInt("launchCountIn7days", 1);
            int shareCount = sharedPreferences.getInt("shareCount", 0) + CommonUtil.getShareCount();
            int ratecount = sharedPreferences.getInt("ratecount", 1);
            // ratecount doubles each time the dialog shows (1, 2, 4), so at most two showings pass
            // this check. The first needs at least 12 launches or 4 shares, and the second at
            // least 24 or 8, counted from the reset after the first.
            if (ratecount <= 2) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Stores the combined share count only when this session shared something.
                if (CommonUtil.getShareCount() != 0) {
                    editor.putInt("shareCount", shareCount);
                    editor.apply();
                }
                Log.d("countrygc", "estimate count=" + launchCountIn7days + ", shareCount=" + shareCount);
                boolean launchCondition = launchCountIn7days >= ratecount * 12 || shareCount >= ratecount * 4;
                // A met threshold still needs a network, and it is skipped once likeappOk is
                // stored true.
                if (launchCondition && CommonUtil.isNetworkAvailable(MainActivity.this)) {
                    if (sharedPreferences.getBoolean("likeappOk", false) || mIslikedialogshown) {
                    } else {
                        Util.setTodayJumpStateTrue(sharedPreferences);

                        SelfieUtil.showLikeAppDialog(MainActivity.this, false);

                        mIslikedialogshown = true;
                        // After showing, this doubles ratecount and zeroes both counters, so the
                        // next threshold starts from scratch.
                        editor.putInt("ratecount", ratecount * 2);
                        editor.putInt("shareCount", 0);
                        editor.putInt("launchCountIn7days", 0);
                        editor.apply();
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * The permission explanation appears on Android M and newer only when both permission flags
     * are set. The load tag is cleared first, so it shows once until something sets the tag again.
     * Any exception from building the dialog is swallowed.
     */
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.selfie.MainActivity");
        super.onResume();
        if(PermissionUtil.isOpenTotalPermission(this) &&
                CommonConfig.getInstance(this).loadTotalPermission()&&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            CommonConfig.getInstance(this).setLoadPermissionTag(false);
            // 权限申请
            try {
                showPermissionDialog();
            } catch (Exception e) {
            }
        }


        OnEvent_2_19.onEvent(getApplicationContext(), "home_display");

        // Returning from the camera: dragViewAction(0) restores the layout and restarts the hint,
        // and clearing mIsAnimatorRunning accepts touches again.
        isPause = false;
        dragViewAction(0);
        mIsAnimatorRunning = false;

        // Rebuilds the buttons, which also covers data that arrived while paused.
        doHomeOtherBtnView();

        updatePersonalCenterIcon(mIvPersonCenter);

        // Resumes the video only if its view is still visible.
        if(mJs_ProView!=null && mJs_ProView.getVisibility()==View.VISIBLE) {
            mProHelpPlayer.onResume();
        }
    }

    /**
     * Page ads start here unless a launch ad is still open; in that case message 3 in
     * handleMessage starts them after it closes.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.selfie.MainActivity");
        super.onStart();

        if (mBaseMainPageFlashAdController == null || mBaseMainPageFlashAdController.isLaunchClose()) {
            mMainPageAds.onStart(this);
        }


    }

    /**
     * Stops page ads and the launch ad before super.onStop().
     */
    @Override
    protected void onStop() {
        if (mMainPageAds != null) {
            mMainPageAds.onStop(this);
        }
        if (mBaseMainPageFlashAdController != null) {
            mBaseMainPageFlashAdController.onStop();
        }
        super.onStop();
    }

    /**
     * Applies the background image and button data only when the list is non-empty; the new-icon
     * badges are updated either way.
     */
    private void doHomeOtherBtnView() {
        LogUtil.startLogTime("doHomeOtherBtnView");
        if (mHomeBtnInfos != null && mHomeBtnInfos.size() > 0) {
            setHomeBitmapFromNet();
            mButtonPage.setHomeBtnData(mHomeBtnInfos);
        }
        mButtonPage.updateNewIcon();
        LogUtil.stopLogTime("doHomeOtherBtnView");
    }

    /**
     * The first entry with status "991" decides has992, which is true when its type is "1". Each
     * "992" entry then resets the background to the default and loads its thumbnail. The load is
     * skipped when has992 is set and the destination is the contest home class name, or when
     * has992 is clear and the destination starts with "router@".
     */
    private void setHomeBitmapFromNet() {
        boolean has992 = false;
        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
            HomeButtonInfo btnInfo = mHomeBtnInfos.get(i);
            if (btnInfo.mHomeStatus.equals("991")) {
                has992 = "1".equals(btnInfo.mType);
                break;
            }
        }
        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
            HomeButtonInfo btnInfo = mHomeBtnInfos.get(i);
            switch (btnInfo.mHomeStatus) {
                case "992":
                    mMainBgImage.setImageResource(R.drawable.ic_mainact_mainbg);
                    if(has992){
                        if (!TextUtils.isEmpty(btnInfo.mDestUrl) && btnInfo.mDestUrl.equals("com.melnetor.beautycontest.HomePageActivity")){
                        }else{
                            ThumbCacher.getInstance().getBitmap(this, btnInfo.mThumbUrl,
                                    getThumbCacheListener(mMainBgImage,R.drawable.ic_mainact_mainbg, btnInfo.mDestUrl));
                        }
                    }else{
                        if (!TextUtils.isEmpty(btnInfo.mDestUrl) && btnInfo.mDestUrl.startsWith("router@")){
                        }else{
                            ThumbCacher.getInstance().getBitmap(this, btnInfo.mThumbUrl,
                                    getThumbCacheListener(mMainBgImage,R.drawable.ic_mainact_mainbg, btnInfo.mDestUrl));
                        }
                    }
                    break;
                default:
                    break;

            }
        }

        //新相机按钮 从firebase取
        String onLocalCameraUrl = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_camera_btn_thumb");
        // The camera button image comes from the remote config key ss_camera_btn_thumb. It loads
        // only when the key is set and mHasDownloadedAllBmp is still true, with the default image
        // shown until it arrives.
        if (!TextUtils.isEmpty(onLocalCameraUrl) && mHasDownloadedAllBmp){
            mCameraImage.setImageResource(R.drawable.ic_mainact_camera_normal);
            Log.e("HomeThumb","camera****" + onLocalCameraUrl);
            ThumbCacher.getInstance().getBitmap(this,onLocalCameraUrl,
                    getThumbCacheListener(mCameraImage,R.drawable.ic_mainact_camera_normal,null));
        }
    }
    /**
     * The returned listener shows the loaded bitmap, or the placeholder when the bitmap is null.
     * When the placeholder is the default background, it also logs the show event and makes the
     * background both draggable and tappable.
     */
    private ThumbCacher.OnLoadResThumbListener getThumbCacheListener(final ImageView imageView, final int placeholderid, final String linkUrl){
        return new ThumbCacher.OnLoadResThumbListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onLoadResThumb(Bitmap bmp) {
                if (bmp != null) {
                    imageView.setImageBitmap(bmp);
                    if (placeholderid == R.drawable.ic_mainact_mainbg){
                        OnEvent_2_61.onEventWithArgs(MainActivity.this,"home_bk_activity_ex_show","link",linkUrl);
                        String destUrl = null;
                        for (int i = 0; i < mHomeBtnInfos.size(); i++) {
                            HomeButtonInfo btnInfo = mHomeBtnInfos.get(i);
                            // Keeps the destination of the last "992" entry in the list.
                            destUrl = btnInfo.mHomeStatus.equals("992") ? btnInfo.mDestUrl : destUrl;
                        }
                        final String finalDestUrl = destUrl;
                        mMainBgImage.setOnTouchListener(new View.OnTouchListener() {

                            // Per-listener gesture state; a lastTouchRawY of 0 means no earlier
                            // point in this gesture.
                            float lastTouchRawY = 0;
                            long downTime = 0;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                //Drag
                                //this events use for dragging actions on camera image.
                                if (lastTouchRawY != 0) {
                                    mDragOffset += lastTouchRawY - event.getRawY();
                                    if (mDragOffset > 0) {
                                        mDragOffset = 0;
                                    }
                                    if (Math.abs(mDragOffset) > mConfig.screenHeight) {
                                        mDragOffset = -mConfig.screenHeight;
                                    }
                                    startDragHelpAnimator(false);
                                    dragViewAction(mDragOffset);
                                }

                                lastTouchRawY = event.getRawY();
                                if(event.getAction() == MotionEvent.ACTION_DOWN){
                                    downTime = System.currentTimeMillis();
                                }
                                if ((event.getAction() == MotionEvent.ACTION_UP)) {
                                    // A tap is a release within 300 ms with the offset under 10
                                    // px; it runs the background action for the stored
                                    // destination.
                                    if (System.currentTimeMillis() - downTime < 300 && Math.abs(mDragOffset) < 10) {
                                        mClicked = true;
                                        MainpageBackgroundAction.setAction(MainActivity.this,mMainBgImage,finalDestUrl);
                                    }

                                    // Every release settles the drag and clears the last point for
                                    // the next gesture.
                                    dragAnimator();
                                    lastTouchRawY = 0;
                                }

                                return true;
                            }
                        });
                    }
                } else {
                    imageView.setImageResource(placeholderid);
                }
            }
        };

    }



    /**
     * Non-cancelable explanation dialog; confirming requests the permissions and then dismisses
     * it. Exceptions go up to onResume's catch.
     */
    private void showPermissionDialog() throws Exception{

        Resources r = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this, R.style.Theme_dialog,
                r.getString(R.string.request_permission_show_title),
                r.getString(R.string.request_permission_show_tips),
                r.getString(R.string.request_permission_show_btn_ok), null,
                null, null);
        dialog.setCancelable(false);
        TextView comfirm = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        comfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtil.requestTotalPermission(MainActivity.this);
                dialog.dismiss();
            }
        });

    }

    /**
     * Only sees touches that child views did not consume. While the pull-to-camera animation runs,
     * input is ignored; otherwise ACTION_UP settles the drag.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsAnimatorRunning) {
            mGestureDetector.onTouchEvent(event);
            if (event.getAction() == MotionEvent.ACTION_UP) {
                dragAnimator();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The logo grows with the offset until it reaches mViewW, after which it is centered in the
     * opened gap. With mViewW 120, an offset of -60 gives 60 x 60 and no margin, while -300 gives
     * 120 x 120 and a top margin of (300 - 120) / 2 = 90. A negative scrollTo moves the content
     * down.
     */
    private void dragViewAction(int offset) {
        mDragOffset = offset;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mIvCameraLogo.getLayoutParams();
        float tIvCameraWH = Math.abs(offset) / mViewW;
        if (tIvCameraWH > 1) {
            tIvCameraWH = 1;
        }
        int topMargin = 0;
        if (tIvCameraWH == 1) {
            topMargin = (int) ((Math.abs(offset) - mViewW) / 2);
        }
        layoutParams.width = (int) (mViewW * tIvCameraWH);
        layoutParams.height = (int) (tIvCameraWH * mViewW);
        layoutParams.topMargin = topMargin;
        mIvCameraLogo.setLayoutParams(layoutParams);
        mLlLayout.scrollTo(0, offset);
        // Back at rest, so the bounce hint starts again.
        if (mDragOffset == 0) {
            startDragHelpAnimator(true);
        }
    }

    /**
     * An offset of exactly the screen height opens the camera at once. Beyond a third of the
     * height, it animates to full height and opens the camera at the end; otherwise it springs
     * back to 0. With a height of 1920, -700 (2100 > 1920) opens the camera and -600 (1800)
     * springs back. Both animations take 200 ms and move the layout through dragViewAction on each
     * frame.
     */
    private void dragAnimator() {
        if (!mIsAnimatorRunning) {
            int height = mConfig.screenHeight;
            if (Math.abs(mDragOffset) == height) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                intent.putExtra("from_home_to_camera", true);
                startActivityWithoutAnim(intent);
            } else {
                ValueAnimator animator;
                if (Math.abs(mDragOffset * 3) > height) {
                    animator = ObjectAnimator.ofInt(new int[]{mDragOffset, -height});
                    animator.setInterpolator(new AccelerateInterpolator());
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            mIsAnimatorRunning = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                            intent.putExtra("from_home_to_camera", true);
                            startActivityWithoutAnim(intent);
                            // Only the offset is reset here; onResume's dragViewAction(0) restores
                            // the layout when the user comes back.
                            mDragOffset = 0;
                            mEventName = "home_pulldown_click";
                            OnEvent_2_16.onEventMainAct(AppConfig.getInstance().appContext, mEventName);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }


                    });
                } else {
                    animator = ObjectAnimator.ofInt(new int[]{mDragOffset, 0});
                    animator.setInterpolator(new AccelerateDecelerateInterpolator());
                }
                if (animator != null) {
                    animator.setDuration(200);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int offset = (int) animation.getAnimatedValue();
                            dragViewAction(offset);
                        }
                    });
                    animator.start();
                }
            }
        }
    }

    /**
     * The billing manager handles results first. Then a shortcut gallery result may finish the
     * screen, and share, shop, login and toback results route to the matching flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mInAppBillingManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // A gallery opened from the shortcut that returns OK with no data finishes home, so the
        // shortcut flow leaves no home screen behind.
        if(resultCode == RESULT_OK && KEY_SHORT_CUT_TO_GALLERY == requestCode && data ==null){
            finish();
        }
        // Share return types reopen the camera in collage, filter-shop or plain mode. Request
        // codes 4 and 71 are checked only when none of those types match.
        if (data != null) {
            int type = data.getIntExtra("shareActivityReturnType", 0);
            if (type == ShareActivity.RETURN_TYPE_OPEN_COLLAGE) {
                Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
                Intent bigphotoIntent = new Intent(MainActivity.this, CameraActivity.class);
                bigphotoIntent.putExtra("shareActivityReturnType", ShareActivity.RETURN_TYPE_OPEN_COLLAGE);
                bigphotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(bigphotoIntent, OPEN_CAMERACOLLAGE);
            } else if (type == ShareActivity.RETURN_TYPE_NEW_FILTER_SHOP) {
                Log.v(TAG, "RETURN_TYPE_NEW_FILTER_SHOP");
                Intent bigphotoIntent = new Intent(MainActivity.this, CameraActivity.class);
                bigphotoIntent.putExtra("shopNewFilterEn", true);
                bigphotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(bigphotoIntent, OPEN_CAMERAFILTER);
            } else if (type == ShareActivity.RETURN_TYPE_CAMERA) {
                mConfig.isMainActivtyAlive = true;
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, CameraActivity.class);
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("from_home_to_camera", true);
                startActivityWithoutAnim(intent);
            } else if (requestCode == 4) {
                if (resultCode == RESULT_OK) {
                    Intent bigphotoIntent = new Intent(MainActivity.this, CameraActivity.class);
                    bigphotoIntent.putExtra("shopNewFilterEn", true);
                    bigphotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(bigphotoIntent, OPEN_CAMERAFILTER);
                }
            } else if (requestCode == 71 && resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
                Intent intent = new Intent();
                intent.setComponent(data.getComponent());
                intent.putExtras(data);

                int category_id = data.getIntExtra("packageCategoryId", -1);
                int code = 0;
                switch (category_id) {
                    case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                        code = OPEN_CAMERAFILTER;
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                        code = Constant.REQUESTCODE_GALLERY;
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                        code = Constant.REQUESTCODE_COLLAGE;
                        break;
                    case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                        code = Constant.REQUESTCODE_MKAEUP;
                        break;
                    default:
                        break;

                }
                try {
                    startActivityForResult(intent, code);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // After a successful login, this retries the personal center tap.
        if (requestCode == LoginActivity.OPEN_LOGINPAGE) {
            if (resultCode == RESULT_OK) {
                clickPersonCenter();
            }
        }

        // Acts only when toback names this class. The target comes from mConfig.getType().
        if (data !=null && data.hasExtra("toback") && getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            int type = mConfig.getType();
            //需要进入图集（相机）
            if (type == ShareActivity.TO_CAMERA) {
                Intent intent = new Intent(MainActivity.this, CameraActivity.class);
                intent.putExtra("from_home_to_camera", true);
                startActivityWithoutAnim(intent);
            } else if (type == ShareActivity.TO_GALLERACTIVITY) {
                mConfig.isFromHome = true;// 从首页进入编辑器
                Router.getInstance().build("gallery").putExtra("fromShare",true).exec(this, OPEN_GALLER);
            } else if (type == ShareActivity.TO_COLLAGEACTIVITY) {
                Intent intent = new Intent(MainActivity.this, GalleryCollageActivity.class);
                startActivityForResult(intent, OPEN_COLLAGE);
            } else if (type == ShareActivity.TO_EVENTACTIVITY) {
                //需要对部分机型解决setResult导致的界面状态丢失问题
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // When the always-finish-activities developer option is on, the event action
                    // runs only if the share-to-event flag is set, and that flag is then reset.
                    // Otherwise the method returns here, skipping the from_type reset and the
                    // final super call.
                    boolean isOpen = Settings.Global.getInt(getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1;
                    if (isOpen) {
                        boolean fromShare = CommonConfig.getInstance(getApplicationContext()).getShareToEvent();
                        if (!fromShare) {
                            return;
                        } else {
                            //重置状态
                            CommonConfig.getInstance(getApplicationContext()).setShareToEvent(false);
                        }
                    }
                }
                mButtonPage.doEventAction();


            } else if (type == ShareActivity.TO_MAKEUP) {
                if (mButtonPage != null) {
                    mButtonPage.doMakeUpBtnClick();
                }
            } else if (type == ShareActivity.TO_BEAUTYCONTEST_POST) {
                String path = mConfig.getPath();
                if (!TextUtils.isEmpty(path)) {
                    Router.getInstance().build("bcthomepage").setData(Uri.fromFile(new File(path))).exec(this, OPEN_BEAUTYCONTEST);
                }
            }else if (type == ShareActivity.TO_EDITORACTIVITY){
                Intent bigphotoIntent = new Intent(MainActivity.this, EditorActivity.class);
                String path = mConfig.getPath();
                if (path != null) {
                    bigphotoIntent.setData(Uri.fromFile(new File(path)));
                }
                startActivityForResult(bigphotoIntent, OPEN_EDITOR);
            }
            // Stores TO_EMPTY_TYPE under from_type once routing is done.
            mConfig.setPreferenceValue("from_type", ShareActivity.TO_EMPTY_TYPE);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Prefetches every non-empty thumbnail URL into the cache on the handler thread; null entries
     * are skipped.
     */
    @Override
    public void updateHomeBtnData(final List<HomeButtonInfo> infos) {
        if (infos != null) {
            // ui线程预加载图片
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < infos.size(); i++) {
                        HomeButtonInfo bi = infos.get(i);
                        if (bi != null && bi.mThumbUrl != null && !TextUtils.isEmpty(bi.mThumbUrl)) {
                            if (bi.mHomeStatus.equalsIgnoreCase("992")) {
                                ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), bi.mThumbUrl);
                            } else {
                                ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), bi.mThumbUrl);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void getContestBtnData(List<ContestButtonInfo> list) {}

    /**
     * Prefetches contest button thumbnails the same way as updateHomeBtnData.
     */
    @Override
    public void updateContestBtnData(final List<ContestButtonInfo> infos) {
        if (infos != null) {
            // ui线程预加载图片
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < infos.size(); i++) {
                        ContestButtonInfo bi = infos.get(i);
                        if (bi != null && bi.mThumbUrl != null && !TextUtils.isEmpty(bi.mThumbUrl)) {
                            if (bi.mHomeStatus.equalsIgnoreCase("992")) {
                                ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), bi.mThumbUrl);
                            } else {
                                ThumbCacher.getInstance().downloadBmp2Cache(getApplicationContext(), bi.mThumbUrl);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * A null list keeps the previous data. mHasDownloadedAllBmp only moves from true to false, so
     * a single incomplete download turns off the remote camera image for this instance. The
     * rebuild is posted and skipped while paused; onResume rebuilds anyway.
     */
    @Override
    public void getHomeBtnData(List<HomeButtonInfo> infos, boolean hasDownloadedAllBmp) {
        Log.e("HomeBtnData", "isPause " + isPause + ", hasDownloadedAllBmp=" + hasDownloadedAllBmp);
        if (infos != null) {
            mHomeBtnInfos = infos;
        }
        if (mHasDownloadedAllBmp)
            mHasDownloadedAllBmp = hasDownloadedAllBmp;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isPause) {
                    doHomeOtherBtnView();
                }
            }
        });

    }

    /**
     * Returns the cache state sampled before it also asks the cache to load the bitmap, with a
     * listener that ignores the result.
     */
    @Override
    public boolean hasDownloadedBmp(String url) {
        boolean result = ThumbCacher.getInstance().hasDownloadedBmp(getApplicationContext(), url);
        ThumbCacher.getInstance().getBitmap(getApplicationContext(), url, new ThumbCacher.OnLoadResThumbListener() {

            @Override
            public void onLoadResThumb(Bitmap bmp) {

            }
        });
        Log.e("HomeThumb", url + "********" + result);
        return result;
    }

    /**
     * A config file may be cleared when the stored preference value for its id is 0.
     */
    @Override
    public boolean canClearConfigFile(String id) {
        int value = mConfig.getPreference(id);
        return value == 0;
    }

    private FileDownloadThread fileDownloadThread;

    /**
     * Each call starts a new named download thread and keeps only the latest in the field.
     */
    public void webFileDownload() {

        fileDownloadThread = new FileDownloadThread(getApplicationContext());
        fileDownloadThread.setName("FileDownloadThread");
        fileDownloadThread.start();

    }

    /**
     *
     * checkUpdate:检查更新 <br/>
     *
     */
    public void checkUpdate() {
        // Shows the update dialog only when update info exists and the server allows it for this
        // version.
        final CheckUpdateServer server = new CheckUpdateServer(getApplicationContext());
        final CheckUpdateInfo info = server.getCheckUpdateInfo();
        if (info != null) {
            if(server.canShowCheckUpdateThisVersion(info)){
                // Starts as cancel, so dismissing the dialog any way other than the install button
                // reports cancel.
                final Map<String, String> clickData = new HashMap<String, String>();
                clickData.put("click_button", "cancel");
                mDlgCheckUpdate = SelfieUtil.showCheckUpdateDialog(this,
                        info,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Opens this app's own store page; without a store app, it
                                    // shows a toast instead.
                                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(MainActivity.this, R.string.text_not_installed_market_app,
                                            Toast.LENGTH_SHORT).show();
                                }

                                clickData.put("click_button", "install");
                                mDlgCheckUpdate.dismiss();
                            }
                        },new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clickData.put("click_button", "cancel");
                                mDlgCheckUpdate.dismiss();
                            }
                        });
                // Any dismissal disables the dialog for this version and logs which button was
                // used, so it appears once per version.
                mDlgCheckUpdate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        server.setDisableCheckUpdateThisVersion(info);

                        OnEvent_2_19.onEventWithArgs(getApplicationContext(), "checkupdate_dialog", clickData);
                    }
                });

                // 弹框坑位图片
                String urlTop = info.getImgUrl();
                // The optional top image loads through Glide, centre-cropped, with a placeholder.
                if (!TextUtils.isEmpty(urlTop)) {
                    ImageView iv = mDlgCheckUpdate.findViewById(R.id.iv_checkupdate_top);
                    Glide.with(getApplicationContext())
                            .load(urlTop)
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.ic_checkupdate_top)
                                    .centerCrop().dontAnimate())
                            .into(iv);
                }

                mDlgCheckUpdate.show();

                // Logs the show event after the dialog is visible.
                Map<String, String> showData = new HashMap<String, String>();
                showData.put("show", "yes");
                OnEvent_2_19.onEventWithArgs(getApplicationContext(), "checkupdate_dialog", showData);
            }
        }
    }

    /**
     * mBoolAlreadyInitSdk on the shared config makes the ad SDK start once, even when the activity
     * is recreated.
     */
    private void initAdSdk() {
        if (!mConfig.mBoolAlreadyInitSdk) {
            mConfig.initAdSdk(getApplicationContext(), false);
            mConfig.mBoolAlreadyInitSdk = true;
        }
    }

    /**
     * Ads may load only for users without the VIP-ads flag.
     */
    @Override
    public boolean canLoadAd() {
        return !mConfig.isVipAds();
    }

    @Override
    public boolean canShowAd() {
        return false;
    }

    /**
     * Only MAINACT_TOP_2ND can load, and only once per user navigation, because the mClicked flag
     * is consumed here. For example, a camera tap sets it, the next call returns true, and the
     * call after that returns false.
     */
    @Override
    public boolean canLoadAd(int adFlag) {
        boolean loadAdFlag = false;
        if (adFlag == AdPosition.MAINACT_TOP_2ND) {
            loadAdFlag = mClicked;
            mClicked = false;
        }
        return loadAdFlag;
    }
}
