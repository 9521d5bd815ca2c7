/*
 * Drives the photo pre-editor screen. It builds the top and bottom button bars and routes every
 * button to one click listener that saves, shares, goes back, or toggles the beautify and filter
 * panels. It also applies the filter and beautify level handed in by the constructor, which maps
 * them to indexes before initPreEditorViewControl builds the views. Saves go through
 * PreEditorActivity.savePicture with a callback, and the isSaving flag makes the listener ignore
 * clicks while it is set. Watermark placement waits for FilterView's image-layout callback, which
 * records the image and layout rectangles that refreshWatermarkImageLayout then uses. lowDpiUi
 * restyles the bars depending on where the image rectangle falls on screen.
 */
package com.melnetor.selfie.editor;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.onevent.OnEvent_2_21;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.CameraConfig;
import com.melnetor.selfie.camera.RotateImageView;
import com.melnetor.selfie.viewmode.CaptureBaseViewMode;
import com.melnetor.share.ShareActivity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.cydelor.watermark.WatermarkRecyclerAdapter;
import com.cydelor.watermark.WatermarkUtil;

public class PreEditorViewNewMode extends CaptureBaseViewMode
{
	
	private ImageView mShareBtn;
	private ImageView mSaveBtn;
	private boolean isStartFromOtherApp = false;
	private ImageView mBackBtn;
	private RelativeLayout mBottomBtnLayout;
	private boolean isSaving = false;
	/**
	 * Replaced by the constructor's aspect; lowDpiUi compares it exactly against 0.75f to pick the
	 * white close button when the image touches the top edge.
	 */
	private float mAspect = 0.75f;
    /**
     * Both rectangles stay null until FilterView reports its image layout, so
     * refreshWatermarkImageLayout must not run before that callback.
     */
    private Rect imgRect;
    private Rect layoutRect;
    /**
     * True only when the first-watermark-tips preference is set and the editor was not opened from
     * the camera; it makes the watermark appear on the activity's tip overlay instead of
     * mWatermarkView.
     */
    private boolean mIsShowWaterTip = false;
    private Watermark watermark;
    private int position;
    private int isDailyOn;
    private ImageView mDailyStar;
	/**
	 * Lock object used only to read isSaving at the top of the click listener.
	 */
	private Object mSyncSaveObject = new Object();
	/**
	 * One listener serves every button and dispatches on view id. The beautify and filter branches
	 * return early and log their own events; the other branches fall through to the StatApi report
	 * at the end.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Any click while a save is pending returns here, so a second tap cannot start another
			// save or navigation.
			synchronized(mSyncSaveObject){
				if ( isSaving ) 
					return;
			}
			Log.d("PreEditor", "onClick"); 			
			String stat = null;
            switch (v.getId()){
				case R.id.share_image: 
					// When started from another app, sharing becomes save-and-finish and the
					// result goes to onSaveFinished; otherwise the share popup saves first and
					// then opens ShareActivity.
					if(isStartFromOtherApp){
						isSaving = true;
						((PreEditorActivity)mActivity).savePicture(new PreEditorActivity.saveDoneCallback(){
							@Override
							public void saveDone(String path, Uri uri) {
								// A save counts as failed only when both path and uri are null;
								// either value alone is treated as success.
								if ( path == null && uri == null )
									onSaveFinished(false);
								else
									onSaveFinished(true);
							}});
					}else{
						mDoneBtn.setImageResource(R.drawable.share_pressed);
						ShowSharePopup();
						stat = "preview_click_share";
					}
					break;
					
				// Saves, shows the toast whatever the result, and clears isSaving in the callback.
				case R.id.takePic:
					mShareBtn.setImageResource(R.drawable.done_pressed_top);
					isSaving = true;
					((PreEditorActivity)mActivity).savePicture(new PreEditorActivity.saveDoneCallback(){
						@Override
						public void saveDone(String path, Uri uri) {
							((PreEditorActivity)mActivity).showSaveToast();
							isSaving = false;
						}});
					stat = "preview_click_save";
					break;

				case R.id.iv_save_img:
					// The save starts only when ClickUtil.isSave allows it, but the stat key is
					// set either way.
					if (ClickUtil.isSave())
					{
						
						((PreEditorActivity)mActivity).savePicture(new PreEditorActivity.saveDoneCallback(){
							@Override
							public void saveDone(String path, Uri uri) {
								if ( path == null && uri == null )
									onSaveFinished(false);
								else
									onSaveFinished(true);
							}});
					}
					stat = "preview_click_save";
					mAppConfig.getWaterMarkIndex();
					
					break;
				// The bottom camera button acts as "done": it saves for the calling app, or else
				// hides the panels and goes through the same save-then-share flow as the share
				// button.
				case R.id.iv_pre_editor_bottom_camery:
					//点击完成
					if (ClickUtil.isClickable())
					{
						if (isStartFromOtherApp){
							isSaving = true;
							((PreEditorActivity)mActivity).savePicture(new PreEditorActivity.saveDoneCallback(){
								@Override
								public void saveDone(String path, Uri uri) {
									if ( path == null && uri == null )
										onSaveFinished(false);
									else
										onSaveFinished(true);
								}});
						}else{
							hideMenus();
							mDoneBtn.setImageResource(R.drawable.share_pressed);
							ShowSharePopup();
							OnEvent_2_21.onEventWithoutArgs(mActivity,"preedit_saveShare_click");
						}
					}
					break;
				case R.id.back_image:
					mBackBtn.setImageResource(R.drawable.close_pressed);
					// An IllegalStateException from onBackPressed is caught and printed, so a back
					// tap cannot crash the screen.
					try{
						mActivity.onBackPressed();
					}catch(IllegalStateException exception){
						exception.printStackTrace();
					}
					stat = "preview_click_back";
					break;
					
				case R.id.ctpercent: //点击美颜箭头
            		// Panel 0 hides the area above the bottom bar and panel 1 shows the beautify
            		// levels. On opening, the hint text includes the current level number and the
            		// button image is refreshed from mBeautifyLevelRes.
            		if ( mAboveBottomView.getVisibility() == View.VISIBLE )
        			{
        				showAboveBottomView(0);
        			}
        			else
        			{
        				showProgressText(
        					mActivity.getResources().getString(R.string.makeup_level_hint) + mBeautifyLevel, 20);
        				showAboveBottomView(1);
        				
        				mBeautifyLevelBtn.setImageResource(mBeautifyLevelRes[mBeautifyLevel]);
        				mBeautifyLevelBtn.setSelected(true);
            		}
            		OnEvent_2_18.onEventId(mAppConfig.appContext, "preedit_click_beautify");
					return;
				case R.id.ctfilter: //点击滤镜箭头
            		// Panel 2 is the filter list. The first time it opens while the "new" tag is
            		// visible, the tag is hidden, the feature is marked used and the list scrolls
            		// to its last position.
            		if ( mFilterListLayout.getVisibility() == View.VISIBLE )
        			{
        				showAboveBottomView(0);
        				mFilterBtn.setSelected(false);
        			}
        			else
        			{
        				showAboveBottomView(2);
        				mFilterBtn.setSelected(true);
        				
        				View newTagView = mRootView.findViewById(R.id.tag_new_btn_filter);
        				if ( newTagView.getVisibility() == View.VISIBLE )
        				{
        					newTagView.setVisibility(View.GONE);
	        				mAppConfig.useFeature("filter_new");
	        				filterListScrollToLastPosition();
        				}
            		}
					
					OnEvent_2_18.onEventId(mAppConfig.appContext, "preedit_click_filter");
					return;
                }
            
            	// Only save, share and back set stat; the done button logs through OnEvent_2_21
            	// instead.
            	if ( stat != null )
            	{
            		StatApi.onEvent(mAppConfig.appContext, stat);
            	}
			}
			};
	
	private boolean isFromCameraToPre = false;
	private CameraConfig mCameraConfig;
	public PreEditorViewNewMode(PreEditorActivity activity, FilterView filterView, String filter, float level,
			boolean isStartFromOtherApp, boolean isFromCamera, float aspect)
	{
		super(activity, filterView, 2);
		isFromCameraToPre = isFromCamera;
		mAspect = aspect;
		mIsShowWaterTip = mAppConfig.getPreferenceBooleanValue("sp_key_first_watermark_tips") && !isFromCamera;
		mCameraConfig = CameraConfig.getInstance(activity.getApplicationContext());
		
		// Picks the first adapter filter whose path equals the given one. If none matches,
		// mFilterIndex and the camera's last filter index keep their earlier values.
		for (int i=0; i<mFilterRecyclerAdapter.getFilterCount(); ++i)
		{
			if (mFilterRecyclerAdapter.getFilter(i).getPath().equals(filter))
			{
				mAppConfig.mFilterIndex = i;
				mCameraConfig.setLastFilterIndex(i);
                break;
			}
		}
		
		// The level is truncated in quarter steps, e.g. 0.5 gives 2 and 0.6 gives 2.4 truncated to
		// 2. The result indexes the level resource and image arrays, so it must stay inside their
		// range.
		mBeautifyLevel = (int)(level / 0.25f);
		this.isStartFromOtherApp = isStartFromOtherApp;
		// Runs last because it reads isStartFromOtherApp, mBeautifyLevel and the filter index set
		// above.
		initPreEditorViewControl();
	 	    
	}

	/**
	 * Builds the top bar and, unless started from another app, replaces the bottom bar contents.
	 * It then marks the current beautify level, applies the last filter, sets up the watermark and
	 * hides the bottom menu.
	 */
	private void initPreEditorViewControl()
	{
		
		
		//初始化TOP btn
		View.inflate(mActivity, R.layout.view_mode_normal_top, mTopContainer);
        // Elevation exists only from Lollipop, so older devices keep a flat top bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
        	mTopBar.setElevation(DensityUtil.dip2px(mActivity,4f));
        }
		
