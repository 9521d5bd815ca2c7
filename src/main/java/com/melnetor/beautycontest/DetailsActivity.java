/*
 * Shows a swipeable pager of contest works passed in the launching intent, with a header for the
 * current work's author, gender and like count. onCreate reads the list, start position and mode
 * from the intent. setAdapter then picks report or delete mode and builds the pager. Each page
 * selection goes through onFreshViewByDetailWorkInfo, which updates mCurrPos, mDetailWorkInfo and
 * the header. The title button opens a report or delete confirmation that calls
 * DetailWksPagePresenterImpl, which answers through onTokenInvalid and reportInvalid. Deleted
 * works collect in mDeleteArrayList and are returned to the caller as the activity result before
 * finishing.
 */
package com.melnetor.beautycontest;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.presenter.impl.DetailWksPagePresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.ui.widget.CustomSizeImageView;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.GlideCircleTransform;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;

/**
 * 
 * 描述：详情页
 *
 */
public class DetailsActivity extends BaseLoginActivity implements View.OnClickListener, PageViewInterface.IDetailPageView {

    /**
     * Intent extra keys: the work list (a Parcelable ArrayList), the start index into it, and the
     * mode, which is one of the two VALUE_TYPE constants below.
     */
    public static final String KEY_DETAILINFO   = "key_detailinfo";
    public static final String KEY_POSITION     = "key_position";
    public static final String KEY_TYPE         = "key_type";
    public static final String VALUE_TYPE_PERSONAL_WORK = "value_type_personal_work";
    public static final String VALUE_TYPE_HOME_PAGER    = "value_type_home_pager";

    /**
     * Presenter that sends report and delete requests and calls back into this activity through
     * the IDetailPageView methods.
     */
    private DetailWksPagePresenterImpl mPresentImpl;
    /**
     * Starts as the other-user like counter, but setAdapter swaps it for the personal counter when
     * the list belongs to the signed-in user, so the count is written to whichever view is
     * visible.
     */
    private TextView mTvLikesCnt                    = null;
    private TextView mTvName                        = null;
    /**
     * The same list instance is handed to DetailViewPagerAdapter, so removing an entry here also
     * changes the adapter's getCount.
     */
    private ArrayList<DetailWorkInfo> mListDetailWorkInfo   = null;
    /**
     * Work shown in the header and acted on by report and delete; kept in step with mCurrPos by
     * onFreshViewByDetailWorkInfo.
     */
    private DetailWorkInfo mDetailWorkInfo;
    private ViewPager mViewPager                    = null;
    private DetailViewPagerAdapter detailViewPagerAdapter;
    /**
     * Replaced in onCreate by the KEY_TYPE extra, so launchers pass that extra; setAdapter and
     * onClick call equals on it.
     */
    private String mType                                    = VALUE_TYPE_PERSONAL_WORK;
    private ImageView mIvHeadIcon                           = null;
    private ImageView mIvOpterBtn                           = null;
    private ImageView mIvGender                             = null;
    /**
     * True only when the list's first entry belongs to the signed-in user; switches the title
     * button and head-image click between delete and report behaviour.
     */
    private boolean mIsDelete                               = false;


    private RelativeLayout mRlPersonalInfo                  = null;

    private UserInfo mSelfUserInfo;

    /**
     * Index of the displayed page in mListDetailWorkInfo; defaults to 0 when KEY_POSITION is
     * absent.
     */
    private int mCurrPos                                    = 0;

    public static int mDisplayHeight = 0;

    /**
     * Every work removed in this session, in deletion order; returned under DELETE_LIST so the
     * caller can drop them from its own list.
     */
    private ArrayList<DetailWorkInfo>  mDeleteArrayList     = new ArrayList<>();

    public static final String DELETE_LIST                  = "delete_list";
    private RelativeLayout mRlOtherLike                     = null;
    private RelativeLayout mRlPersonalLike                  = null;

