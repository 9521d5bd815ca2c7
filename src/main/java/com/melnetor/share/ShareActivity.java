/*
 * Shows the share page for a just-saved image and decides where the user goes next, reporting that
 * choice to the caller through the activity result. onCreate reads the image path and URI from the
 * intent and passes them, with mReturnHandler, to the ShareOverlayView. initControl then sets up
 * the two bottom buttons from intent extras and remote config, and ads load only for non-VIP
 * users. Exits go through finishWithResult, which stores a from_type preference and returns a
 * "toback" class name, or through mReturnHandler, which returns a KEY_RETURN_TYPE code; both set
 * RESULT_OK and finish.
 */
package com.melnetor.share;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.ads.IAdCondition;
import com.melnetor.ads.NativeAdsFactory;
import com.melnetor.ads.setting.ShareAds;
import com.melnetor.onevent.OnEvent_2_17;
import com.melnetor.onevent.OnEvent_2_20_B;
import com.melnetor.onevent.OnEvent_2_21;
import com.melnetor.onevent.OnEvent_2_36;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.onevent.OnEvent_2_62;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.SweetSelfieProActivity;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.Util;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.fresbo.thumb.ThumbCacher;
import com.cydelor.service.homebutton.FirebaseRemoteConfigUtil;
import com.cydelor.share.ui.widget.ShareOverlayView;

import java.net.URLDecoder;

@Activity(path = "share")
public class ShareActivity extends BaseActivity implements View.OnClickListener, IAdCondition {

	public final static String KEY_CALL_ACTIVITY = "shareActivityCallFrom";

	/**
	 * Callers put these values under their own keys, e.g. a gallery caller puts
	 * FROM_GALLERY_ACTIVITY under KEY_GALLERY_ACTIVITY, and each check below compares one key
	 * against one value with FROM_CAMERA_ACTIVITY as the default.
	 */
	public final static int FROM_EDITOR_ACTIVITY = 0;
	public final static int FROM_CAMERA_ACTIVITY = 1;
	public final static int FROM_GALLERY_ACTIVITY = 2;
	public final static int FROM_COLLAGE_ACTIVITY = 3;
	public final static int FROM_BROWSE_ACTIVITY = 4;
	public final static int FROM_BROWSEIMAGE_ACTIVITY = 5;

	public final static String KEY_CAMERA_ACTIVITY = "cameratoshare";
	public static final String KEY_GALLERY_ACTIVITY = "shareActivityCallFromGallery";
	public static final String KEY_BROWSE_ACTIVITY = "shareActivityCallFromBrowse";
	public static final String KEY_BROWSEIMAGE_ACTIVITY = "shareActivityCallFromBrowseimage";
	public static final String KEY_COLLAGE_ACTIVITY = "shareActivityCallFromCollage";

	public final static String KEY_RETURN_TYPE = "shareActivityReturnType";
	public final static String KEY_JUMP_TO_STICKER = "shareActivityJumpToSticker";

	/**
	 * These codes are sent back under KEY_RETURN_TYPE by mReturnHandler; message 9 is handled
	 * there separately as the scroll hint, not as a return.
	 */
	public final static int RETURN_TYPE_NONE = 0; // no need to return anything
	public final static int RETURN_TYPE_HOME = 1;
	public final static int RETURN_TYPE_CAMERA = 2;
	public final static int RETURN_TYPE_OPEN_STICKER = 3;
	public final static int RETURN_TYPE_OPEN_COLLAGE = 4; // COLLAGE  
	public final static int RETURN_TYPE_NEW_FILTER_SHOP = 5; //new filter
	public final static int RETURN_TYPE_COLLAGE = 6;
	public final static int RETURN_TYPE_FIRST = 8;

	public static final int REQUEST_CODE = 233;
	public static final int REQUEST_GALLER = 11;
	private String mPath;
	private Uri mUri;
	private int mFromActivity;
	private LinearLayout mBtnsGoLayoutRoot;
	private LinearLayout mBtnsGoLeftLayout = null;
	private LinearLayout mBtnsGoRightLayout = null;