		mShareBtn = (ImageView)mTopContainer.findViewById(R.id.share_image);
		mShareBtn.setOnClickListener(listener);
		mSaveBtn = (ImageView)mTopContainer.findViewById(R.id.iv_save_img);
		mSaveBtn.setOnClickListener(listener);
		// A calling app only gets back and done; share and save stay invisible but keep their
		// space in the layout.
		if(isStartFromOtherApp){
			mShareBtn.setVisibility(View.INVISIBLE);
			mSaveBtn.setVisibility(View.INVISIBLE);
		}
		
		mBackBtn = (ImageView)mTopContainer.findViewById(R.id.back_image);
		mBackBtn.setOnClickListener(listener);
		
		if (!isStartFromOtherApp)
		    mDoneBtn.setVisibility(View.GONE);
		else
		    mDoneBtn.setImageResource(R.drawable.pre_editor_done_selector);
		mDoneBtn.setOnClickListener(listener);
		

		
		// The bottom bar is emptied and re-inflated, so the beautify and filter buttons are
		// re-bound to the new views. When started from another app, the base class's buttons are
		// used unchanged.
		if (!isStartFromOtherApp) {
			mBottomBtnLayout = (RelativeLayout)mRootView.findViewById(R.id.bottom_btn_rl);
			mBottomBtnLayout.removeAllViews();
			View.inflate(mActivity, R.layout.view_mode_pre_editor_bottom_btn, mBottomBtnLayout);
			
			mBeautifyLevelBtn = (RotateImageView) mBottomBtnLayout.findViewById(R.id.ctpercent);
			mBeautifyLevelBtn.setOnClickListener(listener);
			
			mFilterBtn = (RotateImageView) mBottomBtnLayout.findViewById(R.id.ctfilter);
			mBottomBtnLayout.findViewById(R.id.ctfilter).setOnClickListener(listener);
			mBottomBtnLayout.findViewById(R.id.iv_pre_editor_bottom_camery).setOnClickListener(listener);
			
			if (mIsBottomTabWhite){
				mBottomBtnLayout.setBackgroundColor(Color.WHITE);
			}
			
		}

