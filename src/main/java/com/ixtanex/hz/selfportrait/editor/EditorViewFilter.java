/*
 * Runs the filter step of the photo editor: a horizontal RecyclerView of filters, a live
 * FilterView preview of the engine's bitmap, a strength seek bar and a TouchControlView that
 * changes filter on swipe. A tap in the adapter reaches selectedListener, which calls setFilter
 * and then nudges the list so the rows next to the tapped one come into view. setFilter is the
 * shared path for taps, swipes and shop events: it applies the filter at strength 0.7, shows its
 * name and updates the seek bar and compare button. Confirm renders the preview into a new bitmap,
 * hands it to the engine and records it in EditorHistory. Shop events rebuild the list or select a
 * newly used filter.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.base.ResourceInfo;
import com.melnetor.faceeditor.R;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.filter.FilterView;
import com.melnetor.onevent.OnEvent_2_42;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppStampConfig;
import com.melnetor.util.CommonConfig;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.ixtanex.hz.selfportrait.editor.engine.EditorHistory;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.model.ShopResourceInfoEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class EditorViewFilter extends EditorViewBase implements View.OnClickListener,Animation.AnimationListener,SeekBar.OnSeekBarChangeListener {

    private static final String DCIM = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    private static final String TEMP_SAVE_DIRECTORY = DCIM + "/Camera/editor_filter_temp.jpg";
    private static final int HIDE_SEEK_BAR_INDEX = -100;
    private static final int NONE_FILTER_ITEM_ID = -1;
    private AppStampConfig mAppConfig;

    public FilterRecycleItemAdapter mFilterAdapter;
    public RecyclerView 		  mFilterRecycleView;
    private   RelativeLayout				  mFilterStoreView;
    private   ImageView             mIvFilterNewStoreTag;
    private RecyclerView.ViewHolder lastViewHolderForAdapterPosition;
    private RecyclerView.ViewHolder firstViewHolderForAdapterPosition;
    private ImageView   		  mLeftArrow 		= null;
    private ImageView             mRightArrow       = null;

    // Filter effect
    private FilterView							  mFilterView       = null;
    /**
     * Transparent touch layer added under the other children; its swipe callback steps through the
     * filter list.
     */
    private TouchControlView					  mTouchView  	    = null;
    private Filter                                currentFilter     = null;
    /**
     * Row position of the selected filter, counting the favourite rows ahead of the filters; a tap
     * on the same row skips re-applying the filter.
     */
    private int                                   mCurrentIndex     = 0;
    private int                                   currentSeekBarFilterIndex    = 0;
    private Animation                             mAnimShowHide     = null;

    /**
     * Created on the thread that builds the view; it runs the name-fade and list-scroll runnables.
     */
    protected Handler mHandler = new Handler();

    private Bitmap                                mOriginBmp;

    private OnDownFilterListener mOnDownFilterListener;

    private Runnable                              mScrollRunnable;
    // Filter item name displayed while user slide to filter item in filter list view
    private TextView                              mFilterItemName    = null;
    /**
     * Posted by showProgressText one second after the last filter change, so the name label goes
     * away once the user stops switching filters.
     */
    private Runnable				           hideProgressRunnable = new Runnable(){
        @Override
        public void run() {
            mFilterItemName.setVisibility(View.GONE);

            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F,0F);
            alphaAnimation.setDuration(500L);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnimation);
            animationSet.setFillEnabled(true);
            mFilterItemName.startAnimation(animationSet);

        }
    };

    /**
     * Strength to restore when the compare button is released; setFilter resets it to 0.7 and
     * onStopTrackingTouch sets it from the seek bar.
     */
    private float mCurrentPress = 0.7f;
    
    /**
     * Receives taps from FilterRecycleItemAdapter: it applies a newly chosen filter, tells the
     * outer listener, and on every tap brings the neighbouring row into view when the tapped row
     * sits at either edge of the list.
     */
    private FilterRecycleItemAdapter.OnFilterSelectedListener selectedListener = new FilterRecycleItemAdapter.OnFilterSelectedListener() {
		
		@Override
		public void onFilterSelectedListener(final int position, final Filter filter) {
			// Tapping the row that is already selected neither re-applies the filter nor resets
			// its strength.
			if (mCurrentIndex != position){
				setFilter(position, filter);
				if(mOnDownFilterListener != null)
					mOnDownFilterListener.onFilterSelect(position);
			}
			
			// Row width used for the edge maths; positions are captured now, but their views are
			// looked up again after the delay.
			final int listItemWidth = DensityUtil.dip2px(context,60);
			final int count = mFilterAdapter.getItemCount();
			final int firstPosition = getFirstVisibleItemPosition();
			final int lastPosition = getLastVisibleItemPosition();
			lastViewHolderForAdapterPosition = mFilterRecycleView.findViewHolderForAdapterPosition(lastPosition);
			firstViewHolderForAdapterPosition = mFilterRecycleView.findViewHolderForAdapterPosition(firstPosition);
			
			// On every tap, re-check the edge items shortly after and adjust the list.
				// The 50 ms delay gives the RecyclerView time to lay out the edge rows before
				// their pixel bounds are read.
				mFilterRecycleView.postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	lastViewHolderForAdapterPosition = mFilterRecycleView.findViewHolderForAdapterPosition(lastPosition);
		    			firstViewHolderForAdapterPosition = mFilterRecycleView.findViewHolderForAdapterPosition(firstPosition);
		                if(lastViewHolderForAdapterPosition != null && firstViewHolderForAdapterPosition != null ){
		                	View first = firstViewHolderForAdapterPosition.itemView;
			    			int leftFirst = first.getLeft();
			    			int rightFirst = first.getRight();
			    			View last = lastViewHolderForAdapterPosition.itemView;
			    			int leftLast = last.getLeft();
			    			Log.e("FilterScroll", "leftlast="+last.getLeft()+"rightla="+last.getRight());
			    			int  width = ((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth();
			    			int right = width - leftLast;
			    			// Left edge: a tapped first visible row scrolls left by one row width
			    			// minus its left offset, e.g. leftFirst -20 px with a 180 px row gives
			    			// 200 px, so the previous row appears; 16 dp more is added for the
			    			// list's first filter when its divider is hidden. A tapped second row
			    			// scrolls only if the first row shows 180 px or less.
			    			if(firstPosition >= 0){
			    				if(position == firstPosition){
			    					if(filter == mFilterAdapter.getmFilterList().get(0) && ((FilterRecycleItemAdapter.FilterRecycleViewHolder)firstViewHolderForAdapterPosition).filterListItem.getmDevider().getVisibility() != View.VISIBLE){
			    						int speed = listItemWidth - leftFirst +DensityUtil.dip2px(context, 16);
			    						handleFilterListViewPosition(false, speed);
			    					}else{
			    						handleFilterListViewPosition(false, listItemWidth - leftFirst);
			    					}
			    				}else if(position-1 == firstPosition){
			    					if(rightFirst <= listItemWidth){
			    						handleFilterListViewPosition(false, listItemWidth - rightFirst);
			    					}
			    				}
			    			}
			    			// Right edge: right is the space from the last visible row's left edge
			    			// to the screen edge. For a tapped last row on a 1080 px screen with
			    			// leftLast 1000, 180 px rows and 9 dp = 27 px, right is 80 and the
			    			// list scrolls 180 - 80 + 180 - 27 = 253 px; the last favourite with a
			    			// visible divider adds 16 dp.
			    			if(lastPosition < count){
			    				if(position == lastPosition ){
			    					if(mFilterAdapter.getmFavorList().size()>0&&(filter == mFilterAdapter.getmFavorList().get(mFilterAdapter.getmFavorList().size()-1) && ((FilterRecycleItemAdapter.FilterRecycleViewHolder)lastViewHolderForAdapterPosition).filterListItem.getmDevider().getVisibility() == View.VISIBLE)){
			    						int speed = listItemWidth +DensityUtil.dip2px(context, 16) - right+listItemWidth-DensityUtil.dip2px(context, 9);
			    						handleFilterListViewPosition(true, speed);
			    					}else{
			    						handleFilterListViewPosition(true, listItemWidth - right+listItemWidth-DensityUtil.dip2px(context, 9));
			    					}
			    				}else if(position+1 == lastPosition){
			    					if(right <= listItemWidth ){
			    						handleFilterListViewPosition(true, listItemWidth - right-DensityUtil.dip2px(context, 9));
			    					}
			    				}
			    			}
			    			Log.e("FilterScroll", "first="+firstPosition+"last="+lastPosition+"kuan="+((WindowManager)(context.getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getWidth()+"last="+right+"DensityUtil.dip2px(mActivity, 45"+DensityUtil.px2dip(context, 136));
		                }
		            }
		        }, 50);
		}

        @Override
        public void onDownFilterStore() {
            if(mOnDownFilterListener != null)
                mOnDownFilterListener.onDownFilterStore();
        }
    };

    /**
     * initControls needs the engine's bitmap, so the engine must already hold an image when this
     * panel is built.
     */
    public EditorViewFilter(Context context, EditEngine engine,OnDownFilterListener onDownFilterListener) {
        super(context, engine);
        mOnDownFilterListener = onDownFilterListener;
        initControls();
    }

    public EditorViewFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initControls();
    }
    
	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * mAnimShowHide is shared by both arrows and carries this listener, so both arrows are hidden
	 * when either one's show-hide animation ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		mLeftArrow.setVisibility(View.GONE);
		mRightArrow.setVisibility(View.GONE);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * The arrows jump the list straight to its first or last row rather than scrolling a page.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.editor_filter_list_left_arrow) {
			mFilterRecycleView.scrollToPosition(0);
		} else if (id == R.id.editor_filter_list_right_arrow) {
			mFilterRecycleView.scrollToPosition(mFilterRecycleView.getAdapter().getItemCount()-1);
		}
	}
	
	/**
	 * Builds the panel in a fixed order: the list is filled before addFilterView, because the
	 * preview is given the adapter's first filter, and the preview must exist before its strength
	 * is set to 0.7.
	 */
	private void initControls() {
		mAppConfig = AppStampConfig.getInstance(context);
        setTitle(R.string.edt_lbl_facetrim);
        inflate(getContext(), R.layout.editor_panel_filter_bottom, panelBottom);

        mFilterStoreView   = (RelativeLayout) findViewById(com.melnetor.filter.R.id.rl_store_view);
        mIvFilterNewStoreTag = (ImageView)findViewById(com.melnetor.filter.R.id.iv_new_store);

        mFilterRecycleView = (RecyclerView)findViewById(R.id.editor_filter_recyclerView);
        // The view itself is kept left-to-right, so in a right-to-left locale the row order is
        // flipped only by the reverse layout set below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            mFilterRecycleView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        if (CommonUtil.isRtlLayout()) mLinearLayoutManager.setReverseLayout(true);
        mFilterRecycleView.setLayoutManager(mLinearLayoutManager);

        mLeftArrow = (ImageView) findViewById(R.id.editor_filter_list_left_arrow);
        mRightArrow = (ImageView) findViewById(R.id.editor_filter_list_right_arrow);

        mAnimShowHide = AnimationUtils.loadAnimation(context, com.melnetor.filter.R.anim.show_hide);
        mAnimShowHide.setAnimationListener(this);
        
        mLeftArrow.setOnClickListener(this);
        mRightArrow.setOnClickListener(this);
        
        initActionButtons();

        initFilterList();
        addFilterView();
        
        mStrengthBar.setMax(100);
        mStrengthBar.setOnSeekBarChangeListener(this);
        mFilterView.setStrength(0.7f);
        if (currentFilter != null) {
        	setFilterSeekView();
        }
        
        // Watches list flings and shows a hint arrow when the user flings fast toward an end that
        // is still off screen.
        mFilterRecycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        	// Pixels scrolled since the last drag began; reset when a new drag starts.
        	private int mDx = 0;
        	private long mStartTime = 0;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            	mDx = mDx + dx;
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            	int mElapse = 0;
            	int mDxDip = 0;
                switch(newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    	mStartTime = System.nanoTime();
                    	mDx = 0;
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                    	RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    	int count = lm.getItemCount();
                    	View firstView = lm.findViewByPosition(0);
                        View lastView = lm.findViewByPosition(count-1);
                        // No arrow is shown once the first row's left edge or the last row's right
                        // edge is already inside the list.
                        if (firstView != null && firstView.getLeft() >= 0) {
                    		return;
                    	} else if (lastView != null && lastView.getRight() <= lm.getWidth()) {
                    		return;
                    	}
                    	
                    	// elapsed time of the fling in tenths of a second
                    	mElapse = (int)((System.nanoTime() - mStartTime)/(100000000));
                    	if (mElapse < 0) {
                    		mElapse = 0;
                    	}
                    	mDxDip = DensityUtil.px2dip(context, mDx);
                    	
                    	
                    	// Speed in dip per tenth of a second; the +1 avoids dividing by zero. A
                    	// 300 dip fling over 0.4 s gives 300 / (4 + 1) = 60, above 30, so the
                    	// right arrow shows; negative values mean a fling back toward the start.
                    	int v = (mDxDip/(mElapse+1));

                    	System.out.println("Scroll Changed.elapse="+mElapse+" dx="+mDxDip);
                        if ((v > 30) && (mDxDip > 50)) {
                            // The arrow is shown only while the config flag is false.
                            if (!mAppConfig.getBooleanOfFilterArrowValue()){
                            	showRightArrow();
                            }
                        } else if ((v < -30) && (mDxDip < -50)) {
                        	if (!mAppConfig.getBooleanOfFilterArrowValue()){
                        		showLeftArrow();
                        	}
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Each time the list stops, the "arrow" preference is written as false.
                        mAppConfig.setPreferenceBooleanValue("arrow",false);
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
	}
	
	public void scrollToLastPosition() {
		// Adds the favourites count, as in onShopResourceInfoEventAttached, because list rows are
		// offset by the favourites ahead of the list's filters. The -1 scrolls to one row before
		// that filter.
		int postion = mFilterAdapter.getmFilterList().indexOf(new Filter(this.context, "filters/particle/Aurora"));
		// The named filter is not in the list, so nothing scrolls.
		if (postion == -1) return;
    	mFilterRecycleView.scrollToPosition(postion -1+mFilterAdapter.getmFavorList().size());
	}
	
	private void showLeftArrow() {
		mLeftArrow.setVisibility(View.VISIBLE);
		mLeftArrow.setImageResource(com.melnetor.filter.R.drawable.filter_list_left);
		mLeftArrow.startAnimation(mAnimShowHide);
	}
	
	private void showRightArrow() {
		mRightArrow.setVisibility(View.VISIBLE);
		mRightArrow.startAnimation(mAnimShowHide);
	}
	
	/**
	 * Adds the preview and touch layer at index 0, so both sit under the panel's own views, and
	 * fills the area above the bottom panel; the preview starts hidden until the enter animation
	 * ends.
	 */
	private void addFilterView() {
        mFilterView = new FilterView(context);
        mOriginBmp = engine.getEditBitmap().getBitmap();
        mFilterView.setImage(mOriginBmp);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        mFilterView.setVisibility(View.GONE);
        mFilterView.setFilter(currentFilter);
        addView(mFilterView,0,params);
        mTouchView = new TouchControlView(context);
        mTouchView.setTouchControlListener(new TouchControlView.TouchControlListener() {
            @Override
            public void onTouchCapture() {
            }
            @Override
            public void onTouchDown() {
            }
            @Override
            public void onChangeFilter(int switchSteps) {
                // Wraps the index both ways, e.g. index 0, a step of -1 and 20 filters give (0 - 1
                // + 20) % 20 = 19; adding the length keeps the sum non-negative for a step no
                // larger than the list.
                int idx = mFilterAdapter.getCurrentIndex();
                int len = mFilterAdapter.getFilterCount();
                idx = (idx + switchSteps + len) % len;
                Filter filter = mFilterAdapter.getFilter(idx);
                // Filters whose type is not 0 are passed over, stepping again in the same
                // direction until a type-0 filter is found.
                while (filter.getType() != 0) {
                    idx = (idx + switchSteps + mFilterAdapter.getFilterCount()) % mFilterAdapter.getFilterCount();
                    filter = mFilterAdapter.getFilter(idx);
                }
                scrollToFilterPosition(idx);
                setFilter(idx, mFilterAdapter.getFilter(idx));
                Log.e("FilterTouch", "aaaaaaaa");
            }
        });
        addView(mTouchView, 0, params);
        // Show filter item name while user slide to show another filter

        mFilterItemName = new TextView(context);
        mFilterItemName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        mFilterItemName.setTextColor(Color.parseColor("#99ffffff"));
        mFilterItemName.setShadowLayer(3.0f,0.0f,1.0f,Color.parseColor("#4D000000"));

        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        nameParams.topMargin = com.ixtanex.hz.selfportrait.util.DensityUtil.dip2px(context, 150);
        addView(mFilterItemName, nameParams);

	}

    /**
     * Comma-free lookup of the stored string of newly unlocked filter names; an empty string comes
     * back when none was saved.
     */
    private String getNewFilterNameList() {
        return getContext().getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE).getString("newFilterNameList", "");
    }

    /**
     * Every selection path ends here; currentFilter must be set before setFilterSeekView reads it,
     * and the strength starts at 0.7, matching the seek bar's 70.
     */
    public void setFilter(int position, Filter filter) {
        // Set before each filter change, as setOriginal also does when it re-applies the current
        // filter.
        BlingEffect.SAVE_MASK = true;
        currentFilter = filter;
		mFilterView.setFilter(currentFilter, 0);
        mCurrentPress = 0.7f;
		mFilterView.setStrength(mCurrentPress);
        mFilterAdapter.setCurrentFilter(position);

        showProgressText(currentFilter.getName());
        mCurrentIndex = position;
		setFilterSeekView();
	}

	/**
	 * The Origin filter hides the seek bar and disables the compare button; bling filters also
	 * hide the seek bar but keep compare enabled; any other filter shows the bar at 70.
	 */
	private void setFilterSeekView() {
		boolean origin =  "Origin".equals(currentFilter.getEnglishName());
		if (origin) {
			mFilterSeekLayout.setVisibility(View.GONE);
			compareButton.setBackgroundResource(R.drawable.but_original_disable);
			compareButton.setEnabled(false);
		} else {
			mFilterSeekLayout.setVisibility(View.VISIBLE);
			mStrengthBar.setProgress(70);
			compareButton.setBackgroundResource(R.drawable.resume_btn_select);
			compareButton.setEnabled(true);
		}

		if (mFilterView.isBlingFilter(currentFilter.mRoot)) {
			mFilterSeekLayout.setVisibility(View.GONE);
		} else {
			if (!origin) {
				mFilterSeekLayout.setVisibility(View.VISIBLE);
			}
		}
	}

    protected void scrollToFilterPosition(int position) {
        mFilterRecycleView.scrollToPosition(position);
    }
    
	@Override
	protected void initActionButtons() {
		mFacePointImage.setVisibility(View.GONE);
		// Cancel sends message 12294 to the shared handler and applies nothing.
		findViewById(R.id.editor_button_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.sendEmptyMessage(12294);
					}
				});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_cancel).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
		// Confirm renders the previewed filter over the engine's bitmap into a new ARGB_8888
		// bitmap of the same size, loads it as the edited image and records it in history before
		// posting message 12291.
		findViewById(R.id.editor_button_confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onSave();
						Bitmap bmp = engine.getEditBitmap().getBitmap();
						Bitmap des = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(),
								Bitmap.Config.ARGB_8888);
						mFilterView.save(bmp, des);
						engine.loadImage(des);
						EditorHistory.getInstance().addHistory(engine.getEditBitmap().getBitmap());
						final Message msg = android.os.Message.obtain(
								handler, 12291, 0, -1);
						handler.sendMessage(msg);
                        // The English name of the applied filter is kept on the engine after the
                        // result is loaded.
                        engine.mSaveFilterName = currentFilter.getEnglishName();
					}
				});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.editor_button_confirm).setBackgroundResource(R.drawable.ripple_round_faceditor_bg);
        }
	}

	/**
	 * Builds the adapter from the stored names of new filters and starts on its first filter,
	 * which becomes currentFilter before the preview is created.
	 */
	private void initFilterList() {
		String newFilterNameList = getNewFilterNameList();
		mFilterAdapter = new FilterRecycleItemAdapter(context, newFilterNameList,selectedListener);
		
		mFilterRecycleView.setAdapter(mFilterAdapter);
		
		currentFilter = mFilterAdapter.getFilter(0);
        mFilterAdapter.setCurrentFilter(0);

		// 滤镜商店入口
        mFilterStoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the store clears its new mark in the adapter and in CommonConfig, so the
                // dot is not shown again next time.
                if (mIvFilterNewStoreTag.getVisibility() == View.VISIBLE) {
                    mFilterAdapter.clearNewFilter("Store");
                    CommonConfig.clearNewFilter(getContext(), "Store");
                    mIvFilterNewStoreTag.setVisibility(View.GONE);
                }
                mOnDownFilterListener.onDownFilterStore();

                HashMap<String,String> param = new HashMap<String,String>();
                param.put("event_name","enter_filter");
                StatApi.onEvent(getContext(), "res_manager_event", param);

            }
        });
        // 如果有新解锁的滤镜类型，则显示小点
        if ((newFilterNameList != null) && newFilterNameList.contains("Store")) {
            mIvFilterNewStoreTag.setVisibility(View.VISIBLE);
        } else {
            mIvFilterNewStoreTag.setVisibility(View.GONE);
        }
	}

	private void showEditSeekBar(final int position) {
	}

	private void showStrengths(int progress) {
	}

    /**
     * Fades the name in over 500 ms and moves the pending hide to one second from now, so quick
     * changes keep the label showing.
     */
    private void showProgressText(String text) {
        mFilterItemName.setText(text);
        mFilterItemName.setVisibility(View.VISIBLE);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        alphaAnimation.setDuration(500);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillEnabled(true);
        mFilterItemName.startAnimation(animationSet);


        mHandler.removeCallbacks(hideProgressRunnable);
        mHandler.postDelayed(hideProgressRunnable,1000);
    }

	/**
	 * Posted to the handler so panel heights are read on a later pass; the top and bottom panels
	 * slide in by their own heights over 300 ms and the display moves by the difference of the two
	 * heights.
	 */
	@Override
	public void startEnterAnimation() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 
						-panelTop.getHeight(), 0.0f);
				anim.setDuration(300);
				panelTop.startAnimation(anim);

				anim = new TranslateAnimation(0.0f, 0.0f,
						panelBottom.getHeight(), 0.0f);
				anim.setDuration(300);
				panelBottom.startAnimation(anim);
                if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
                    mFilterSeekLayout.startAnimation(anim);
                }
				mDispView.moveDisplay(0, panelTop.getHeight()
						- panelBottom.getHeight());
				AlphaAnimation alphaAnim = new AlphaAnimation(0.0f, 1.0f);
				alphaAnim.setDuration(300);
				panelOverlay.startAnimation(alphaAnim);

				// When the overlay fade ends, the live preview takes the place of the plain
				// display view.
				alphaAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handler.post(new Runnable(){
							@Override
							public void run() {
								panelTop.setVisibility(View.VISIBLE);
								panelBottom.setVisibility(View.VISIBLE);
								mFilterView.setVisibility(View.VISIBLE);
								mDispView.setVisibility(View.GONE);
								AlphaAnimation anim = new AlphaAnimation(1.0f, 0.99f);
								anim.setDuration(600);
								mDispView.startAnimation(anim);
							}
						});
					}
				});
				
				mStrengthBar.setVisibility(View.VISIBLE);

			}
		});
	}
	
	@Override
	public void startLeaveAnimation(final Animation.AnimationListener listener) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				mFilterView.setVisibility(View.GONE);
				mDispView.setVisibility(View.VISIBLE);
				TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f,
                        0.0f, -panelTop.getHeight());
				anim.setDuration(300);
				panelTop.startAnimation(anim);

				anim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
						panelBottom.getHeight());
				anim.setDuration(300);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The seek layout is hidden only after the bottom panel has slid out, as
						// it moves with that panel.
						mFilterSeekLayout.setVisibility(View.GONE);
					}
				});
				panelBottom.startAnimation(anim);
                if (mFilterSeekLayout.getVisibility() == View.VISIBLE) {
                    mFilterSeekLayout.startAnimation(anim);
                }
                mDispView.moveDisplayToIdentify();
				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(300);
				panelOverlay.startAnimation(alphaAnim);
				if (listener != null) {
					alphaAnim.setAnimationListener(listener);
				}
			}
		});
	}

	/**
	 * While compare is held, the list's first filter is shown with the bling state reset; on
	 * release the current filter comes back with the strength in mCurrentPress.
	 */
	@Override
	protected void setOriginal(boolean isOriginal) {
		if (isOriginal) {
			mFilterView.resetLastBlingType();
            mFilterView.setFilter(mFilterAdapter.mFilterList.get(0));
            compareButton.setBackgroundResource(R.drawable.but_original_pressed);
        } else {
            BlingEffect.SAVE_MASK = true;
            compareButton.setBackgroundResource(R.drawable.but_original_normal);
            mFilterView.setFilter(currentFilter);
            mFilterView.setStrength(mCurrentPress);
        }
	}

    /**
     * Supplied by the host screen to learn about filter taps and requests to open the filter
     * store.
     */
    public interface OnDownFilterListener{
		void onFilterSelect(int position);
		void onDownFilterStore();
	}

	/**
	 * Progress runs 0 to 100 because the maximum is set to 100, so 45 gives a strength of 0.45;
	 * message 28673 is removed and posted again on each change, so it arrives only 500 ms after
	 * the last change.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
        mPercentTxt.clearAnimation();
        if (handler != null) {
            handler.removeMessages(28673);
        }
		float strength = progress / 100.0f;

		mFilterView.setStrength(strength);
        mPercentTxt.setVisibility(View.VISIBLE);
        mPercentTxt.setText(progress + "%");
        
        if (handler != null) {
            handler.sendEmptyMessageDelayed(28673, 500);
        }
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Only the value where the user lets go is kept for restoring after compare; onProgressChanged
	 * alone does not change mCurrentPress.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		mCurrentPress = progress / 100.0f;
		OnEvent_2_42.onEventWithoutArgs(context.getApplicationContext(), "edit_filter_seekbar_use");
	}
	
    @Override
    public void onSave() {
        super.onSave();
    }
    
    /**
     * Returns 0 when the layout manager is not linear.
     */
    public int getFirstVisibleItemPosition(){  
    	RecyclerView.LayoutManager layout = mFilterRecycleView.getLayoutManager();
    	return layout instanceof LinearLayoutManager
    			? ((LinearLayoutManager)layout).findFirstVisibleItemPosition() : 0;
    }  
    
    public int getLastVisibleItemPosition(){  
    	RecyclerView.LayoutManager layout = mFilterRecycleView.getLayoutManager();
    	return layout instanceof LinearLayoutManager
    			? ((LinearLayoutManager)layout).findLastVisibleItemPosition() : 0;
    } 

    /**
     * A true direction scrolls by a positive amount toward later rows, false toward earlier ones;
     * the scroll runs 50 ms later, after the tap's own delay.
     */
    public void handleFilterListViewPosition(boolean direction, final int speed) {
        final int scrollX = (direction ? speed : -speed);
        mScrollRunnable = new Runnable() {
            @Override
            public void run() {
                mFilterRecycleView.smoothScrollBy(scrollX, 0);
            }
        };

        mHandler.postDelayed(mScrollRunnable, 50);
    }
    
    /**
     * Returns the last visible row minus the first, e.g. rows 2 to 7 give 5; 0 when the layout
     * manager is not linear.
     */
    public int getVisibleItemCount() {
    	RecyclerView.LayoutManager layout = mFilterRecycleView.getLayoutManager();
    	int count = 0;
    	if (layout instanceof LinearLayoutManager) { 
    		LinearLayoutManager layoutManager =(LinearLayoutManager)layout;
    		count = (layoutManager.findLastVisibleItemPosition() - layoutManager.findFirstVisibleItemPosition());
    	}
    	return count;
    }
    
	/**
	 * Forwards resume and pause to the preview once it exists.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(null != mFilterView)
			mFilterView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		if(null != mFilterView)
			mFilterView.onPause();
	}

    /**
     * Only filter-category events are handled, and only after the adapter exists.
     */
    @Override
    public void onShopResourceInfoEventAttached(ShopResourceInfoEvent event) {
        if (event == null)
            return;
        if (event.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER && mFilterAdapter != null) {
            if (CommonUtil.DEBUG) Log.e("ShopEvent", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
            switch (event.getAction()) {
                case ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY:
                    if (CommonUtil.DEBUG) Log.e("ShopEvent", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                    // A notify event rebuilds the list from the current resources.
                    mFilterAdapter.updateFilterList();
                    // The list may have moved the selected filter; a tap compares against its row.
                    mCurrentIndex = mFilterAdapter.getCurrentIndex();
                    break;
                // A use event finds the category at the resource's local or asset path and selects
                // the first filter of that category.
                case ShopResourceInfoEvent.ACTION_RESOURCE_USE:
                    if (CommonUtil.DEBUG) Log.e("ShopEvent", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                    String localPath = "";
                    boolean assertFilter = ResourceUtil.isResourceInAssert(context, event);
                    if (assertFilter) {
                        localPath = ResourceUtil.getAssetsPath(event);
                    } else {
                        localPath = ResourceUtil.getResourceLocalPath(event);
                    }
                    FilterCategory category = FilterFactory.getCategoryByPath(localPath);
                    if (category == null)
                        return;
                    ArrayList<Filter> filters = category.getFilters();
                    if (filters == null || filters.isEmpty()) {
                        return;
                    }
                    int position = -1;
                    try {
                        position = mFilterAdapter.getmFilterList().indexOf(filters.get(0));
                    } catch (Exception e) {
                        position = -1;
                    }
                    if (position == -1) {
                        return;
                    }
                    // The filter's index is shifted by the number of favourites to get its row,
                    // e.g. index 10 with 3 favourites is row 13.
                    position += mFilterAdapter.getmFavorList().size();
                    setFilter(position, mFilterAdapter.getFilter(position));
                    LinearLayoutManager layoutManager = (LinearLayoutManager)mFilterRecycleView.getLayoutManager();
                    // Scrolls so the row before the selected one sits at the list's left edge,
                    // keeping one neighbour in view; row 0 is shown as is.
                    layoutManager.scrollToPositionWithOffset(position == 0 ? position : position -1, 0);
                    break;
            }
        }
    }
}