	private ImageView mIvGoRight = null, cameraImage, backImage;
	private TextView mTvGoLeft = null;
	private TextView mTvGoRight = null;

	/**
	 * goto another page
	 */
	public final static int TO_EMPTY_TYPE = -1;//add for send value is null
	/**
	 * Request code whose result onActivityResult may pass up to this activity's own caller.
	 */
	public final static int START_EDITORACTIVITY = 23;//add for start editor multi-widow

	/**
	 * TO_* codes are written to the "from_type" preference by finishWithResult so the main screen
	 * can tell which page to reopen.
	 */
	public final static int TO_EDITORACTIVITY = 12;//add for editor activity
	public final static int TO_GALLERACTIVITY = 13;//add for gallery activity
	public final static int TO_COLLAGEACTIVITY = 14;//add for collage activity
	public final static int TO_MAIN = 15;//add for main activity
	public final static int TO_EVENTACTIVITY = 16;//add for event activity
	public final static int TO_MAKEUP = 17;//add for makeup
	public final static int TO_BEAUTYCONTEST_POST = 18;//add for BeautyContest post
	public final static int TO_CAMERA = 19;//add for camera activity
	/**
	 * end goto
	 */

	private int alwaysFinish = 0;//系统开关-不保留活动
	/**
	 * Set to false only for the browse-image caller; then onStart runs the first-time scroll hint
	 * and the overlay's save animation is turned off.
	 */
	boolean animEnabled = true;  //侧边动画
	private String mFromActivityUmengEvent = "from_camera";
	/**
	 * Read from the "share_from_activity" extra; the value 6 switches the left button to the
	 * makeup target.
	 */
	private int mKeyFrom = 1;
	public static final int SHARE_ITEM_COUNT = 0;
	CallbackManager callbackManager;
	ShareOverlayView overlayView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.share.ShareActivity");
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		setContentView(R.layout.activity_share);

        mUri = getIntent().getData();
        mPath = getIntent().getStringExtra(KEY_SHARE_IMAGE_PATH);
        // Keeps the shared image path in preferences under "path".
        mConfig.setPreferenceValue("path", mPath);

