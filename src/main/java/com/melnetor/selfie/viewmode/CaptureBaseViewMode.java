package com.melnetor.selfie.viewmode;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydelor.watermark.WatermarkFactory;
import com.cydelor.watermark.WatermarkListView;
import com.ixtanex.hz.selfportrait.editor.FilterRecycleItemAdapter;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterView;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.camera.RotateImageView;

/**
 * The controls laid over a photo or camera frame: a top bar (mTopContainer, filled by the
 * subclass), the watermark over the photo (a tap opens the watermark picker), the beautify level
 * panel (levels 0..4) and the filter list above the bottom bar, and the bottom bar with the level
 * button, takePic (mDoneBtn) and the filter button. They are inflated into the host's
 * view_mode_container, which lies over the FilterView.
 */
public class CaptureBaseViewMode {
    protected Activity mActivity;
    protected AppConfig mAppConfig = AppConfig.getInstance();
    /** 1 for a live camera frame, 2 for a taken photo. */
    protected int mMode;
    protected View mRootView;
    protected ViewGroup mTopContainer;
    protected View mTopBar;
    protected ImageView mDoneBtn;
    /** The beautify level panel. */
    protected View mAboveBottomView;
    protected View mFilterListLayout;
    protected RecyclerView mFilterList;
    protected FilterRecycleItemAdapter mFilterRecyclerAdapter;
    protected FilterView mFilterView;
    protected int mBeautifyLevel;
    protected RotateImageView mBeautifyLevelBtn, mFilterBtn;
    protected int[] mBeautifyLevelRes = {R.drawable.pre_level_0_selected, R.drawable.pre_level_1_selected,
            R.drawable.pre_level_2_selected, R.drawable.pre_level_3_selected, R.drawable.pre_level_4_selected};
    protected int[] mBeautifyLevelResHd = {R.drawable.pre_level_0_hd, R.drawable.pre_level_1_hd,
            R.drawable.pre_level_2_hd, R.drawable.pre_level_3_hd, R.drawable.pre_level_4_hd};
    protected int[] mLevelNormalRes = {R.drawable.pre_level_0_normal, R.drawable.pre_level_1_normal,
            R.drawable.pre_level_2_normal, R.drawable.pre_level_3_normal, R.drawable.pre_level_4_normal};
    protected int[] mLevelSelectedRes = mBeautifyLevelRes;
    protected ImageView[] mLevelImages;
    protected WatermarkListView mWatermarkList;
    protected ImageView mWatermarkView;
    protected Animation mWatermarkHideAnim;
    protected boolean mStartFromOtherApp;

    private View mBottomMenu;
    private TextView mProgressText;
    private final Runnable mHideProgressText = new Runnable() {
        @Override
        public void run() {
            mProgressText.setVisibility(View.GONE);
        }
    };

    public CaptureBaseViewMode(Activity activity, FilterView filterView, int mode) {
        mActivity = activity;
        mFilterView = filterView;
        mMode = mode;
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.view_mode_container);
        mRootView = LayoutInflater.from(activity).inflate(R.layout.view_mode_capture_base, container, false);
        container.addView(mRootView);

        mTopBar = mRootView.findViewById(R.id.top_bar);
        mTopContainer = (ViewGroup) mRootView.findViewById(R.id.top_container);
        mDoneBtn = (ImageView) mRootView.findViewById(R.id.takePic);
        mProgressText = (TextView) mRootView.findViewById(R.id.tv_progress_text);
        mBottomMenu = mRootView.findViewById(R.id.bottom_menu);
        mWatermarkList = (WatermarkListView) mRootView.findViewById(R.id.watermark_list);
        mWatermarkHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        mWatermarkHideAnim.setDuration(200);

