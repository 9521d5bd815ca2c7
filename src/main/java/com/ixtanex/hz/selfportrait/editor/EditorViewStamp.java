/*
 * Runs the sticker panel: the user picks a category from a horizontal strip, sees that category's
 * stickers in a three-column grid, and taps one to add it to the edit engine. The category strip
 * starts from the local category list. Shop packages that arrive through the recommend presenter's
 * callbacks are merged into it. A category whose local stickers are invalid is downloaded first,
 * and a loading animation shows while it runs. mCurrentCategoryPosition is -1 while no grid is
 * open, and tapping the open category again closes it. mStampList records a "category/position"
 * label for each added sticker, follows the engine's deletes and copies, and is reported on
 * confirm.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnetor.base.OnBoolResultListener;
import com.melnetor.base.OnItemClickListener;
import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.faceeditor.AppConfig;
import com.melnetor.faceeditor.R;
import com.melnetor.onevent.OnEvent_2_18;
import com.melnetor.onevent.OnEvent_2_20_A;
import com.melnetor.onevent.OnEvent_2_60;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.MoveResHelper;
import com.melnetor.util.NewUtil;
import com.melnetor.util.ToastUtil;
import com.ixtanex.hz.selfportrait.editor.engine.CtrlTransListWidget;
import com.ixtanex.hz.selfportrait.editor.engine.EditEngine;
import com.cydelor.shop.core.ThumbMapManager;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.shop.extension.view.IShopViews;
import com.cydelor.shop.model.ShopResourceInfoEvent;
import com.cydelor.shop.stamp.StampResManager;
import com.cydelor.shop.util.NetworkUtil;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;
import com.cydelor.stamp.StampCategoryFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EditorViewStamp extends EditorViewBase implements View.OnClickListener,
        StampRecycleAdapter.OnRecyclerViewItemClickListener, IShopViews.IShopResourceRecommendView {
	public static final int MSG_GOTO_STAMP_STORE = 1000;
	private StampCateAdapter mCateAdapter = null;
	private StampCategory mCategory = null;
	// 贴图列表
	private View mPanelStampList = null;
	private RecyclerView mStampsGrid = null;
	private ImageView mStampsLoading = null;
	private String mCurrentCateRoot = "";
	private Context mContext;
	/**
	 * Lookups in getViewByStickerType lowercase the requested name, so keys here have to be
	 * lowercase for a match.
	 */
	Map<String, View> stampViews = new HashMap<String, View>();
	private boolean isStampReady = false;
	public void setOnUnLockListener(OnUnLockListener onUnLockListener) {
		if (mCateAdapter != null)
			mCateAdapter.setOnUnLockListener(onUnLockListener);
	}

	public interface OnUnLockListener {
		void unLockResource(ResourceInfo resourceInfo, OnBoolResultListener listener);
	}

	private RecyclerView mRecyclerViewStampCategory = null;
	private int mCurrentCategoryPosition = -1;
	/**
	 * Maps a category resource id to whether its stickers have been fetched: shop packages enter
	 * as false and become true once a download yields a non-empty grid.
	 */
	private Map<Integer, Boolean> mStampsMap = new HashMap<Integer, Boolean>();
	// 商店入口
	private View mViewStore = null;
	// 推荐Presenter
	private ShopResourceRecommendPresenter mShopResourceRecommendPresenter = null;
	/**
	 * Labels of the stickers added in this session, in the same order as the engine's sticker
	 * list, so delete and copy callbacks can use the engine's index directly.
	 */
	private List<String> mStampList = new ArrayList<String>();

	public EditorViewStamp(Context context, EditEngine engine) {
		super(context, engine);
		// mContext must be set before initControls, which casts it to Activity for the presenter,
		// so the context passed in has to be an Activity.
		mContext = context;
		initControls();
	}

	public EditorViewStamp(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initControls();
	}

	private void initControls() {
		mShopResourceRecommendPresenter = new ShopResourceRecommendPresenter((Activity) mContext);
		mShopResourceRecommendPresenter.registeListener(this);
		setTitle(R.string.edt_lbl_stamp);
		// The bottom layout is inflated into panelBottom before ll_store and the category
		// RecyclerView are looked up inside it.
		inflate(getContext(), R.layout.editor_panel_stamp_bottom, panelBottom);
		initActionButtons();
		mViewStore = panelBottom.findViewById(R.id.ll_store);
		mViewStore.setOnClickListener(this);

		// 贴图列表
		mPanelStampList = inflate(getContext(), R.layout.editor_panel_stamp_list, null);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom); // 加在底部action控制条之上
		mPanelStampList.setVisibility(View.GONE);
		// A tap on the empty area of the grid panel, or on the bottom panel, closes the grid.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				hideStampList();
			}
		};
		mPanelStampList.setOnClickListener(listener);
		panelBottom.setOnClickListener(listener);
		addView(mPanelStampList, params);

		// The grid and loading views resolve only because mPanelStampList was already added to
		// this view.
		mStampsGrid = (RecyclerView) findViewById(R.id.stamp_list);
		mStampsGrid.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
		mStampsGrid.setVerticalFadingEdgeEnabled(false);
		mStampsLoading = (ImageView) findViewById(R.id.iv_stamp_loading);

		// 贴图分类
		initStampCategory();
		// Compare stays disabled until a sticker is actually added in onItemClick.
		compareButton.setBackgroundResource(R.drawable.but_original_disable);
		compareButton.setEnabled(false);

        engine.mWgtStamp.setmDelectAllDataListeren(new CtrlTransListWidget.DelectAllDataListeren() {
            @Override
            public void delectAllData() {
				// 还原disable
				compareButton.setBackgroundResource(R.drawable.but_original_disable);
				compareButton.setEnabled(false);
            }

			@Override
			public void delectStamp(int index) {
				// An index at or past the end of mStampList is ignored, so a delete never throws
				// here.
				if (mStampList != null && mStampList.size() > 0 && index < (mStampList.size())){
					mStampList.remove(index);
				}
			}

			@Override
			public void copyStamp(int index) {
				// Appends a duplicate of the label at index; an out-of-range index throws inside
				// the try and is silently dropped.
				try{
					if (mStampList != null){
						mStampList.add(mStampList.get(index));
					}
				} catch (Exception e) {
				}
			}

        });

		// If a resource move is in progress, this waits for it to finish before the panel is used;
		// an interruption is only logged.
		if (MoveResHelper.getInstance(mContext.getApplicationContext()).isMoveTaskRunnig()) {
            try {
                MoveResHelper.getInstance(mContext.getApplicationContext()).waitForMoveWorkDone();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	}

	@Override
	public void onSave() {
		HashMap<String, String> data = new HashMap<String, String>();
		// Reports how many stickers the engine holds before the base class saves.
		data.put("StampCount", String.valueOf(engine.getStampCount()));
		StatApi.onEvent(getContext(), "advance_editor_stamp_confirm", data);

		super.onSave();
	}

	@Override
	public boolean onBackPressed() {
		boolean ret = false;
		// Back first closes an open grid and consumes the press; only with the grid hidden does
		// the base handling run.
		if (mPanelStampList.getVisibility() == View.VISIBLE) {
			hideStampList();
			ret = true;
		} else {
			ret = super.onBackPressed();
		}
		return ret;
	}

	public void onCategoryItemClick(int pos, Object item) {
		// A cloud category cannot open offline, so a toast is shown and nothing else changes.
		if (item != null) {
			if (item instanceof StampCategory) {
				StampCategory category = (StampCategory) item;
				boolean isYun = category.isYunStamp();
				if (isYun && !NetworkUtil.isNetworkAvailable(mContext)) {
					ToastUtil.showShortToast(mContext, R.string.common_network_error);
					return;
				}
			}
		}
		// A null item is the store entry: the grid closes and the handler is asked to go to the
		// sticker store.
		if (item == null) {
			AppConfig.getInstance().useFeature("adstampshopedit_new");
			hideStampList();
			handler.sendEmptyMessage(MSG_GOTO_STAMP_STORE);
		} else if (mCurrentCategoryPosition != pos) {
			mCurrentCategoryPosition = pos;
			showStampList((StampCategory) item);
			if (mCateAdapter != null) {
				mCateAdapter.setSelect(mCurrentCategoryPosition);
			}
		} else {
			hideStampList();
		}
	}

	public void callOnClick(String stickerType) {
		if (mCateAdapter != null) {
			// Opens a category found by name exactly as a tap would; -1 (no match) does nothing,
			// and the scroll is posted so it runs after the strip has updated.
			final int position = mCateAdapter.getPositionByName(stickerType);
			if (position != -1) {
				onCategoryItemClick(position, mCateAdapter.getItem(position));
				if (mRecyclerViewStampCategory != null) {
					mRecyclerViewStampCategory.post(new Runnable() {
						@Override
						public void run() {
							mRecyclerViewStampCategory.smoothScrollToPosition(position);
						}
					});
				}
			}
		}
	}

	/**
	 * 加载贴图分类
	 */
	private void initStampCategory() {
		mRecyclerViewStampCategory = (RecyclerView) panelBottom.findViewById(R.id.recyclerview_stamp_cate);
		LinearLayoutManager manager = new LinearLayoutManager(mContext);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerViewStampCategory.setLayoutManager(manager);
		// Local categories are shown at once, and shop categories are merged in later when
		// getStampCategoryFromNet's result arrives.
		List<StampCategory> list = StampCategoryFactory.getCates(mContext);
		mCateAdapter = new StampCateAdapter(mContext, list);
		mCateAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object item) {
				onCategoryItemClick(position, item);
				if (item != null && item instanceof StampCategory) {
					// The lowercased category name is sent as the analytics id; any exception from
					// building it is only logged so the click itself still works.
					try {
						OnEvent_2_61.onEventWithArgs(mContext, "editpage_stickcateex_click", "stickcate_id",
								((StampCategory) item).getName().toLowerCase());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		mRecyclerViewStampCategory.setAdapter(mCateAdapter);

		getStampCategoryFromNet();
	}

	public void updateStampCategory() {
		if (mCateAdapter != null) {
			// Rebuilds the local categories while keeping the current selection, then asks the
			// shop again so its packages are merged back in.
			List<StampCategory> localList = StampCategoryFactory.getCates(mContext);
			mCateAdapter.updateStampCategorys(localList, mCurrentCategoryPosition);
			getStampCategoryFromNet();
		}
	}

	/**
	 * The request is asynchronous; results come back through the listener registered in
	 * initControls.
	 */
	private void getStampCategoryFromNet() {
		// The same sticker category is checked in both shop callbacks and passed to the shop route.
		mShopResourceRecommendPresenter.requestReourcesAsync(ResourceInfo.SHOP_RESOURCE_CATE_STICKER);
	}

	/**
	 * 显示贴纸列表
	 * 
	 * @param category
	 */
	private void showStampList(final StampCategory category) {
		boolean isDownLoadStamp = false;
		// Any sticker download still running for a previously opened category is cancelled first.
		StampResManager stampResManager = StampResManager.getInstance();
		if (stampResManager != null) {
			stampResManager.cancelDownStamp();
		}
		// The download callback acts only while the category's root is still mCurrentCateRoot,
		// which hideStampList clears, so a late result for a closed category is dropped.
		mCurrentCateRoot = category.mRoot;
		if (category.isLocalStampsInvalid()) {
			if (!CommonUtil.isNetworkAvailable(mContext)) {
				// 网络无效
				ToastUtil.showShortToast(mContext, R.string.common_network_error);
				hideStampList();
				return;
			} else {
				// While downloading, the panel shows the loading animation in place of the grid;
				// the drawable is expected to be an AnimationDrawable.
				mPanelStampList.setVisibility(View.VISIBLE);
				mStampsGrid.setVisibility(View.GONE);
				mStampsLoading.setVisibility(View.VISIBLE);
				((AnimationDrawable) mStampsLoading.getDrawable()).start();
				StampResManager.getInstance().getCateStampsUrl(mContext, category,
						new ThumbMapManager.OnLoadThumbMapListener() {
							@Override
							public void onLoadThumbMapSucceed(List<String> thumbnails) {
								if (category.mRoot == mCurrentCateRoot) {
									StampRecycleAdapter bigRecycleAdapter = new StampRecycleAdapter(mContext, category);
									// An empty adapter after a successful load is treated like a
									// failure: the grid closes and a network error toast is shown.
									if (bigRecycleAdapter != null && bigRecycleAdapter.getItemCount() != 0) {
										// Marks this category as fetched and refreshes the strip
										// so it shows the changed state.
										mStampsMap.put(category.getResId(), true);
										mCateAdapter.setNetCates(null, mStampsMap);
										mCateAdapter.notifyDataSetChanged();
										mStampsGrid.setAdapter(bigRecycleAdapter);
										bigRecycleAdapter.setOnItemClickListener(EditorViewStamp.this);
										mStampsGrid.setVisibility(View.VISIBLE);
										mStampsLoading.setVisibility(View.GONE);
										ResourceOrder.add(ResourceInfo.SHOP_RESOURCE_CATE_STICKER, category.getName().toLowerCase());
									} else {
										hideStampList();
										ToastUtil.showShortToast(mContext, R.string.common_network_error);
									}
								}

							}

							@Override
							public void onLoadThumbMapFailed() {
								hideStampList();
								ToastUtil.showShortToast(mContext, R.string.common_network_error);
							}
						});
				// Tells updateServerStamps a fetch is already running, so it does not start a
				// second one.
				isDownLoadStamp = true;
			}
		} else {
			// 显示贴纸列表
			mPanelStampList.setVisibility(View.VISIBLE);
			StampRecycleAdapter bigRecycleAdapter = new StampRecycleAdapter(mContext, category);
			mStampsGrid.setAdapter(bigRecycleAdapter);
			bigRecycleAdapter.setOnItemClickListener(this);
			mStampsGrid.setVisibility(View.VISIBLE);
			mStampsLoading.setVisibility(View.GONE);
		}

		updateServerStamps(isDownLoadStamp, category);

		// Remembered so onItemClick can build its analytics label and hideStampList knows a
		// selection exists to clear.
		mCategory = category;
	}

	/**
	 * 
	 * @param isDownLoadStamp
	 *            正在下载Json文件跟图片数据，不拉取新的数据
	 * @param category
	 */
	private void updateServerStamps(boolean isDownLoadStamp, final StampCategory category) {
		// 更新服务器上的贴纸
		if (category.isNeedUpdate(mContext, category.getResId()) && !isDownLoadStamp
				&& CommonUtil.isNetworkAvailable(mContext)) {
			// Refreshes the category's stickers on a background thread with a null listener, so
			// the grid already on screen is not rebuilt. This runs only when an update is due, no
			// download is running and the network is up.
			new Thread(new Runnable() {
				@Override
				public void run() {
					StampResManager stampResManager = StampResManager.getInstance();
					stampResManager.getCateStampsUrl(mContext, category, null);
				}
			}, "updateServerStampsThread").start();
		}
	}

	/**
	 * 隐藏列表
	 */
	private void hideStampList() {
		mPanelStampList.setVisibility(View.GONE);
		// Resetting to -1 lets the next tap on any category, including the last one, open it
		// again.
		mCurrentCategoryPosition = -1;
		// The adapter's highlight is cleared only once some category has been opened.
		if (mCategory != null) {
			mCateAdapter.setSelect(mCurrentCategoryPosition);
		}
		mCurrentCateRoot = "";
	}

	@Override
	public void onItemClick(View view, int pos) {
		// The tapped sticker comes from the item view's tag; a missing tag or a null createStamp
		// result ignores the tap.
		Stamp stamp = (Stamp) view.getTag();
		if (stamp != null && stamp.createStamp() != null) {
			// Sticker controls are hidden during the add and shown again only when it succeeds; a
			// false result means the sticker limit is reached.
			engine.showStampCtrl(false);
			if (engine.addStamp(stamp.createStamp())) {
				engine.showStampCtrl(true);
				mDispView.invalidate();
				compareButton.setBackgroundResource(R.drawable.resume_btn_select);
				compareButton.setEnabled(true);
			} else
				ToastUtil.showShortToast(mContext, R.string.edt_tst_stamp_exceed_limit);
			hideStampList();
			if (mCategory != null) {
				unCheckStampCategory();
				engine.mSaveStickerName = stamp.toString();
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("Stickers", engine.mSaveStickerName);
				OnEvent_2_18.onEvent(getContext(), "edit_sticker_use", data);
				String name = mCategory.getName();
				// The label is the category name plus the grid position, for example "Cute" at
				// position 4 gives "Cute/4".
				String stickerItem = name+"/"+pos;
				data = new HashMap<String, String>();
				data.put("_ice_", fromActivity);
				data.put("StickerName", stickerItem);
				OnEvent_2_20_A.onEventWithArgs(getContext(), "edit_sticker_detail_click", data);
				
				mStampList.add(stickerItem);
				Log.d("tp_onevent", "onItemClick " + stickerItem);
			}
		}

	}

	private void unCheckStampCategory() {
	}

	@Override
	public void onResume() {
		NewUtil.useFeature(getContext(), "sFUstampKe");

		super.onResume();
	}

	public View getViewByStickerType(String sticker) {
		return stampViews.get(sticker.toLowerCase());
	}
	public boolean isStampReady(){
		return true;
	}
	
	@Override
	protected void confirmEdit(){
		super.confirmEdit();
		
		// Each recorded label becomes a numbered key from item1 upward, for example two stickers
		// give item1 and item2, and "_ice_" carries the source tag.
		int count = mStampList.size();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("_ice_", fromActivity);
		for (int i = 0; i < count; i++) {
			data.put("item"+(i+1), mStampList.get(i));
		}
		OnEvent_2_20_A.onEventWithArgs(getContext(), "edit_sticker_save_click", data);
		
	}
	/**
	 * Source tag set by the host and attached to sticker analytics; it stays null until
	 * setFromActivity is called.
	 */
	private String fromActivity;
	public void setFromActivity(String fromActivity) {
		this.fromActivity = fromActivity;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.ll_store) {
			OnEvent_2_60.onEventWithoutArgs(mContext, "edit_sticker_shop_click");
			// Opens the shop route filtered to the sticker package category.
			Router.getInstance().build("shop")
					.putExtra("packageCategoryId", ResourceInfo.SHOP_RESOURCE_CATE_STICKER)
					.exec(mContext);
		}
	}

	@Override
	public void onShopResourceInfoEventAttached(ShopResourceInfoEvent shopResourceInfoEvent) {
		// Only sticker events are handled, and only after the category adapter exists.
		if (shopResourceInfoEvent == null || shopResourceInfoEvent.getCategory() != ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
			return;
		}
		if (mCateAdapter == null) {
			return;
		}
		if (CommonUtil.DEBUG)
			Log.e("stamp_dev", "onShopResourceInfoEventAttached  resourceName = " + shopResourceInfoEvent.getResourceName());
		switch (shopResourceInfoEvent.getAction()) {
		case ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY:
			if (CommonUtil.DEBUG)
				Log.e("stamp_dev",
						"onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
			// A notify event rebuilds the local categories and re-requests the shop list.
			updateStampCategory();
			break;
		case ShopResourceInfoEvent.ACTION_RESOURCE_USE:
			if (CommonUtil.DEBUG)
				Log.e("stamp_dev", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
			// 选中
			final int position = mCateAdapter.getIndexByPath(ResourceUtil.getResourceLocalPath(shopResourceInfoEvent));
			if (mCurrentCategoryPosition != position) {
				onCategoryItemClick(position, mCateAdapter.getItem(position));
				if (mRecyclerViewStampCategory != null) {
					mRecyclerViewStampCategory.post(new Runnable() {
						@Override
						public void run() {
                    	mRecyclerViewStampCategory.smoothScrollToPosition(position);
						}
					});
				}
			}
			break;
		}
	}

	@Override
	public void onShopResourceInfoAttached(List<ShopResourcePackageV2> packages, int category) {
		// An empty or null package list leaves the strip unchanged.
		if (packages == null || packages.isEmpty()) {
		} else {
			if (mCateAdapter != null && category == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
				final List<StampCategory> stampCategories = new LinkedList<>();
				for (ShopResourcePackageV2 pkg : packages) {
					String rootPath = ResourceUtil.getResourceLocalPath(pkg);
					// Each package becomes a cloud category built on its local path, carrying its
					// ids and URLs, and is marked not yet fetched.
					StampCategory stampCategory = new StampCategory(mContext, rootPath);
					stampCategory.setShopResourcePackageV2(new ResourceInfo(pkg.getId(), pkg.getShoptype(), pkg
							.getTipType(), pkg.getRecommended(), pkg.getCategory()));
					stampCategory.setResId(pkg.getId());
					stampCategory.setThumbNetUrl(pkg.getImgurl());
					stampCategory.setPackageNetUrl(pkg.getPackageurl());
					stampCategory.setName(pkg.getEventname());
					stampCategory.setYunStamp(true);
					mStampsMap.put(pkg.getId(), false);
					stampCategories.add(stampCategory);
				}
				StampCategoryFactory.reset();
				mCateAdapter.setNetCates(stampCategories, mStampsMap);
				// The open category's index is shifted by the number of shop categories, for
				// example position 2 with three packages becomes 5, so the highlight and scroll
				// follow it.
				if (mCurrentCategoryPosition != -1) {
					// 记录被改变
					mCurrentCategoryPosition = mCurrentCategoryPosition + stampCategories.size();
					if (mCateAdapter != null) {
						mCateAdapter.setSelect(mCurrentCategoryPosition);
					}
				}
				// The refresh and scroll are posted; the scroll happens only when the shifted
				// position is within the adapter's item count.
				post(new Runnable() {
					@Override
					public void run() {
						mCateAdapter.notifyDataSetChanged();
						if (mRecyclerViewStampCategory != null && mCurrentCategoryPosition != -1
								&& mCurrentCategoryPosition < mCateAdapter.getItemCount()) {
							mRecyclerViewStampCategory.smoothScrollToPosition(mCurrentCategoryPosition);
						}
					}
				});
			}
		}
	}
}