    /**
     * Built once in initControls and reused for every head image load so all avatars get the same
     * circular crop and 1dp border.
     */
    private GlideCircleTransform mGlideCircleTransform       = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.DetailsActivity");
        super.onCreate(savedInstanceState);
        d = true;
        setContentView(R.layout.activity_work_details);
        mPresentImpl = new DetailWksPagePresenterImpl(this);
        initControls();
        // With no list extra, or an empty list, the activity finishes at once without building the
        // pager.
        if (getIntent()!= null && getIntent().hasExtra(KEY_DETAILINFO)) {
            this.mListDetailWorkInfo = getIntent().getParcelableArrayListExtra(KEY_DETAILINFO);
        }
        if (mListDetailWorkInfo != null && mListDetailWorkInfo.size() > 0) {
            mCurrPos = getIntent().getIntExtra(KEY_POSITION, mCurrPos);
            mType = getIntent().getStringExtra(KEY_TYPE);
            // initControls must have run first because setAdapter changes the views it found, and
            // setAdapter must run before the header refresh so mTvLikesCnt already points at the
            // right counter.
            setAdapter(mCurrPos);
            mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
            // The page listener is attached after setCurrentItem, so it does not fire for the
            // first page; this call fills the header for it.
            onFreshViewByDetailWorkInfo(mCurrPos, mDetailWorkInfo);
        } else {
            finish();
        }
    }

    /**
     * Builds a confirm or close dialog; confirming sends a report for the current work, and the
     * result comes back through reportInvalid.
     */
    private void initReportDialog() {
        Resources resources = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                resources.getString(com.melnetor.common.R.string.text_bct_per_work_report_work_tip),
                resources.getString(com.melnetor.common.R.string.text_bct_dlg_sure),
                resources.getString(com.melnetor.common.R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);

        View view = dialog.findViewById(com.melnetor.filter.R.id.alter_dialog_confirm);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Failures during dismiss are swallowed so the report request below is still sent.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // ingore
                }
                // Uses mDetailWorkInfo as it is at click time, which can differ from when the
                // dialog opened if the user swiped in between.
                mPresentImpl.reportInvalid(1, mDetailWorkInfo.getPid(), "");

            }
        });
        view = dialog.findViewById(com.melnetor.filter.R.id.alter_dialog_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // ingore
                }
            }
        });
    }

    /**
     * Confirmation for deleting the current work; only reachable in delete mode, where the list
     * holds the signed-in user's own works.
     */
    private void initDeleteDialog() {
        Resources resources = getResources();
        final Dialog dialog = NoticeDialog.showNormalAlterDialog(this,
                resources.getString(com.melnetor.common.R.string.text_bct_dlg_delete_msg),
                resources.getString(com.melnetor.common.R.string.text_bct_dlg_sure),
                resources.getString(com.melnetor.common.R.string.text_bct_dlg_close), null, null);
        dialog.setCanceledOnTouchOutside(true);
        View view = dialog.findViewById(com.melnetor.filter.R.id.alter_dialog_confirm);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // ingore
                }

                // Without a signed-in user nothing happens after dismissing: no request and no
                // local removal.
                if (mSelfUserInfo != null) {
                    OnEvent_2_30.onEventWithoutArgs(DetailsActivity.this, "challengeActivity_delete_click");

                    int size = mListDetailWorkInfo.size();

                    // The server delete is requested and the local list is changed straight away,
                    // without waiting for a result here.
                    mPresentImpl.deleteWork(mDetailWorkInfo.getPid(),mDetailWorkInfo.getAcId(),
                            mSelfUserInfo.uid, mSelfUserInfo.token);

                    // On the last page the entry is removed and no header refresh is done here;
                    // mCurrPos and mDetailWorkInfo are reset below from the pager's current item.
                    if (mCurrPos == size - 1) { // 最右一页删除

                        mDeleteArrayList.add(mDetailWorkInfo);
                        mListDetailWorkInfo.remove(mCurrPos);
                    } else {
                        // Otherwise the header shows the next work. With size 3 and mCurrPos 1,
                        // entry 2 is read, entry 1 is removed, and the header refreshes for that
                        // work (which is now at index 1) with pos 2.
                        int currPos = mCurrPos + 1;
                        DetailWorkInfo currDetailWorkInfo = mListDetailWorkInfo.get(currPos);
                        mDeleteArrayList.add(mDetailWorkInfo);
                        mListDetailWorkInfo.remove(mCurrPos);
                        onFreshViewByDetailWorkInfo(currPos, currDetailWorkInfo);
                    }
                    // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
                    // every page; the pager's current item then decides the final mCurrPos and
                    // mDetailWorkInfo.
                    if (mListDetailWorkInfo.size() > 0) {
                        detailViewPagerAdapter.notifyDataSetChanged();
                        mCurrPos = mViewPager.getCurrentItem();
                        mDetailWorkInfo = mListDetailWorkInfo.get(mCurrPos);
                    } else {
                        // When the last work is deleted, the accumulated list is set as the result
                        // before finishing, since no page remains to show.
                        sendDeleteIntent();
                        finish();
                    }
                }
            }
        });
        view = dialog.findViewById(com.melnetor.filter.R.id.alter_dialog_cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // ingore
                }
            }
        });
    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, com.melnetor.common.R.string.str_login_tokeninvalid);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, 0x10);
        OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");

    }

    @Override
    public void reportInvalid(boolean isSucc) {
        // A failed report gives no feedback; only success shows a toast.
        if (isSucc) {
            ToastUtil.showShortToast(this, com.melnetor.common.R.string.report_invalid);
        }
    }

    private void initControls() {

        // Circle transform for avatars: the border colour comes from resources and the width is
        // 1dp converted to pixels.
        mGlideCircleTransform = new GlideCircleTransform(getApplicationContext(), getResources().getColor(R.color.home_pager_head_circle), UIUtils.dp2px(this,1.0f));

        // Below API 21 a separate line view is shown under the title bar.
        if (Build.VERSION.SDK_INT < 21) { // 5.0以下增加一条线，让标题栏下部有线
            findViewById(com.melnetor.common.R.id.top_line).setVisibility(View.VISIBLE);
        }

        mRlPersonalInfo = (RelativeLayout)findViewById(R.id.personal_info_rl);
        mIvHeadIcon = (ImageView)findViewById(R.id.head_image);
        mIvHeadIcon.setOnClickListener(this);
        mIvGender = (ImageView)findViewById(R.id.head_gender_image);
        mTvName = (TextView)findViewById(R.id.tv_head_name);
        mViewPager = (ViewPager)findViewById(com.melnetor.makeup.R.id.viewpager_content);

        TextView tvCenter = (TextView) findViewById(com.melnetor.common.R.id.tv_title_center);
        tvCenter.setText(com.melnetor.common.R.string.text_bct_detail_title);
        View ivLeft = findViewById(com.melnetor.common.R.id.iv_back);
        ivLeft.setOnClickListener(this);

        // Report mode is the default until setAdapter finds that the works belong to the signed-in
        // user.
        mIsDelete = false;
        mIvOpterBtn = (ImageView)findViewById(R.id.iv_title_btn);
        mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
        mIvOpterBtn.setOnClickListener(this);

        mRlOtherLike = (RelativeLayout)findViewById(R.id.tv_likes_rl);
        mTvLikesCnt = (TextView) findViewById(R.id.tv_likes);

    }

    /**
     * Decides the header layout and the title button mode, then attaches a fresh adapter and jumps
     * to currPos without animation.
     */
    private void setAdapter(int currPos) {
        if (mListDetailWorkInfo == null || mListDetailWorkInfo.size() <= 0) {
            return;
        }

        // Home-page mode always shows the author block and the other-user like counter and uses
        // report mode, whatever the login state.
        if(mType.equals(VALUE_TYPE_HOME_PAGER)) { //首页
            mRlPersonalInfo.setVisibility(View.VISIBLE);
            mRlOtherLike.setVisibility(View.VISIBLE);

            mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
            mIsDelete = false;
        } else { //我的作品
            // In personal-works mode ownership is decided by the first entry's uid alone, so the
            // whole list is treated as one user's works. If no user is signed in, neither branch
            // runs and the defaults from initControls stay.
            mSelfUserInfo = LoginManager.getIntance().getUserInfo(this);
            if (mSelfUserInfo != null && !TextUtils.isEmpty(mSelfUserInfo.uid)) {
                if (mSelfUserInfo.uid.equals(mListDetailWorkInfo.get(0).getUid())) { //和本人相合

                    // Own works hide the author block and show the personal like counter, and
                    // mTvLikesCnt is rebound so later count updates go to it.
                    mRlPersonalLike = (RelativeLayout)findViewById(R.id.personal_tv_likes_rl);
                    mRlPersonalLike.setVisibility(View.VISIBLE);
                    mTvLikesCnt = (TextView) findViewById(R.id.personal_tv_likes);

                    mIvOpterBtn.setImageResource(R.drawable.home_pager_delete_selector);
                    mIsDelete = true;

                    mRlPersonalInfo.setVisibility(View.GONE);
                } else {
                    mIvOpterBtn.setImageResource(R.drawable.home_pager_report_selector);
                    mIsDelete = false;
                    mRlPersonalInfo.setVisibility(View.VISIBLE);

                }
            }
        }

        detailViewPagerAdapter = new DetailViewPagerAdapter(this, mListDetailWorkInfo);
        mViewPager.setAdapter(detailViewPagerAdapter);
        mViewPager.setCurrentItem(currPos, false);

        // Every page selection, including ones caused by notifyDataSetChanged after a delete,
        // refreshes the header from the list entry at that position.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                DetailWorkInfo currDetailWorkInfo = mListDetailWorkInfo.get(position);
                onFreshViewByDetailWorkInfo(position, currDetailWorkInfo);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Null entries are ignored, leaving mCurrPos and mDetailWorkInfo unchanged.
     */
    private void onFreshViewByDetailWorkInfo(int pos, DetailWorkInfo detailWorkInfo) {
        if (detailWorkInfo != null) {
            mCurrPos = pos;
            mDetailWorkInfo = detailWorkInfo;

            setLikeAndDefeatText();
        }
    }

    /**
     * Fills the header from mDetailWorkInfo, so callers set that field first.
     */
    public void setLikeAndDefeatText() {
        // A non-empty avatar URL is loaded through a resized server URI with the circle transform.
        // An empty one shows the placeholder directly so an older image is not left in place.
        if (!TextUtils.isEmpty(mDetailWorkInfo.getHeadImg())) {
            String url = BitmapServerUtil.getResizeBitmapUri(mDetailWorkInfo.getHeadImg(), this);
            Glide.with(this).load(url).apply(new RequestOptions()
                    .placeholder(R.drawable.home_pager_logic_head_icon)
                    .transform(mGlideCircleTransform)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .dontAnimate()
            ).into(mIvHeadIcon);
        } else {
            mIvHeadIcon.setImageResource(R.drawable.home_pager_logic_head_icon);
        }

        if (!TextUtils.isEmpty(mDetailWorkInfo.getUserName())) {
            mTvName.setText(mDetailWorkInfo.getUserName());
        } else {
            mTvName.setText("");
        }
        setLikeAndDefeatText(mDetailWorkInfo.getLikesCount());

        // Gender is compared with the values of ApiManagerV2.TYPE; any other value hides the icon.
        if (mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERMAN.getValue()) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.drawable.home_pager_icon_male);
        } else if(mDetailWorkInfo.getGender() == ApiManagerV2.TYPE.GENDERFEMAL.getValue()) {
            mIvGender.setVisibility(View.VISIBLE);
            mIvGender.setImageResource(R.drawable.home_pager_icon_female);
        } else {
            mIvGender.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the like count as styled spannable text into whichever counter mTvLikesCnt points at.
     */
    public void setLikeAndDefeatText(int likesCount) {
        final String getsStr = getResources().getString(com.melnetor.common.R.string.text_bct_likes_count);
        // If building the styled text throws, the fallback formats the raw count into the
        // likes-count resource string.
        try {
            String likesStr = Util.transformString(likesCount);

            SpannableStringBuilder spannable = new SpannableStringBuilder(likesStr);
            TextAppearanceSpan smallFontAppearance = new TextAppearanceSpan(this, R.style.style_bct_detail_small_text);
            TextAppearanceSpan largefontAppearance = new TextAppearanceSpan(this, R.style.style_bct_detail_large_text);
            spannable.setSpan(smallFontAppearance, 0, likesStr.length() - likesStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(largefontAppearance, likesStr.length() - likesStr.length(), likesStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTvLikesCnt.setText(spannable, TextView.BufferType.SPANNABLE);
        } catch (Exception E) {
            mTvLikesCnt.setText(String.format(getsStr, String.valueOf(likesCount)));
        }
    }

    @Override
    public void onClick(View v) {
        // Back arrow, head image and title button are the only clicks handled here.
        switch (v.getId()) {
            case com.melnetor.common.R.id.iv_back:
                // The back arrow returns deletions only in personal-works mode, where deleting is
                // possible.
                if (mType.equals(VALUE_TYPE_PERSONAL_WORK)) {
                    sendDeleteIntent();
                }
                finish();
                break;
            case R.id.head_image:
                // finish is called before the next activity starts; in home-page mode the author's
                // personal works page opens, using the current work's name, gender, avatar and
                // uid.
                this.finish();
                if (mType.equals(VALUE_TYPE_HOME_PAGER)) {
                    openPersonalWorks(mDetailWorkInfo.getUserName(), mDetailWorkInfo.getGender(), mDetailWorkInfo.getHeadImg(), mDetailWorkInfo.getUid(),null);
                } else {
                    if (mIsDelete) { //是否作品
                        sendDeleteIntent();
                    }
                }
                break;
            case R.id.iv_title_btn:
                // The same button deletes for own works and reports for everyone else, depending
                // on mIsDelete from setAdapter.
                if (mIsDelete) {
                    initDeleteDialog();
                } else {
                    initReportDialog();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back always sets the result, even when the list is empty, so the caller can
        // read DELETE_LIST on every return.
        sendDeleteIntent();
        super.onBackPressed();
    }

    /**
     * Sets RESULT_OK with the deleted works; it only records the result, and callers finish the
     * activity themselves.
     */
    private void sendDeleteIntent() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(DELETE_LIST, mDeleteArrayList);
        DetailsActivity.this.setResult(RESULT_OK, intent);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.DetailsActivity");
        super.onResume();
        // The detail-time event starts on each resume and ends in onPause, so only visible time is
        // counted.
        OnEvent_2_30.onEventBegin("challengeActivity_detail_time");
    }
    @Override
    protected void onPause() {
        super.onPause();
        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_detail_time");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEventBusLoginAttached(UserInfo userInfo) {
        super.onEventBusLoginAttached(userInfo);

        if (userInfo != null) {
            showSignedInUser(userInfo);
        }
    }

    /**
     * Pager adapter that inflates one image page per work, reading from the list shared with the
     * activity.
     */
    public static class DetailViewPagerAdapter extends PagerAdapter {

        private Context mContext                 = null;
        private ArrayList<DetailWorkInfo> mList  = null;

        public DetailViewPagerAdapter(Context context, ArrayList<DetailWorkInfo> list) {
            mContext = context;
            mList = list;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated without a parent and added to the container by hand; the
            // returned layout is the key that isViewFromObject compares by identity.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.activity_detail_item_view, null);
            CustomSizeImageView imageView = (CustomSizeImageView)layout.findViewById(R.id.detail_item_iv);
            imageView.setAdjustViewBounds(true);
            imageView.enable();
            container.addView(layout);

            DetailWorkInfo detailWorkInfo = mList.get(position);
            // Entries that are null or have no image URL keep the inflated view's default content.
            if (detailWorkInfo != null && !TextUtils.isEmpty(detailWorkInfo.getImgUrl())) {
                Glide.with(mContext).asBitmap().load(detailWorkInfo.getImgUrl()).apply(new RequestOptions()
                        .placeholder(com.melnetor.common.R.drawable.browse_defualt)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .dontAnimate()
                ).into(imageView);
            }
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
            // Clears any pending or finished Glide load on the page before removing it.
            Glide.with(mContext).clear((View) view);
            container.removeView((View)view);
        }

        @Override
        public int getItemPosition(Object object) {
            // Treats every existing page as gone on each data change, so after a deletion all
            // pages are rebuilt with their new indices instead of showing stale content.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public int getCount() {
            // A null list gives an empty pager rather than an exception.
            return mList == null ? 0 : mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.DetailsActivity");
        super.onStart();
    }
}
