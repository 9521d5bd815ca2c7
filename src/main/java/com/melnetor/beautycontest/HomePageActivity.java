/*
 * Runs the contest home screen, showing campaign details, a two-column ranking grid and a bottom
 * bar for voting or joining, and routes the user through login, photo cropping and upload. The
 * activity acts as the view for HomePagePresenterImpl: the presenter is started once storage
 * permission is requested, and it calls back into onCompaignInfoAttached, onRankListAttached and
 * onUserPhotoCountAttached. Campaign info read from preferences is shown first and replaced when
 * fresh data arrives, and every fresh copy is written back to preferences. Login, crop and upload
 * screens are opened with request codes that onActivityResult matches to resume the flow that was
 * interrupted.
 */
package com.melnetor.beautycontest;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.presenter.impl.HomePagePresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.ui.widget.ExpandLayout;
import com.melnetor.beautycontest.ui.widget.TwoLabelBottomLayout;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.voteview.BootAnimation;
import com.melnetor.common.R;
import com.melnetor.event.ShareWebUtil;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_22;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_50;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.FileUtil;
import com.melnetor.util.LocationManager;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ScreenSizeUtil;
import com.melnetor.util.SharedPreferencesUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.Util;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.login.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Activity(path = "bcthomepage")
public class HomePageActivity extends BaseLoginActivity implements View.OnClickListener, OnItemClickListener,
        PageViewInterface.IHomePageView, TwoLabelBottomLayout.checkListener {
    /**
     * Extra key that carries the current CampaignInfo to the vote and join screens.
     */
    public static final String INTENT_KEY_CAMPAIGNINFO = "intent_key_campaigninfo";

    private HomePagePresenterImpl mBeautyHomePresenter = null;

    private TextView mTvTicketBtn;
    private TextView mTvGetTicket;

    private ExpandLayout mExpandLayout = null;
    private RecyclerView mRecyclerViewRankList = null;
    private TextView mTvRankHint = null;
    private TwoLabelBottomLayout mTwoLabelBottomLayout = null;

    private ImageView mIvNoRanks = null;
    private ImageView mIvBannerTop = null;

    private RankingsAdapter mRankAdapter = null;

    /**
     * Copy of the latest ranking list. Item clicks index into it, and it is passed whole to the
     * detail screen.
     */
    private ArrayList<DetailWorkInfo> mRankDetailWorksList = new ArrayList<>();

    public static final String H5PATH = "http://vote.example/challgengeVote.html";
    /**
     * Enabled flag from the latest campaign info. It decides whether the invite layout and the
     * bottom bar are shown.
     */
    private boolean mIsCompaignEnable = false;
    /**
     * True only while onCreate replays cached info, so a disabled campaign hides the bottom bar at
     * once instead of fading it.
     */
    private boolean mIsCompaignEnableFromCache = false;


    private View mViewOnclick;
    private TextView mTvBctUnLoginSubmit = null;
    private String[] mSharePackName = {
            ShareWebUtil.FACEBOOK, ShareWebUtil.WHATSAPP, ShareWebUtil.MORE
    };

    private ImageView mIvPersonCenter = null;
    private ImageView mBackIm;
    private CampaignInfo mCampaignInfo = null;

    /**
     * Request code used when starting the upload screen from postPicture.
     */
    public static final int REQUEST_UPLOAD = 259;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.HomePageActivity");

        // Set before super.onCreate so the base activity sees it during its own setup.
        mPreCreateFlag = true;
        super.onCreate(savedInstanceState);

        // Image data this activity was launched with, if any. When present, the join flow starts
        // right after setup.
        mUri = getIntent().getData();
        // network error.
        if (!CommonUtil.isNetworkAvailable(this)) {
            ToastUtil.showShortToast(this, R.string.common_network_error);
            finish();
        }else {
            // The slow-network notice is skipped when an image was passed in, because that launch
            // goes straight to the join flow.
            if (CommonUtil.isSickNetWork(this) && mUri == null) {
                NoticeDialog.showSickNetDialog(this);
                OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_2gNetwork_show");
            }

            setContentView(com.melnetor.selfie.R.layout.activity_beautyct_homepage);

            mBeautyHomePresenter = new HomePagePresenterImpl(this);
            mBeautyHomePresenter.setActivity(this);
            initControls();


            // show the cached campaign information until the fresh one arrives
            mCampaignInfo = SharedPreferencesUtil.getObject(this, "CampaignInfoV2", CampaignInfo.class);
            if (null != mCampaignInfo) {
                mIsCompaignEnableFromCache = true;
                onCompaignInfoAttached(mCampaignInfo);
                mIsCompaignEnableFromCache = false;
            }

            // The presenter starts here only if the permission is already held. Otherwise
            // onRequestPermissionsResult starts it.
            if(PermissionUtil.requestExternalStoragePermission(this)){
                mBeautyHomePresenter.start();
            }

            BootAnimation.initBitmap(getApplicationContext());

            if (mUri != null) {
                jumpToJoinActivity();
            }

            // The location manager lives on the shared config and is created once. Recording
            // starts only when location permission is held, and onDestroy stops it.
            if(mConfig.mLocationManager == null){
                mConfig.mLocationManager = new LocationManager(this);
            }
            if(PermissionUtil.requestLocationPermission(this) ){
                if(mConfig.mLocationManager != null){
                    mConfig.mLocationManager.recordLocation(true);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mBeautyHomePresenter) {
            mBeautyHomePresenter.onDestroy();
        }
        BootAnimation.destroyBitmap();
        if(mConfig.mLocationManager != null){
            mConfig.mLocationManager.recordLocation(false);
        }
    }

    private void initControls() {
        int width = ScreenSizeUtil.getScreenWidth();

        // On API levels below 21 a separate top line view is made visible.
        if(Build.VERSION.SDK_INT < 21){
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.tv_title_center)).setText(R.string.text_bct_ranklist_challenge);

        mIvBannerTop = (ImageView) findViewById(com.melnetor.selfie.R.id.iv_banner_top);

        mBackIm = (ImageView) findViewById(R.id.iv_back);
        mBackIm.setOnClickListener(this);
        // screen height without the title bar
        contentHeight = (int)(getWindowManager().getDefaultDisplay().getHeight() - getResources().getDimension(com.melnetor.selfie.R.dimen.activity_titlebar_height));

        mIvNoRanks = (ImageView)findViewById(com.melnetor.selfie.R.id.iv_no_rank);
        mTvRankHint = (TextView)findViewById(com.melnetor.selfie.R.id.tv_rank_hint);

        mExpandLayout = (ExpandLayout)findViewById(com.melnetor.selfie.R.id.expandlayout);
        mTwoLabelBottomLayout = (TwoLabelBottomLayout)findViewById(com.melnetor.selfie.R.id.layout_two_label_bottom);
        mTwoLabelBottomLayout.setCheckListener(this);

        mRecyclerViewRankList = (RecyclerView)findViewById(com.melnetor.selfie.R.id.recyclerview_ranklist);
        // The grid has two columns and cannot scroll itself, so calculateHeightAndSet must size it
        // to hold every row.
        mRecyclerViewRankList.setLayoutManager(new DesignGridLayoutManager(this, 2));
        mRecyclerViewRankList.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this, 6.0f)));

        // Fits the default banner's bitmap bounds into the screen size and uses the fitted height
        // for the banner view, so the placeholder and the loaded image keep the same height.
        Rect rect = BitmapUtil.getBitmapBounds(getResources(), R.drawable.ic_defualt_banner);
        RectF wrapRect = BitmapUtil.caculateFitinSize(mConfig.screenWidth, mConfig.screenHeight, rect.width(), rect.height());
        if(mIvBannerTop.getLayoutParams() != null){
            mIvBannerTop.getLayoutParams().height = (int)wrapRect.height();
        }

        mTvTicketBtn = (TextView) findViewById(com.melnetor.selfie.R.id.ticket_btn);
        mTvBctUnLoginSubmit = (TextView) findViewById(com.melnetor.selfie.R.id.tv_bct_unlogin_submit);
        mTvTicketBtn.setOnClickListener(this);
        mTvGetTicket = (TextView) findViewById(com.melnetor.selfie.R.id.tv_get_ticket);
        // The get-ticket button takes 66% of the screen width, multiplied before dividing so
        // integer math keeps precision. For example, 1080 * 66 / 100 = 712 px.
        int w = width*66/100;
        ViewGroup.LayoutParams params = mTvGetTicket.getLayoutParams();
        params.width = w;
        mTvGetTicket.setLayoutParams(params);
        mTvGetTicket.setText(R.string.dialog_share_get_ticket_me);
        mTvGetTicket.setOnClickListener(this);

        mIvPersonCenter = (ImageView) findViewById(com.melnetor.selfie.R.id.iv_login_btn);
        mIvPersonCenter.setVisibility(View.VISIBLE);
        mIvPersonCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "challenge_personal_head_btn_click");
                clickPersonCenter();
            }
        });
    }

    /**
     * A logged-in user opens the personal center directly. Otherwise login opens with request code
     * 8, and onActivityResult calls this method again after a successful login.
     */
    private void clickPersonCenter() {
        UserInfo userInfo = LoginManager.getIntance().getUserInfo(this);
        if (userInfo != null) {
            openPersonalCenter(userInfo);
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 8);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
        }
    }

    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the storage code the presenter is started whatever the grant result. For location,
        // recording starts only when the first result is a grant.
        switch(requestCode){
            case PermissionUtil.REQUEST_CODE_STORAGE:
                mBeautyHomePresenter.start();
                break;

            case PermissionUtil.REQUEST_CODE_LOCATION:
                if(0 < grantResults.length && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(mConfig.mLocationManager != null){
                        mConfig.mLocationManager.recordLocation(true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCompaignInfoAttached(CampaignInfo info) {
        if (info == null) {
            mTvRankHint.setVisibility(View.GONE);
        } else {
            mCampaignInfo = info;

            // Every non-null info is saved, so the next launch can show it before the network
            // answers.
            SharedPreferencesUtil.putObject(this, "CampaignInfoV2", info);

            // An empty hint leaves the hint view's current visibility unchanged.
            if(!TextUtils.isEmpty(info.getRankHint())){
                mTvRankHint.setVisibility(View.VISIBLE);
                mTvRankHint.setText(info.getRankHint());
            }

            mExpandLayout.setText(info.getWinning(), ExpandLayout.TYPE.WINNING);
            mExpandLayout.setText(info.getTips(), ExpandLayout.TYPE.TIPS);
            mExpandLayout.setTitle(info.getDescTitle());
            mExpandLayout.setDescription(info.getDescription());
            mIsCompaignEnable = info.getIsEnable();
            // Runs before the bottom bar changes so the invite layout reflects the new enabled
            // flag.
            updateInviteLayoutUI();
            if (mIsCompaignEnable) {
                //no need to fadeout bottom layout when enable
                if(bottomFadeAnimator != null){
                    try {
                        bottomFadeAnimator.cancel();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    bottomFadeAnimator = null;
                }
                mTwoLabelBottomLayout.setAlpha(1.0f);
                mTwoLabelBottomLayout.setBtnEnable(true);
                mTwoLabelBottomLayout.setVisibility(View.VISIBLE);
            } else {
                // Cached disabled info hides the bar without animation. The list height is
                // recomputed on a later handler turn because its bottom margin depends on the
                // bar's visibility.
                if(mIsCompaignEnableFromCache) {
                    //no need to fadeout bottom layout from cache
                    mTwoLabelBottomLayout.setAlpha(0f);
                    if (null != mTwoLabelBottomLayout) {
                        mTwoLabelBottomLayout.setVisibility(View.GONE);
                    }
                    if (null != mRankAdapter) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                calculateHeightAndSet();
                            }
                        });
                    }
                } else {
                    // Fresh disabled info fades a visible bar out once. fadeOutStarted is never
                    // reset, so a later disabled update does not start a second fade.
                    if (mTwoLabelBottomLayout.getVisibility() == View.VISIBLE) {
                        if(!fadeOutStarted) {
                            fadeOutStarted = true;
                            // Buttons are disabled first so taps during the fade do nothing.
                            mTwoLabelBottomLayout.setBtnEnable(false);
                            bottomFadeAnimator = ObjectAnimator.ofFloat(mTwoLabelBottomLayout, "alpha", 1.0f, 0.0f)
                                            .setDuration(500);
                            bottomFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float alpha = (float) animation.getAnimatedValue();
                                    // The final update frame has alpha 0. At that point the bar is
                                    // removed from layout and the list loses the bottom margin it
                                    // kept for the bar.
                                    if (alpha == 0.0f) {
                                        if (null != mTwoLabelBottomLayout) {
                                            mTwoLabelBottomLayout.setVisibility(View.GONE);
                                        }
                                        if (null != mRankAdapter) {
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    calculateHeightAndSet();
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            // The 500 ms fade starts after a 200 ms delay, so the bar is fully
                            // gone about 700 ms after the update.
                            bottomFadeAnimator.setStartDelay(200);
                            bottomFadeAnimator.start();
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(info.getBanner())) {
                // The banner URL is resized for this device before loading. The default banner
                // shows until the image arrives.
                String url = BitmapServerUtil.getResizeBitmapUri(info.getBanner(), getApplicationContext());
                Glide.with(getApplicationContext())
                        .load(url)
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_defualt_banner))
                        .into(mIvBannerTop);
            }
        }
    }

    /**
     * Guards the fade-out so it starts at most once for this activity instance.
     */
    boolean fadeOutStarted = false;
    /**
     * The pending fade animator. It is kept so an enabled update can cancel it.
     */
    ObjectAnimator bottomFadeAnimator = null;

    @Override
    public void onRankListAttached(List<DetailWorkInfo> workList) {
        // A null or empty list shows the no-rank placeholder and leaves the old copy in place.
        if (null != workList && 0 < workList.size()) {
            mRankDetailWorksList.clear();
            mRankDetailWorksList.addAll(workList);

            // Stamps each work with the campaign id, or 1 when no campaign info is known. addAll
            // copies references, so the works shown by the adapter carry the same id.
            for(DetailWorkInfo work: mRankDetailWorksList){
                work.setAcId(mCampaignInfo != null ? mCampaignInfo.getId() : 1);
            }

            // A new adapter is built for each list, and the item click listener is attached to it.
            mRankAdapter = new RankingsAdapter(this, workList);
            mRecyclerViewRankList.setAdapter(mRankAdapter);
            mRankAdapter.setOnItemClickListener(this);
            showNoRankOrPersonalWksAlter(true, true);
        } else {
            showNoRankOrPersonalWksAlter(false, true);
        }
    }

    @Override
    public void onUserPhotoCountAttached(int count) {
        if (count > 0) {
            showShareDialog();
        } else {
            ToastUtil.showShortToast(this, R.string.event_no_work);
        }
    }

    /**
     * With isShowRadio true the placeholder hides and the grid is sized to its items, which needs
     * mRankAdapter to be set. With false the grid hides and, if show is true, the placeholder
     * image is sized.
     */
    private void showNoRankOrPersonalWksAlter(boolean isShowRadio, boolean show) {
        if (isShowRadio) {
            mIvNoRanks.setVisibility(View.GONE);
            mRecyclerViewRankList.setVisibility(show ? View.VISIBLE : View.GONE);
            calculateHeightAndSet();
        } else {
            mRecyclerViewRankList.setVisibility(View.GONE);

            DensityUtil.dip2px(this, 20f);
            // Used as bottom padding so the placeholder image is not hidden behind the bottom bar.
            int bottomHeight = mTwoLabelBottomLayout.getHeight();

            if(show) {
                int noRankPadding = DensityUtil.dip2px(this, 12f);
                mIvNoRanks.setVisibility(View.VISIBLE);
                mIvNoRanks.setImageResource(com.melnetor.selfie.R.drawable.ic_rank_norank_alter);
                ViewGroup.LayoutParams params = mIvNoRanks.getLayoutParams();
                // Placeholder width is the screen width minus both horizontal margins, and its
                // height keeps the bitmap's aspect ratio. For example, w = 1000 and a 500x300
                // bitmap give h = 1000 * 300 / 500 = 600, plus the top padding and bar height.
                int w = (int) (mConfig.screenWidth - 2 * getResources().getDimension(com.melnetor.makeup.R.dimen.activity_horizontal_margin));
                Rect rect = BitmapUtil.getBitmapBounds(getResources(), com.melnetor.selfie.R.drawable.ic_rank_norank_alter);
                int h = w * rect.height() / rect.width();
                params.width = w;
                params.height = h + noRankPadding + bottomHeight;
                mIvNoRanks.setLayoutParams(params);
                mIvNoRanks.setPadding(0, noRankPadding, 0, bottomHeight);
            }
        }

    }

    /**
     * Set in initControls to the screen height minus the title bar height.
     */
    int contentHeight = 0;
    /**
     * Needs mRankAdapter to be non-null. Sets an explicit height that fits every row, because the
     * grid's layout manager refuses vertical scrolling.
     */
    private void calculateHeightAndSet(){
        ViewGroup.LayoutParams params = mRecyclerViewRankList.getLayoutParams();
        mRecyclerViewRankList.setVisibility(View.VISIBLE);
        // two items per row, rows separated by the item spacing
        final int lines = mRankAdapter.getItemCount() % 2 + (mRankAdapter.getItemCount() / 2);
        final int space = DensityUtil.dip2px(this,4);
        final int margin = (int)getResources().getDimension(com.melnetor.selfie.R.dimen.layout_two_label_bottom);
        // Each row adds spacing plus item height, with no spacing after the last row. For example,
        // 3 rows, 12 px spacing and 300 px items give 3 * 312 - 12 = 924 px.
        params.height = lines * (space + mRankAdapter.getItemSize().y) - space;
        // The bottom margin reserves room for the bar only while it is visible, so this is re-run
        // after the bar is hidden.
        if(params instanceof ViewGroup.MarginLayoutParams){
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = mTwoLabelBottomLayout.getVisibility() == View.VISIBLE ? margin : 0;
        }
        mRecyclerViewRankList.setLayoutParams(params);
    }

    @Override
    public void onLabelLayoutChecked(int id, int pos) {
        switch (id) {
            case com.melnetor.selfie.R.id.layout_two_label_bottom:
                // Position 0 opens voting with the campaign info when it is known. Any other
                // position checks the network and then starts the join flow.
                if (pos == 0) {
                    OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_vote_click");
                    Intent intent = new Intent(this, VoteActivity.class);
                    if (null != mCampaignInfo) {
                        intent.putExtra(INTENT_KEY_CAMPAIGNINFO, mCampaignInfo);
                    }
                    startActivity(intent);
                } else {
                    if (!CommonUtil.isNetworkAvailable(getApplicationContext())) {
                        ToastUtil.showShortToast(getApplicationContext(), R.string.common_network_error);
                    } else {
                        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_join_click");
                        jumpToJoinActivity();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Joining needs login. Without it, login opens with request code 16, and onActivityResult
     * continues to the gallery after success.
     */
    private void jumpToJoinActivity() {
        UserInfo user = LoginManager.getIntance().getUserInfo(this);
        if (user == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 16);
            OnEvent_2_61.onEventWithArgs(getApplicationContext(), "loginpage_from", "from", "challengepage");
        } else {
            jumpToGalleryToGetPhoto();
        }
    }

    private void jumpToGalleryToGetPhoto() {
        // A launch image is handed to the crop screen once and then cleared, so a later join opens
        // the crop screen without preset data. Both calls ask for a 3:4 crop, at most 1024 px per
        // side, saved as jpg, under request code 257.
        if (mUri != null) {
            Router.getInstance().build("guideline_fixed_crop_blur").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(mUri).setType("image/*")
                    .putExtra("aspectRatioX", 3).putExtra("aspectRatioY", 4).putExtra("quality", 100)
                    .putExtra("maxWidth", 1024).putExtra("maxHeight", 1024).putExtra("compressFormat", "jpg")
                    .exec(this, 257);
            mUri = null;
        } else {
            Router.getInstance().build("guideline_fixed_crop_blur").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("aspectRatioX", 3).putExtra("aspectRatioY", 4).putExtra("quality", 100)
                    .putExtra("maxWidth", 1024).putExtra("maxHeight", 1024).putExtra("compressFormat", "jpg")
                    .exec(this, 257);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Both ticket views check the network and ask the presenter for the user's photo
            // count. The answer arrives in onUserPhotoCountAttached, which may open sharing. The
            // user passed in may be null when nobody is logged in.
            case com.melnetor.selfie.R.id.ticket_btn:
            case com.melnetor.selfie.R.id.tv_get_ticket:
                OnEvent_2_50.onEventWithoutArgs(getApplicationContext(), "challenge_share_btn_click");
                if (!Util.isNetworkAvailable(HomePageActivity.this)) {
                    ToastUtil.showShortToast(HomePageActivity.this, R.string.common_network_error);
                } else {
                    if (mBeautyHomePresenter != null) {
                        mBeautyHomePresenter.getUserPhotoCount(mCampaignInfo,
                                LoginManager.getIntance().getUserInfo(this));
                    }
                }
                break;
        }
    }

    /**
     * Builds a share link holding the campaign id (1 when unknown), the user's uid and the device
     * language. Nothing is shared when no user is logged in.
     */
    private void showShareDialog() {
        OnEvent_2_30.onEventWithoutArgs(HomePageActivity.this, "challengeActivity_share_click");
        String language = Locale.getDefault().getLanguage();
        UserInfo user = LoginManager.getIntance().getUserInfo(HomePageActivity.this);
        if (user != null) {
            String uidStr = user.uid;

            String url = H5PATH + "?acId=" + (mCampaignInfo == null ? 1 : mCampaignInfo.getId())
                    + "&uid=" + uidStr + "&language=" + language;

            String title = getResources().getString(R.string.dialog_share_get_ticket_title);
            Router.getInstance().build("web/share")
                    .putExtra("web_share_link", url)
                    .putExtra("web_share_title", title)
                    .exec(getApplicationContext());
        }
    }

    @Override
    public void onItemClick(Object data, int pos) {
        if (data instanceof Integer) {
            int clickCode = (Integer) data;
            switch (clickCode) {
                case 0:
                    jumpToDetailActivity(mRankDetailWorksList, pos);
                    break;
                case 2:
                    openPersonalCenter(mRankDetailWorksList.get(pos).getUserInfo());
                    break;
            }
        }
    }

    /**
     * Passes the whole list plus the tapped position, so the detail screen can page through all
     * ranked works.
     */
    private void jumpToDetailActivity(ArrayList<? extends Parcelable> list, int pos) {
        Intent intent = new Intent(this, DetailsActivity.class);
        intent.putParcelableArrayListExtra("key_detailinfo", list);
        intent.putExtra("key_position", pos);
        intent.putExtra("key_type", "value_type_home_pager");
        startActivity(intent);
    }

    /**
     * Launch image data. It is set in onCreate and cleared after the crop screen receives it.
     */
    private Uri mUri = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. Codes 8 and 16 resume the flow that needed
        // login, and 257 or 258 upload the cropped file path.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 8:
                    clickPersonCenter();
                    break;
                case 16:
                    jumpToGalleryToGetPhoto();
                    break;
                case 257:
                case 258:
                    if (data != null) {
                        postPicture(null, data.getStringExtra("crop_bitmap_key"));
                    }
                    break;
            }
        }
    }

    /**
     * Opens the upload screen with the image path from either a URI or a direct path, and does
     * nothing when no path can be resolved. The call from onActivityResult passes a null URI, so
     * the path branch is used there.
     */
    private void postPicture(Uri uri, String path) {
        Intent intent = new Intent(this, JoinActivity.class);
        if(mCampaignInfo != null) {
            intent.putExtra(INTENT_KEY_CAMPAIGNINFO, mCampaignInfo);
        }

        String imgPath = null;
        if (null != uri) {
            // Two resolvers are tried in turn, and the second runs only when the first returns
            // null.
            imgPath = com.ixtanex.hz.selfportrait.util.Util.getPath(this, uri);
            if (null == imgPath) {
                imgPath = FileUtil.getPath(this, uri);
            }
            // From API 24, a URI under the app's image provider is mapped back to external
            // storage. For example, HEAD + "/DCIM/a.jpg" becomes the storage root + "/DCIM/a.jpg".
            // A path whose bitmap bounds have zero width or height is discarded.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                final String HEAD = "content://com.melnetor.selfie.provider/images";
                final String uriStr = uri.toString();
                if(uriStr.startsWith(HEAD)){
                    String sub = uriStr.substring(HEAD.length(), uriStr.length());
                    imgPath = sub;
                    if(!TextUtils.isEmpty(sub)){
                        imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + sub;
                    }
                }
                Rect rect = BitmapUtil.getBitmapBounds(imgPath);
                if(rect.width() == 0 || rect.height() == 0){
                    imgPath = null;
                }
            }
        } else {
            imgPath = path;
        }
        if (!TextUtils.isEmpty(imgPath)) {
            intent.putExtra("img_path", imgPath);
            // The type is "true" when no direct path was given, meaning the path came from a URI,
            // and "false" otherwise.
            intent.putExtra("img_type", (null == path ? "true" : "false"));
            startActivityForResult(intent, REQUEST_UPLOAD);
        }
    }


    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.HomePageActivity");

        super.onResume();
        // Re-run on each resume because the login state can change on the login screen, which
        // changes the avatar and which invite buttons are shown.
        updateLoginAvatar(mIvPersonCenter);
        updateInviteLayoutUI();

        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_homepage_onresume");
        // Begins the timing event that onPause ends.
        OnEvent_2_30.onEventBegin("challengeActivity_home_time");
    }

    /**
     * When the campaign is enabled the invite layout shows, with ticket buttons for a logged-in
     * user and the login submit hint otherwise. When it is disabled the whole layout is hidden.
     */
    private void updateInviteLayoutUI(){
        if (mIsCompaignEnable) {
            findViewById(com.melnetor.selfie.R.id.rl_invite_layout).setVisibility(View.VISIBLE);
            UserInfo user = LoginManager.getIntance().getUserInfo(this);
            if (user != null) {
                mTvGetTicket.setVisibility(View.VISIBLE);
                mTvTicketBtn.setVisibility(View.VISIBLE);
                mTvBctUnLoginSubmit.setVisibility(View.GONE);
            } else {
                mTvGetTicket.setVisibility(View.GONE);
                mTvTicketBtn.setVisibility(View.GONE);
                mTvBctUnLoginSubmit.setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(com.melnetor.selfie.R.id.rl_invite_layout).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_home_time");
    }

    /**
     * Grid manager whose vertical scrolling is switched off. This is why the rank list's height
     * must be computed to fit all of its items.
     */
    public static class DesignGridLayoutManager extends GridLayoutManager {
        @Override
        public boolean canScrollVertically() {
            // no scrollable.
            return false;
        }

        /**
         * Creates a vertical GridLayoutManager
         *
         * @param context Current context, will be used to access resources.
         * @param spanCount The number of columns in the grid
         */
        public DesignGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }
    }

    @Override
    protected void onStart() {
        // The start time is recorded before super.onStart, matching onCreate and onResume.
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.HomePageActivity");

        super.onStart();
    }
}