		// Every level image is reset to its normal resource before the current one is highlighted,
		// so exactly one level shows as selected.
		mBeautifyLevelBtn.setImageResource(mBeautifyLevelRes[mBeautifyLevel]);
		mBeautifyLevelBtn.setSelected(false);
		for (int i = 0; i < mLevelNormalRes.length; i++) {
			mLevelImages[i].setImageResource(mLevelNormalRes[i]);
		}
		mLevelImages[mBeautifyLevel].setImageResource(mLevelSelectedRes[mBeautifyLevel]);
		
		BlingEffect.SAVE_MASK = true;
		// Called while isFirst is still true, so applying the initial filter does not flash its
		// name.
		setFilter(mCameraConfig.getLastFilterIndex(), 1);
		setupWatermark();
		setBottomMenuVisible(false);
		
		if (isStartFromOtherApp) {
			setupStartFromOtherApp();
		}
	}

	@Override
	public void resume(){
		super.resume();
		// Releases the ClickUtil lock whenever the screen resumes.
		ClickUtil.setLock(false);
	}
	
	@Override
	public void destroy() {
		super.destroy();
	}

	@Override
	public void hideMenus()
	{
		showAboveBottomView(0);
			
	}
	
	/**
	 * The picture is saved first, and ShareActivity receives the result's uri and path. Request
	 * code 0 is used for the result. A failed save is reported instead.
	 */
	private void ShowSharePopup()
	{
		((PreEditorActivity)mActivity).savePicture(new PreEditorActivity.saveDoneCallback(){
			@Override
			public void saveDone(String strPath, Uri uri) {
				if ( strPath == null && uri == null ) {
					onSaveFinished(false);
					return;
				}
				Intent shareintent = new Intent(mActivity, ShareActivity.class);
				shareintent.setData(uri);
				shareintent.putExtra("shareImagePath", strPath);
                if(((PreEditorActivity)mActivity).mFromActivity == 2)
                    shareintent.putExtra("shareActivityCallFromGallery", 2);//2 means call from gallery

                mActivity.startActivityForResult(shareintent, 0);
                mDoneBtn.setImageResource(R.drawable.share_normal);
            }
			});
	}

	protected void setupWatermark()
	{
		// Mirrors the list for right-to-left locales where the API supports it.
		mWatermarkList = (WatermarkListView) mRootView.findViewById(R.id.watermark_list);
		// setLayoutDirection exists from API 17.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ) {
			mWatermarkList.setLayoutDirection(CommonUtil.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
		}

		Watermark watermark = ((PreEditorActivity)mActivity).getWaterMark();
		
		// Layout, close and selection listeners are installed only when the activity supplies a
		// watermark.
		if (watermark != null) {
			mFilterView.setOnImageLayoutDoneListener(new FilterView.OnImageLayoutDoneListener() {
				@Override
				public void onImageLayoutDone(RectF rect) {
					int waterMarkIndex = mAppConfig.getWaterMarkIndex();
					
					// Index 0 means no watermark, so alpha 0 hides the view; any other index shows
					// it fully opaque at 255.
					if (waterMarkIndex == 0) {
						mWatermarkView.setAlpha(0);
					} else {
						mWatermarkView.setAlpha(255);
					}
					
					int watermarkImageId = WatermarkFactory.createWatermarkList().get(mAppConfig.getWaterMarkIndex()).mImageResId;
					if(mIsShowWaterTip)
					{
						((PreEditorActivity)mActivity).mWatermarkImage.setAlpha(waterMarkIndex == 0 ? 0 : 255);
						((PreEditorActivity)mActivity).mWatermarkImage.setImageResource(watermarkImageId);
					}
					
					// When coming from the camera, mWatermarkView keeps its current image and only
					// its layout is refreshed.
					if(!isFromCameraToPre){
						mWatermarkView.setImageResource(watermarkImageId);
					}
					
					ObjectAnimator.ofFloat(((PreEditorActivity)mActivity).mWatermarkImage, "Alpha", 0.0F, 1.0F).setDuration(500);
					ObjectAnimator.ofFloat(((PreEditorActivity)mActivity).mWatermarkImage, "Alpha", 0.0F, 1.0F, 0.0F, 1.0F).setDuration(1500);
					
					// Float edges are truncated to ints, e.g. left 12.7 becomes 12. layoutRect
					// spans the image horizontally but the whole FilterView vertically.
					imgRect = new Rect((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
					layoutRect = new Rect((int)rect.left, mFilterView.getTop(), (int)rect.right, mFilterView.getBottom());
					// After a pause the activity's flag is cleared instead of relaying out, so the
					// next layout callback does the refresh.
					if(!((PreEditorActivity)mActivity).mIsPaused)
						refreshWatermarkImageLayout(((PreEditorActivity)mActivity).getWaterMark());
					else
						((PreEditorActivity)mActivity).mIsPaused = false;
					
					isWatermarkLoaded = true;
				}
			});

			mWatermarkList.setCurrentIndex(mAppConfig.getWaterMarkIndex());
			mWatermarkList.setDownClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mWatermarkList.setVisibility(View.GONE);
					mWatermarkList.startAnimation(mWatermarkHideAnim);
					showAboveBottomView(0);
				}});
			// Selecting position 0 hides the tip overlay image. The new watermark is laid out at
			// once, and its index in the factory list, found by indexOf, is stored and passed to
			// FilterView; an exception from either call is caught and ignored.
			mWatermarkList.setOnWaterSelectedListener(new WatermarkRecyclerAdapter.OnWatermarkSelectedListener() {
				@Override
				public void onWatermarkSelected (Watermark newWatermark, int pos){
					position = pos;
					//判断pos直接隐藏水印，pos=0的时候，隐藏；不等于0的时候，显示
					if(pos == 0){
						((PreEditorActivity)mActivity).mWatermarkImage.setAlpha(0);
					}else{
						((PreEditorActivity)mActivity).mWatermarkImage.setAlpha(255);
					}
					int imgID = newWatermark.mImageResId;
					((PreEditorActivity)mActivity).mWatermarkImage.setImageResource(imgID);
					refreshWatermarkImageLayout(newWatermark);

					try {
						mAppConfig.setWaterMarkIndex(WatermarkFactory.createWatermarkList().indexOf(newWatermark));
						mFilterView.changeWatermark(WatermarkFactory.createWatermarkList().indexOf(newWatermark));
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Asks WatermarkUtil for the watermark rectangle within the current image and layout
	 * rectangles and copies its position and size into mWatermarkView's margins. With the tip
	 * enabled, mWatermarkView is hidden and the same box goes to the activity's overlay image and
	 * tip instead.
	 */
	private void refreshWatermarkImageLayout(Watermark watermark) {
		Rect newRect = WatermarkUtil.getFilterWatermarkPosition(mActivity.getResources(), watermark, imgRect, layoutRect);
		
		((RelativeLayout.LayoutParams)mWatermarkView.getLayoutParams()).leftMargin = newRect.left; 
		((RelativeLayout.LayoutParams)mWatermarkView.getLayoutParams()).topMargin = newRect.top; 
		((RelativeLayout.LayoutParams)mWatermarkView.getLayoutParams()).width = newRect.width(); 
		((RelativeLayout.LayoutParams)mWatermarkView.getLayoutParams()).height = newRect.height(); 
		// The tip's bottom margin is the screen height minus the watermark top, so the tip sits
		// just above the watermark, e.g. 1920 − 1500 gives a 420 px margin. Tapping the dimmed
		// background dismisses it.
		if(mIsShowWaterTip)
		{
			mWatermarkView.setVisibility(View.GONE);
			
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mWatermarkImage.getLayoutParams()).leftMargin = newRect.left; 
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mWatermarkImage.getLayoutParams()).topMargin = newRect.top; 
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mWatermarkImage.getLayoutParams()).width = newRect.width(); 
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mWatermarkImage.getLayoutParams()).height = newRect.height(); 
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mRlWatermarkTip.getLayoutParams()).leftMargin =  newRect.left; 
			((RelativeLayout.LayoutParams)((PreEditorActivity)mActivity).mRlWatermarkTip.getLayoutParams()).bottomMargin = mAppConfig.screenHeight - newRect.top ; 			
			
			((PreEditorActivity)mActivity).mWatermarkImage.setVisibility(View.VISIBLE);
			((PreEditorActivity)mActivity).mRlWatermarkTip.setVisibility(View.VISIBLE);
			((PreEditorActivity)mActivity).mBgWaterMark.setVisibility(View.VISIBLE);
			
			((PreEditorActivity)mActivity).mBgWaterMark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideWatermarkTip();
				}
			});
		}
		
	}
	/**
	 * Applies the filter at index through the activity, resets strength to 0.7 for every filter,
	 * moves the adapter selection and shows the filter name on every call but the first. It
	 * returns the stored index.
	 */
	@Override
	public int setFilter( int index, int type ) {
		Filter filter = mFilterRecyclerAdapter.getFilter(index);
		mAppConfig.mFilterIndex = index;
		((PreEditorActivity)mActivity).setFilter(filter);
		mFilterView.setStrength(0.7f);

		mFilterRecyclerAdapter.setCurrentFilter(index);

		if(!isFirst){    
			showProgressText(mFilterRecyclerAdapter.getFilter(index).getName(),30);
		}else{    
			isFirst = false;
		}
		refreshFilterPreview();
		return mAppConfig.mFilterIndex;
	}
	private boolean isFirst = true;
	private boolean isWatermarkLoaded = false;
	private boolean mIsBottomTabWhite = false;
	/**
	 * Posts the restyling to the UI thread because the caller may be on another thread. An image
	 * with its top more than 46dp down or its bottom above the screen height counts as
	 * letterboxed; otherwise it fills the screen and gets transparent panels, white HD icons and
	 * taller bars.
	 */
	public void lowDpiUi(final RectF rect) {
		mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Boolean isDpi2_3 = rect.top > DensityUtil.dip2px(mActivity,46)
						|| rect.bottom < mAppConfig.mScreenH;
				if(!isDpi2_3) {
					CameraConfig.getInstance(mActivity).setFilterItemTextColor(false);
					mFilterRecyclerAdapter.notifyDataSetChanged();
					mWatermarkList.getLayoutParams().height = UIUtils.dp2px(mActivity, 130);
					if(mBottomBtnLayout!=null)
						mBottomBtnLayout.getLayoutParams().height = UIUtils.dp2px(mActivity, 190);
					mFilterListLayout.getLayoutParams().height = UIUtils.dp2px(mActivity, 105);
					mAboveBottomView.getLayoutParams().height = UIUtils.dp2px(mActivity, 95);
					mBackBtn.setImageResource(R.drawable.close_btn_white_selector);
					mFilterBtn.setImageResource(R.drawable.camera_filter_btn_hd_selector);
					mBeautifyLevelRes = mBeautifyLevelResHd;
					mBeautifyLevelBtn.setImageResource(mBeautifyLevelRes[mBeautifyLevel]);
					mAboveBottomView.setBackgroundColor(Color.TRANSPARENT);
					mFilterListLayout.setBackgroundColor(Color.TRANSPARENT);
				} else {
					CameraConfig.getInstance(mActivity).setFilterItemTextColor(true);
					mFilterRecyclerAdapter.notifyDataSetChanged();
					// A letterboxed image with space above it gets a white top bar. If the image
					// is not wider than tall, the bar height becomes that space, e.g. a top of 240
					// px gives a 240 px bar.
					if(rect.top > 0) {
						mTopBar.setBackgroundColor(Color.WHITE);
						if(rect.width()<=rect.height()) {
							mTopBar.getLayoutParams().height = (int) rect.top;
						}
					} else {
						if(mAspect == 0.75f) {
							mBackBtn.setImageResource(R.drawable.close_btn_white_selector);
						}
					}
					// Remembered for initPreEditorViewControl, which paints a newly built bottom
					// bar white when this is set.
					mIsBottomTabWhite = rect.bottom > 0;
					if(rect.bottom > 0) {
						if(mBottomBtnLayout!=null){
							mBottomBtnLayout.setBackgroundColor(Color.WHITE);
						}
					}
				}
			}
		});
	}
	
}