        View.OnClickListener panelToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean level = v == mBeautifyLevelBtn;
                View panel = level ? mAboveBottomView : mFilterListLayout;
                showAboveBottomView(panel.getVisibility() == View.VISIBLE ? 0 : level ? 1 : 2);
            }
        };
        mBeautifyLevelBtn = (RotateImageView) mRootView.findViewById(R.id.ctpercent);
        mBeautifyLevelBtn.setOnClickListener(panelToggle);
        mFilterBtn = (RotateImageView) mRootView.findViewById(R.id.ctfilter);
        mFilterBtn.setOnClickListener(panelToggle);

        mAboveBottomView = mRootView.findViewById(R.id.level_panel);
        int[] levelIds = {R.id.level_0, R.id.level_1, R.id.level_2, R.id.level_3, R.id.level_4};
        mLevelImages = new ImageView[levelIds.length];
        for (int i = 0; i < levelIds.length; i++) {
            final int level = i;
            mLevelImages[i] = (ImageView) mRootView.findViewById(levelIds[i]);
            mLevelImages[i].setImageResource(mLevelNormalRes[i]);
            mLevelImages[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBeautifyLevel(level);
                }
            });
        }

        mFilterListLayout = mRootView.findViewById(R.id.filter_list_layout);
        mFilterList = (RecyclerView) mRootView.findViewById(R.id.filter_list);
        mFilterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        String newFilters = activity.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE)
                .getString("newFilterNameList", "");
        mFilterRecyclerAdapter = new FilterRecycleItemAdapter(activity, newFilters,
                new FilterRecycleItemAdapter.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelectedListener(int position, Filter filter) {
                        setFilter(position, 0);
                    }

                    @Override
                    public void onDownFilterStore() {
                        // This list has no store entry.
                    }
                });
        mFilterList.setAdapter(mFilterRecyclerAdapter);
        if (mAppConfig.isFeatureUsedAfterUpdate(AppConfig.SP_KEY_FILTER_NEW)) {
            mRootView.findViewById(R.id.tag_new_btn_filter).setVisibility(View.VISIBLE);
        }

        // The watermark shown is the stored one (index 0, none, is kept but transparent).
        int watermarkIndex = mAppConfig.getWaterMarkIndex();
        mWatermarkView = (ImageView) mRootView.findViewById(R.id.iv_watermark);
        mWatermarkView.setImageResource(WatermarkFactory.createWatermarkList().get(watermarkIndex).mImageResId);
        mWatermarkView.setAlpha(watermarkIndex == 0 ? 0f : 1f);
        mWatermarkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenus();
                mWatermarkList.setVisibility(View.VISIBLE);
            }
        });
    }

    /** 0 hides both panels, 1 shows the beautify level panel, 2 the filter list. */
    protected void showAboveBottomView(int which) {
        mAboveBottomView.setVisibility(which == 1 ? View.VISIBLE : View.GONE);
        mFilterListLayout.setVisibility(which == 2 ? View.VISIBLE : View.GONE);
        mBeautifyLevelBtn.setSelected(which == 1);
        mFilterBtn.setSelected(which == 2);
        if (which != 0) {
            mWatermarkList.setVisibility(View.GONE);
            setBottomMenuVisible(true);
        }
    }

    /** Shows text in the middle of the screen for a second, at the given size in sp. */
    protected void showProgressText(String text, int textSizeSp) {
        mProgressText.setText(text);
        mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.removeCallbacks(mHideProgressText);
        mProgressText.postDelayed(mHideProgressText, 1000);
    }

    public int getBeautifyLevel() {
        return mBeautifyLevel;
    }

    protected void setBeautifyLevel(int level) {
        mLevelImages[mBeautifyLevel].setImageResource(mLevelNormalRes[mBeautifyLevel]);
        mBeautifyLevel = level;
        mLevelImages[level].setImageResource(mLevelSelectedRes[level]);
        mBeautifyLevelBtn.setImageResource(mBeautifyLevelRes[level]);
        showProgressText(mActivity.getString(R.string.makeup_level_hint) + level, 20);
    }

    /** Shows the end of the list, where filters newer than this version's are. */
    protected void filterListScrollToLastPosition() {
        mFilterList.scrollToPosition(mFilterRecyclerAdapter.getItemCount() - 1);
    }

    /** Brings the chosen filter into view in the list. */
    protected void refreshFilterPreview() {
        mFilterList.scrollToPosition(mFilterRecyclerAdapter.getCurrentIndex());
    }

    /** After a save: from another app a saved photo closes the screen (the host has set the result), else a toast. */
    protected void onSaveFinished(boolean success) {
        if (success && mStartFromOtherApp) {
            mActivity.finish();
            return;
        }
        Toast.makeText(mActivity, success ? R.string.edit_save_succeed : R.string.file_save_failed,
                Toast.LENGTH_SHORT).show();
    }

    /** Takes down the first-time watermark tip (the host's views) for good. */
    protected void hideWatermarkTip() {
        mActivity.findViewById(R.id.bg_watermark).setVisibility(View.GONE);
        mActivity.findViewById(R.id.iv_watermark_tip_image).setVisibility(View.GONE);
        mActivity.findViewById(R.id.rl_watermark_tip).setVisibility(View.GONE);
        mWatermarkView.setVisibility(View.VISIBLE);
        mAppConfig.setPreferenceBooleanValue("sp_key_first_watermark_tips", false);
    }

    /** The level panel and the filter list sit in one bottom menu above the bottom bar. */
    protected void setBottomMenuVisible(boolean visible) {
        mBottomMenu.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Opened by another app for a photo: a saved photo goes back to it. */
    protected void setupStartFromOtherApp() {
        mStartFromOtherApp = true;
    }

    public void resume() {
        mFilterView.onResume();
    }

    public void destroy() {
        mProgressText.removeCallbacks(mHideProgressText);
    }

    public void hideMenus() {
        showAboveBottomView(0);
        mWatermarkList.setVisibility(View.GONE);
    }

    /** Shows the filter at the list's index; type 1 is the first one set, 0 a pick from the list. */
    public int setFilter(int index, int type) {
        mFilterRecyclerAdapter.setCurrentFilter(index);
        mFilterView.setFilter(mFilterRecyclerAdapter.getFilter(index));
        mAppConfig.mFilterIndex = index;
        refreshFilterPreview();
        return index;
    }

    /** Subclasses attach the watermark picker; the base only shows the stored watermark. */
    protected void setupWatermark() {
    }
}