		// Read from the collage key, so only a collage caller yields a value other than
		// FROM_CAMERA_ACTIVITY here.
		mFromActivity = getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, FROM_CAMERA_ACTIVITY);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mBroadcastReceiverPayForAdSuccess, new IntentFilter("com.melnetor.selfie.pay.for.ad.success"));
		// Must run before initSharePageAds, which uses overlayView assigned inside initControl.
		initControl();

		initSharePageAds();

	}

	/**
	 * Load Ad for ShareActivity
	 */
	private void  initSharePageAds(){
		// VIP users get neither the native ad nor the interstitial preload.
		if( !AppConfig.getInstance().isVipAds()) {
			ShareAds.loadAd(this, overlayView.getAdRootView(), new NativeAdsFactory.AdsListener() {

				@Override
				public void render() {
					// The ad container stays hidden until an ad renders; the divider is then
					// hidden so it does not sit under the ad.
					overlayView.getAdRootView().setVisibility(View.VISIBLE);
					findViewById(R.id.view_divider).setVisibility(View.INVISIBLE);
				}

				@Override
				public void onClicked() {

				}
			});
            // 预加载插页广告
			ShareAds.getInstance(this).loadInterstitialAd(this);
		}
	}


	public final static String KEY_SHARE_IMAGE_PATH = "shareImagePath";

	private void initControl() {
		backImage = (ImageView)findViewById(R.id.share_back_image);
		cameraImage = (ImageView)findViewById(R.id.share_camera_image);
		overlayView = (ShareOverlayView) findViewById(R.id.share_overlay_view);
		overlayView.setFromActivity(mFromActivity);
		overlayView.setReturnHandler(mReturnHandler);
		overlayView.setShareInfo(mPath, mUri);
		mBtnsGoLayoutRoot = (LinearLayout) overlayView.findViewById(R.id.button_layout);
		View subButton = findViewById(R.id.rl_subscribe);
		subButton.setOnClickListener(this);
		// Hides the subscribe button when canLoadAd is false, i.e. for VIP users.
		if (!canLoadAd()){
			subButton.setVisibility(View.GONE);
		}

		// new add for save activity.
		View.inflate(ShareActivity.this, R.layout.have_two_button, mBtnsGoLayoutRoot);
		mBtnsGoLeftLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_left);
		mBtnsGoRightLayout = (LinearLayout) mBtnsGoLayoutRoot.findViewById(R.id.ll_right);
		mIvGoRight = (ImageView) mBtnsGoLayoutRoot.findViewById(R.id.iv_right);
		mTvGoLeft = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_left);
		mTvGoRight = (TextView) mBtnsGoLayoutRoot.findViewById(R.id.tv_right);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			backImage.setBackgroundResource(com.melnetor.filter.R.drawable.ripple_round_preeditor_bg);
			cameraImage.setBackgroundResource(com.melnetor.filter.R.drawable.ripple_round_preeditor_bg);
		}

		mKeyFrom = getIntent().getIntExtra("share_from_activity", FROM_CAMERA_ACTIVITY);
		// -1 marks that no caller matched, so the left label keeps the layout's default text.
		int resId = -1;
		// add for goto another.
		if (getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_GALLERY_ACTIVITY) { //  from gallery
			mBtnsGoRightLayout.setVisibility(View.INVISIBLE);
			resId = com.melnetor.common.R.string.from_share_toto_galler;
			mFromActivityUmengEvent = "from_gallery";

		}
		if(getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_BROWSEIMAGE_ACTIVITY){ //  form browse image
			mBtnsGoRightLayout.setVisibility(View.INVISIBLE);
			resId = com.melnetor.common.R.string.from_share_to_galler;
			animEnabled = false;
			mFromActivityUmengEvent = "from_browse";
		}
		if (getIntent().getIntExtra(KEY_COLLAGE_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_COLLAGE_ACTIVITY) { //  from collage activity

			resId = com.melnetor.common.R.string.from_share_toto_collage;
			mFromActivityUmengEvent = "from_gallerycollage";
		}

		if (mKeyFrom == 6){
			resId = com.melnetor.common.R.string.makeup_name;
		}

		if (resId != -1) {
			mTvGoLeft.setText(resId);
		}

		mBtnsGoLeftLayout.setOnClickListener(this);
		mBtnsGoRightLayout.setOnClickListener(this);

		cameraImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
		overlayView.saveAnim(animEnabled);
		// An empty or missing link leaves the right button with whatever visibility the caller
		// checks set.
		recommednLink = FirebaseRemoteConfigUtil.getInstance().getConfig(SS_SHARE_RECOMMEND_BTN_LINK);
		boolean isLink = !TextUtils.isEmpty(recommednLink);
		if(isLink){
			if(recommednLink.contains("market://details?id=")){
				int startIndex = recommednLink.indexOf("id=");
				int endIndex = recommednLink.indexOf("&");
				if(endIndex>0){
					mRecommendPackageName =recommednLink.substring(startIndex+3,endIndex);
				}else{
					mRecommendPackageName =recommednLink.substring(startIndex+3,recommednLink.length());
				}
				// A match with PACKAGENAME_JS gets a built-in animated icon and logs the show
				// event at once.
				if(mRecommendPackageName!=null&&mRecommendPackageName.equals(PACKAGENAME_JS)){
					mTvGoRight.setText(com.melnetor.common.R.string.mainact_str_recommend_justshot);
					mIvGoRight.setImageResource(com.melnetor.common.R.drawable.anim_sharepage_recommendjs);
					AnimationDrawable d = (AnimationDrawable) mIvGoRight.getDrawable();
					if(d!=null){
						d.start();
					}
					OnEvent_2_61.onEventWithoutArgs(
							getApplicationContext()
							,"share_introduce_probtn_show");
				}
			}
			// A non-empty link makes the right button visible even when a gallery or browse caller
			// hid it above.
			mBtnsGoRightLayout.setVisibility(View.VISIBLE);
			String thumbUrl = FirebaseRemoteConfigUtil.getInstance().getConfig("ss_share_recommend_btn_thumb");
			String btnName = FirebaseRemoteConfigUtil.getInstance().getConfig(SS_SHARE_RECOMMEND_BTN_NAME);
			// A remote button name overrides any label set above, including the PACKAGENAME_JS
			// one.
			if(!TextUtils.isEmpty(btnName)){
				mTvGoRight.setText(btnName);
			}
			// Other packages get a remote thumbnail; the show event is logged only when a non-null
			// bitmap arrives.
			if(mRecommendPackageName ==null ||!mRecommendPackageName.equals(PACKAGENAME_JS)){
				if(!TextUtils.isEmpty(thumbUrl)){  //  推荐Market加icon
					ThumbCacher.getInstance().getBitmap(this, thumbUrl, new ThumbCacher.OnLoadResThumbListener() {

						@Override
						public void onLoadResThumb(Bitmap bitmap) {
							if(bitmap!=null){
								mIvGoRight.clearAnimation();
								mIvGoRight.setImageBitmap(bitmap);
								OnEvent_2_61.onEventWithoutArgs(
										getApplicationContext()
										,"share_introduce_probtn_show");
							}
						}
					});
				}
			}
		}
	}
	private final static String PACKAGENAME_JS = "com.cydelor.justshot";
	private final static String SS_SHARE_RECOMMEND_BTN_LINK = "ss_share_recommend_btn_link";//add for ss_share_recommend_btn_link
	private final static String SS_SHARE_RECOMMEND_BTN_NAME = "ss_share_recommend_btn_name";//add for ss_share_recommend_btn_name
	private String recommednLink = null;//add for recommend user other app
	private static final String URL_SHRAE_RECOMMENDJSPATH = "market://details?id=com.cydelor.justshot&referrer=utm_source%3Dintrosaveicon";
	private String mRecommendPackageName = null;
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_left:
				// Stays empty for the makeup branch, which logs its own event, so the shared event
				// below is skipped there.
				String event = "";
				// add for goto GalleryActivity or continue to collage.
				if(getIntent().getIntExtra(KEY_GALLERY_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_GALLERY_ACTIVITY) {
					// come from gallery
					finishWithResult(TO_GALLERACTIVITY,"com.melnetor.selfie.MainActivity");
					OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_edit_click");
					event = "togalleryedit";
				} else if (mFromActivity == FROM_COLLAGE_ACTIVITY){
					// come from collage
					finishWithResult(TO_COLLAGEACTIVITY,"com.melnetor.selfie.MainActivity");
					OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_continue_collage_click");
					event = "tocollage";

				} else if (getIntent().getIntExtra(KEY_BROWSEIMAGE_ACTIVITY, FROM_CAMERA_ACTIVITY) == FROM_BROWSEIMAGE_ACTIVITY) {
					// come from gallery Image Editor
					OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_edit_click");
					finishWithResult(TO_EDITORACTIVITY,"com.melnetor.selfie.MainActivity");
					event = "toeditor";
				} else if (mKeyFrom == 6) {
					OnEvent_2_36.onEventWithArgs(getApplicationContext(), "share_photobooth_click", "share_channel", mFromActivityUmengEvent);
					finishWithResult(TO_MAKEUP, "com.melnetor.selfie.MainActivity");
				} else {
					// come from others
					OnEvent_2_21.onEventWithoutArgs(getApplicationContext(), "sharePage_selfie_click");
					finishWithResult(TO_CAMERA,"com.melnetor.selfie.MainActivity");
					event = "tocamera";
				}
				if (!TextUtils.isEmpty(event)) {
					OnEvent_2_62.onEventWithArgs(getApplicationContext(), "sharepage_nextitem_click", "continue", event);
				}

				break;
			case R.id.ll_right:	
                recommendJustShotShortNameJs(this);
				break;
            case R.id.share_back_image:
				if (mFromActivity == FROM_COLLAGE_ACTIVITY) {
					OnEvent_2_17.onEvent(getApplicationContext(), "collage_sharepage_back_click");
				}
				// selfie:close
				OnEvent_2_61.onEventWithoutArgs(getApplicationContext(), "sharepage_backbtn_click");

                // Closes without setResult, so no TO_* code or toback value is sent back.
                finish();
                break;
            case R.id.share_camera_image:
				// goto mainactivity
				finishWithResult(TO_MAIN,"com.melnetor.selfie.MainActivity");
                break;

            case R.id.rl_subscribe:

				Router.getInstance().build("subsribeact")
						.putExtra("from", "share")
						.exec(this);
				OnEvent_2_62.onEventWithoutArgs(getApplicationContext(), "sharepage_subscribe_click");
                break;
			 default:
	                break ;
        }

	}
	public final static int NEW_FUNC_REQUEST_CODE = 0x1343;

	/**
	 * With a PACKAGENAME_JS link it launches that app if installed and launchable and returns;
	 * otherwise it opens SweetSelfieProActivity with the fixed store link. Any other non-empty
	 * link goes to jumpAppStore. The "Market" click event below is logged on every path except the
	 * early return.
	 */
	private void recommendJustShotShortNameJs(@NonNull android.app.Activity activity){
		if(mRecommendPackageName!=null&&mRecommendPackageName.equals(PACKAGENAME_JS)){
			if(Util.isAppInstalled(activity, PACKAGENAME_JS)) {
				Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PACKAGENAME_JS);
				if(intent!=null) {
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is needed to start another app's launcher activity;
                    // RESET_TASK_IF_NEEDED brings its task to its start state.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity.startActivity(intent);
					OnEvent_2_61.onEventWithArgs(
							this
							, "share_introduce_probtn_click"
							, "open"
							, "SweetSelfiePro");
					return;
				}
			}
			Intent intent = new Intent();
			intent.setClass(this, SweetSelfieProActivity.class);
			intent.putExtra("uri", URL_SHRAE_RECOMMENDJSPATH);
			intent.putExtra("from", "sharepage");
			startActivity(intent);
		}else{
			if(!TextUtils.isEmpty(recommednLink)){
				jumpAppStore();
			}
		}
		OnEvent_2_61.onEventWithArgs(
				this
				,"share_introduce_probtn_click"
				,"open"
				,"Market");
	}
	private void jumpAppStore(){
		// The configured link is percent-decoded first, e.g. "%3D" becomes "=", before being
		// parsed; a device with no handler only logs the ActivityNotFoundException.
		Uri uri = Uri.parse(URLDecoder.decode(recommednLink));
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(it);
		} catch (ActivityNotFoundException e) {
		   e.printStackTrace();
		}
	}

	/**
	 * 从分享页面保存后可以回退到编辑页面，需要反馈给控制器（主页面活动）
	 */
	protected void finishWithResult(int from,String to) {
		// TO_EMPTY_TYPE skips the write, so any earlier from_type value stays in place.
		if(from != TO_EMPTY_TYPE ){
			mConfig.setPreferenceValue("from_type",from);
		}
		Intent intent = new Intent();
		// "toback" carries a fully qualified class name that the caller compares with its own.
		intent.putExtra("toback",to);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onStart() {
		AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.share.ShareActivity");
		super.onStart();
		// Only the browse-image caller reaches this, since only it clears animEnabled.
		if(!animEnabled){
			shareItemsAnimatorFirstTimeIn();
		}
	}

	/**
	 * Only for the first start.
	 */
	private void shareItemsAnimatorFirstTimeIn(){
		// The flag is set after the first call, so the scroll hint runs once for as long as these
		// preferences are kept.
		SharedPreferences sp = getSharedPreferences("share_scroll", MODE_PRIVATE);
		if( sp.getInt("isScroll",0) == 0){
			handleCollageListViewPosition();
		}
		sp.edit().putInt("isScroll", 1).apply();
	}

	private void handleCollageListViewPosition(){
        // Scrolls the share list to its end after 800 ms and back to the start at 1500 ms, showing
        // the user the list can scroll.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.mRecyclerViewShareItems.smoothScrollToPosition(overlayView.shareRecyclerItemAdater.getItemCount());
            }
        }, 800);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.mRecyclerViewShareItems.smoothScrollToPosition(0);
            }
        }, 1500);
	}

	@Override
	protected void onResume() {
		AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.share.ShareActivity");
		super.onResume();

		// Settings.Global exists from API 17; NoClassDefFoundError is caught in case the class is
		// absent at run time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
	    	try {
				alwaysFinish = Settings.Global.getInt(getContentResolver(),
						Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			}
		}
		OnEvent_2_20_B.onEventWithoutArgs(getApplicationContext(), "share_onresume");
	}

	@Override
	protected void onDestroy() {
		if (mIvGoRight != null) {
			mIvGoRight.clearAnimation();
		}
		// Balances the registerReceiver call in onCreate.
		unregisterReceiver(mBroadcastReceiverPayForAdSuccess);
		super.onDestroy();
        overlayView.onDestroy();
		ShareAds.destroy();
	}

	@Override
	protected void onActivityResult(int reqcode, int resultcode, Intent data){
		super.onActivityResult(reqcode,resultcode,data);
		switch (reqcode){
			// If the editor returns a toback naming another class, this page passes it up and
			// closes; a toback naming this class keeps the page open.
			case START_EDITORACTIVITY:
				if(data != null && data.hasExtra("toback") &&
						!getClass().getCanonicalName().equals(data.getStringExtra("toback"))){
					Intent intent = new Intent();
					intent.putExtra("toback",data.getStringExtra("toback"));
					setResult(RESULT_OK,intent);
					finish();
				}
				break;
		}
		//add for success.
		if (callbackManager.onActivityResult(reqcode, resultcode, data)) {
			Log.v("ShareActivity", "onActivityResult:"+reqcode +"@"+ resultcode +"@");
		} else {

			switch (reqcode){
				case NEW_FUNC_REQUEST_CODE:
					// A non-null result from the new-feature screen goes through mReturnHandler as
					// RETURN_TYPE_NEW_FILTER_SHOP, which finishes this page.
					if(data!=null){
						Message message = new Message();
						message.what = RETURN_TYPE_NEW_FILTER_SHOP;
						mReturnHandler.sendMessage(message);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean canLoadAd() {
		return !mConfig.isVipAds();
	}

	@Override
	public boolean canShowAd() {
		return true;
	}

    /**
     * Receives codes from the overlay view and from onActivityResult; every listed return code is
     * returned the same way, and code 9 triggers the first-time scroll hint instead.
     */
    private Handler mReturnHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Intent intent ;
			switch (msg.what) {
				case RETURN_TYPE_HOME:
				case RETURN_TYPE_NONE:
				case RETURN_TYPE_CAMERA:
				case RETURN_TYPE_COLLAGE:
				case RETURN_TYPE_OPEN_STICKER:
				case RETURN_TYPE_FIRST:
				case RETURN_TYPE_NEW_FILTER_SHOP:
				case RETURN_TYPE_OPEN_COLLAGE:
					intent = new Intent();
					intent.putExtra(KEY_RETURN_TYPE, msg.what);
					setResult(RESULT_OK, intent);
					finish();
					break;
				case 9:
					shareItemsAnimatorFirstTimeIn();
					break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	};

    /**
     * A pay-for-ad success broadcast sends the user back toward the main activity with TO_MAIN.
     */
    private BroadcastReceiver mBroadcastReceiverPayForAdSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent){
			finishWithResult(TO_MAIN, "com.melnetor.selfie.MainActivity");
		}
    };
}
