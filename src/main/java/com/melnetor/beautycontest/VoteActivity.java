/*
 * Runs a card-swiping vote screen. The presenter fetches the campaign's works and returns them
 * through onVoteListAttached, which fills VoteAdapter and attaches a CardItemTouchHelperCallback.
 * Each drag or heart tap ends in addLike, which advances the progress bar, updates the header
 * avatar and name, and sends a like or dislike through the presenter. When the deck runs out, a
 * dialog offers either another batch or a submit path that can go through login and a crop screen
 * to JoinActivity. The finishOnDismiss flag, shared by the dialog's buttons and its dismiss
 * listener, decides whether closing that dialog also ends the activity.
 */
package com.melnetor.beautycontest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.beautycontest.presenter.impl.VotePagePresenterImpl;
import com.melnetor.beautycontest.ui.view.PageViewInterface;
import com.melnetor.beautycontest.ui.widget.cardswipelayout.CardItemTouchHelperCallback;
import com.melnetor.beautycontest.ui.widget.cardswipelayout.CardLayoutManager;
import com.melnetor.beautycontest.ui.widget.cardswipelayout.CardRecyclerView;
import com.melnetor.beautycontest.ui.widget.cardswipelayout.OnSwipeListener;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.CampaignInfo;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.voteview.BootAnimation;
import com.melnetor.beautycontest.voteview.HeartView;
import com.melnetor.common.R;
import com.melnetor.login.LoginManager;
import com.melnetor.onevent.OnEvent_2_22;
import com.melnetor.onevent.OnEvent_2_30;
import com.melnetor.onevent.OnEvent_2_61;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.BaseLoginActivity;
import com.melnetor.selfie.GlideCircleTransform;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.dialog.NoticeDialog;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.DensityUtil;
import com.melnetor.util.ToastUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.common.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the back, avatar and heart buttons, and as the view side of the
 * vote presenter, which delivers the work list and token errors here.
 */
public class VoteActivity extends BaseLoginActivity
        implements View.OnClickListener, PageViewInterface.IVotePageView {

    private int[] mGuideStrResId = new int[]{
        R.string.text_bct_guide_desc0,
        R.string.text_bct_guide_desc1,
        R.string.text_bct_guide_desc2,
        R.string.text_bct_guide_desc3};
    //**跟视图
    private RelativeLayout mRootView = null;
    private ImageView mIvHeadImg = null;
    private TextView mTvUserName = null;
    private HeartView mHeartViewUnLike = null;
    private HeartView mHeartViewLike  = null;
    /**
     * Holds the current end-of-deck dialog so the button handlers can close it and a new dialog
     * can dismiss the previous one first.
     */
    private Dialog mReVoteAlterDialog=null;
    private VotePagePresenterImpl mPresenterImpl = null;
    /**
     * Starts true, so dismissing the end-of-deck dialog finishes the activity. Either dialog
     * button sets it false, and the dismiss listener then skips finish and resets it to true.
     */
    protected boolean finishOnDismiss = true;
    private boolean isSuccess = false;
    /**
     * Included layout that is handed to BootAnimation for the intro overlay.
     */
    private View mBoot;
    /**
     * Built once in initControls with the head-circle colour and a 1 dp width, then reused for
     * every head image load.
     */
    private GlideCircleTransform mGlideCircleTransform = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.beautycontest.VoteActivity");
        super.onCreate(savedInstanceState);
        mLoginEnabled= true;
        setContentView(com.melnetor.selfie.R.layout.activity_vote);
        // The campaign may be null. It is passed as is to every presenter request and forwarded to
        // JoinActivity only when present.
        mCampaignInfo = (CampaignInfo) getIntent().getSerializableExtra("intent_key_campaigninfo");
        // The presenter receives this activity as its view and reports back through
        // onVoteListAttached and onTokenInvalid.
        mPresenterImpl = new VotePagePresenterImpl(this);
        refreshVoteList();
        initControls();
        initBootAnimation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initControls(){
        mProgressBar = findViewById(com.facebook.R.id.progress_bar);
        mVoteRecyclerView = findViewById(R.id.recyclerview);
        mVoteRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRootView = findViewById(R.id.activity_vote);
        // Below API 21 the top_line view is made visible. On newer versions it keeps its layout
        // visibility.
        if (Build.VERSION.SDK_INT < 21){
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        ((TextView)findViewById(R.id.tv_title_center)).setText(R.string.text_bct_vote);
        findViewById(R.id.iv_back).setOnClickListener(this);
        mIvHeadImg = findViewById(com.melnetor.selfie.R.id.iv_vote_headimg);
        mGlideCircleTransform= new GlideCircleTransform(getApplicationContext(),
                getResources().getColor(com.melnetor.selfie.R.color.home_pager_head_circle), UIUtils.dp2px(this, 1.0f));
        mTvUserName = (TextView) findViewById(R.id.tv_username);
        mHeartViewUnLike = findViewById(com.melnetor.selfie.R.id.iv_unlike);
        mHeartViewLike = findViewById(R.id.iv_like);
        // The two heart views share one class and differ only by this mode.
        mHeartViewLike.setMode(HeartView.MODE_LIKE);
        mHeartViewUnLike.setMode(HeartView.MODE_UNLIKE);
        mIvHeadImg.setOnClickListener(this);
        mHeartViewLike.setOnClickListener(this);
        mHeartViewUnLike.setOnClickListener(this);
        mBoot=findViewById(com.melnetor.selfie.R.id.boot_animation_include);

    }

    /**
     * Closes the dialog only when it exists and is showing, and any exception thrown by dismiss is
     * swallowed.
     */
    private void dismissDialog(Dialog dialog){
        try {
            if(null!=dialog&&dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e){
        }
    }

    /**
     * 监听卡片滑动
     */
    private CardItemTouchHelperCallback mVoteHelperCallback =null;
    private VoteAdapter mVoteAdapter = null;
    private CampaignInfo mCampaignInfo = null;
    private CardRecyclerView mVoteRecyclerView = null;
    /**
     * Builds the deck. The swipe callback gets the adapter's own list, which is the same list
     * getCurrentWorkInfo reads index 0 from. The same touch helper is given to the card layout
     * manager and then attached to the recycler view.
     */
    private void initVoteRecyclerView(List<DetailWorkInfo> infos) {
        mVoteAdapter = new VoteAdapter(getApplicationContext(), infos);
        mVoteRecyclerView.setAdapter(mVoteAdapter);
        mVoteHelperCallback = new CardItemTouchHelperCallback<DetailWorkInfo>(mVoteRecyclerView,mVoteRecyclerView.getAdapter(),mVoteAdapter.getListVoteInfos());
        mVoteHelperCallback.setOnSwipedListener(new OnSwipeListener<DetailWorkInfo>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                // Fades the overlay in proportion to the drag ratio, with the heart image capped
                // at 0.85 alpha and the tint at 0.7. For example, a ratio of -0.5 gives both 0.5,
                // and a ratio of 0.9 gives 0.85 and 0.7. The buttons are disabled during a drag;
                // any other direction clears the overlay and re-enables them.
                VoteAdapter.VodteAdapterViewHolder myHolder=(VoteAdapter.VodteAdapterViewHolder) viewHolder;
                final float MAX_ALPHA = 0.85f;
                final float MAX_COLOR_ALPHA = 0.7f;
                if (direction== ItemTouchHelper.LEFT){
                    myHolder.dislikeImage.setAlpha(Math.abs(ratio)>MAX_ALPHA ? MAX_ALPHA : Math.abs(ratio));
                    myHolder.alphaColorView.setBackgroundColor(GREY);
                    myHolder.alphaColorView.setAlpha(Math.abs(ratio)>MAX_COLOR_ALPHA ? MAX_COLOR_ALPHA : Math.abs(ratio));
                    enableClickLikeUnLike(false);
                }else if (direction == ItemTouchHelper.RIGHT){
                    myHolder.likeImage.setAlpha(Math.abs(ratio)>MAX_ALPHA ? MAX_ALPHA : Math.abs(ratio));
                    myHolder.alphaColorView.setBackgroundColor(RED);
                    myHolder.alphaColorView.setAlpha(Math.abs(ratio)>MAX_COLOR_ALPHA ? MAX_COLOR_ALPHA : Math.abs(ratio));
                    enableClickLikeUnLike(false);
                }else {
                    myHolder.alphaColorView.setAlpha(0f);
                    myHolder.dislikeImage.setAlpha(0.0f);
                    myHolder.likeImage.setAlpha(0.0f);
                    enableClickLikeUnLike(true);
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, DetailWorkInfo detailWorkInfo, int direction) {
                VoteAdapter.VodteAdapterViewHolder myHolder=(VoteAdapter.VodteAdapterViewHolder) viewHolder;
                // Holders are recycled for later cards, so full opacity and a cleared overlay are
                // restored before the vote is recorded.
                viewHolder.itemView.setAlpha(1f);
                myHolder.dislikeImage.setAlpha(0f);
                myHolder.likeImage.setAlpha(0f);
                myHolder.alphaColorView.setAlpha(0.0f);
                addLike(detailWorkInfo, direction);
                enableClickLikeUnLike(true);
            }

            @Override
            public void onSwipedClear() {
                //卡片全部滑完 禁用按钮并弹出继续投票对话框
                enableClickLikeUnLike(false);
                showReVoteDialog();
            }
        });
        ItemTouchHelper touchHelper = new ItemTouchHelper(mVoteHelperCallback);
        final CardLayoutManager cardLayoutManager = new CardLayoutManager(mVoteRecyclerView, touchHelper);
        mVoteRecyclerView.setLayoutManager(cardLayoutManager);
        touchHelper.attachToRecyclerView(mVoteRecyclerView);
        // Shows the first card's owner at once; addLike refreshes the header after each swipe.
        setHeadImgWithUserName(mVoteAdapter.getCurrentWorkInfo());
    }


    /**
     * Only the two hearts are toggled; the back button and the avatar stay clickable.
     */
    public void enableClickLikeUnLike(boolean enable){
        mHeartViewUnLike.setClickable(enable);
        mHeartViewLike.setClickable(enable);
    }

    /**
     * A null list counts as a network failure and closes the screen. An empty list leaves the
     * deck, the adapter and the progress bar as they were.
     */
    @Override
    public void onVoteListAttached(List<DetailWorkInfo> infos) {
        if (infos == null) {
            isSuccess = true;
            ToastUtil.showShortToast(this, com.melnetor.common.R.string.common_network_error);
            finish();
            return;
        }
        if (infos.size()!=0){
            enableClickLikeUnLike(true);
            initVoteRecyclerView(infos);
            // Progress counts swiped cards out of this batch. For example, 10 works give a max of
            // 10, starting at 0.
            mProgressBar.setMax(infos.size());
            mProgressBar.setProgress(0);
        }

    }

    /**
     * Tints used for the like (red) and dislike (grey) overlay in onSwiping.
     */
    private final int RED = Color.parseColor("#ff3c5e");
    private final int GREY = Color.parseColor("#e6e6e6");

    private void showFailedToast() {
        Toast.makeText(this, com.melnetor.common.R.string.common_network_error, Toast.LENGTH_SHORT).show();
        finish();
    }


    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
    private ProgressBar mProgressBar = null;
    private void addLike(DetailWorkInfo detailWorkInfo, int direction){
        // Adds one step to the progress, clamped at the max. For example, 9 of 10 becomes 10 and
        // stays 10 on any later call.
        int value = mProgressBar.getProgress()+1 > mProgressBar.getMax() ? mProgressBar.getMax():mProgressBar.getProgress()+1;
        mProgressBar.setProgress(value);
        // Reads the adapter's current first item to refresh the header.
        setHeadImgWithUserName(mVoteAdapter.getCurrentWorkInfo());
        // A null work still advances the progress, but no vote, heart beat or analytics event is
        // sent.
        if (detailWorkInfo != null ) {
            // Starts as the dislike value and is switched to the like value in the else branch.
            int vote = ApiManagerV2.TYPE.ADDUNLIKE.getValue(); //不喜欢
            // Direction 1 is sent as a dislike, and any other direction counts as a like.
            if(direction==CardItemTouchHelperCallback.SWIPED_LEFT){//不喜欢
                mHeartViewUnLike.startHeartBeat();
                Map<String, String> mapEvent = new HashMap<String, String>();
                mapEvent.put("select", "no");
                OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_votepage_operate", mapEvent);
            }else {
                vote = ApiManagerV2.TYPE.ADDLIKE.getValue();
                mHeartViewLike.startHeartBeat();
                Map<String, String> mapEvent = new HashMap<String, String>();
                mapEvent.put("select", "yes");
                OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_votepage_operate", mapEvent);
            }
            // Sends the chosen vote value together with the campaign and the work through the
            // presenter.
            mPresenterImpl.addLike(mCampaignInfo,detailWorkInfo,vote);
        }
    }

    /**
     * Synchronized, and closes any earlier dialog before replacing the field, so only the newest
     * dialog is tracked.
     */
    private synchronized void showReVoteDialog() {
        dismissDialog(mReVoteAlterDialog);
        mReVoteAlterDialog= NoticeDialog.showBctReVoteAlterDialog(this, R.string.text_bct_continue_vote, R.string.text_bct_submit, com.melnetor.filter.R.string.text_bct_vote_fillimit,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //继续投票点击
                finishOnDismiss = false;
                dismissDialog(mReVoteAlterDialog);
                refreshVoteList();
                Map<String, String> mapEvent = new HashMap<String, String>();
                mapEvent.put("button_click", "continue_button");
                OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", mapEvent);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before any check. A later dismissal therefore does not finish the
                // activity, even when the network check returns early.
                finishOnDismiss = false;
                //提交点击
                if(!CommonUtil.isNetworkAvailable(getApplicationContext())){
                    ToastUtil.showShortToast(getApplicationContext(), com.melnetor.common.R.string.common_network_error);
                    return;
                }
                // With no logged-in user, request code 16 opens login; a successful result there
                // continues to the crop picker in onActivityResult.
                if (LoginManager.getIntance().getUserInfo(VoteActivity.this) == null) {
                    //未登录跳转到登录界面
                    Intent intent = new Intent(VoteActivity.this, LoginActivity.class);
                    startActivityForResult(intent, 16);

                    OnEvent_2_61.onEventWithArgs(getApplicationContext(),"loginpage_from","from","challengepage");
                } else {
                    jumpToGalleryToGetPhoto();
                }
                Map<String, String> mapEvent = new HashMap<String, String>();
                mapEvent.put("button_click", "post_button");
                OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", mapEvent);
            }
        });
        mReVoteAlterDialog.setOnDismissListener(dismissListener);
        // If show throws, the exception is printed and the show analytics event below still fires.
        try {
            mReVoteAlterDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
        Map<String, String> mapEvent = new HashMap<String, String>();
        mapEvent.put("show", "show");
        OnEvent_2_22.onEvent(getApplicationContext(), "challengeActivity_continueVote_operate", mapEvent);
    }

    /**
     * Finishes the activity only when the dialog is dismissed with the flag still true, which no
     * button has caused. After a button-caused dismissal it restores the flag to true for the next
     * dialog.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            //点击继续参赛 取消的时候不执行finish()
            if(finishOnDismiss){
                finish();
            }
            if(!finishOnDismiss){
                finishOnDismiss = true;
            }
        }
    };

    /**
     * Implicit crop action limited to this app's package, with a 3:4 aspect ratio. Request code
     * 257 is handled in onActivityResult.
     */
    private void jumpToGalleryToGetPhoto() {

        Intent intent = new Intent();
        intent.setAction("com_cydelor_action_guideline_fixed_crop");
        intent.setPackage(getPackageName());
        intent.putExtra("aspectRatioX", 3);
        intent.putExtra("aspectRatioY", 4);
        startActivityForResult(intent, 257);
    }

    /**
     * Starts the presenter and asks for the works of mCampaignInfo; the list arrives through
     * onVoteListAttached.
     */
    private void refreshVoteList(){
        mPresenterImpl.start();
        mPresenterImpl.getVoteWorkList(mCampaignInfo);
    }


    private void showToast(int strId) {
        TextView textView = new TextView(this);
        textView.setText(strId);
        textView.setGravity(Gravity.CENTER);
        textView.setHeight(DensityUtil.dip2px(getApplicationContext(),30));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(com.melnetor.selfie.R.drawable.shape_toast_alpha_blackbg);
        int padding = DensityUtil.dip2px(getApplicationContext(),10);
        textView.setPadding(padding, 0, padding, 0);

        Toast toast = new Toast(this);
        toast.setView(textView);
        toast.setDuration(Toast.LENGTH_SHORT);
        int offset = findViewById(R.id.layout_bottom_bar).getHeight() + DensityUtil.dip2px(getApplicationContext(),10);
        toast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, 0, offset);
        toast.show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case com.melnetor.selfie.R.id.iv_vote_headimg:
                if(mVoteAdapter!=null){
                    DetailWorkInfo detailWorkInfo = mVoteAdapter.getCurrentWorkInfo();
                    if(detailWorkInfo!=null){
                        jumpToUserPage(detailWorkInfo.getUserInfo());
                    }
                }
                break;
            case com.melnetor.selfie.R.id.iv_unlike:
                // ClickUtil throttles repeated taps, and the null check covers taps before the
                // deck exists. The heart then swipes the top card through the callback, so the
                // same swipe callbacks and addLike run as for a drag.
                if(ClickUtil.isClickable() && mVoteHelperCallback != null) {
                    mVoteHelperCallback.handleCardSwipe(ItemTouchHelper.LEFT, 300L);
                }
                break;
            case R.id.iv_like:
                if(ClickUtil.isClickable() && mVoteHelperCallback != null) {
                    mVoteHelperCallback.handleCardSwipe(ItemTouchHelper.RIGHT, 300L);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The crop result path goes to JoinActivity with the campaign. Missing data or an
                // empty path ends the flow without a message.
                case 257:
                case 258: //Crop
                    if (data != null) {
                        Intent intent = new Intent(VoteActivity.this, JoinActivity.class);
                        if(null!=mCampaignInfo) {
                            intent.putExtra("intent_key_campaigninfo", mCampaignInfo);
                        }
                        String imgPath = data.getStringExtra("crop_bitmap_key");
                        if (!TextUtils.isEmpty(imgPath)) {
                            intent.putExtra("img_path", imgPath);
                            intent.putExtra("img_type", "false");
                            startActivityForResult(intent, HomePageActivity.REQUEST_UPLOAD);
                        }
                    }
                    break;
                // Login succeeded, so the submit flow continues to the crop picker.
                case 16:
                    jumpToGalleryToGetPhoto();
                    break;
                // After the upload finishes, the shared config flag changeToPersonalWkList is set
                // and the screen closes.
                case HomePageActivity.REQUEST_UPLOAD:
                    //Join
                    mConfig.changeToPersonalWkList = true;
                    finish();
                    break;
            }
        }
    }


    /**
     * Only shows a toast; the screen stays open.
     */
    @Override
    public void onTokenInvalid() {
        ToastUtil.showShortToast(this, R.string.str_login_tokeninvalid);
    }

    /**
     * A null work leaves the previous avatar and name in place. Otherwise the head image is loaded
     * with the circle transform and a default placeholder, and both source and transformed images
     * are cached on disk.
     */
    public void setHeadImgWithUserName(DetailWorkInfo detailWorkInfo){
        if(null!=detailWorkInfo) {
            Glide.with(getApplicationContext()).load(detailWorkInfo.getHeadImg())
                    .apply(new RequestOptions()
                            .placeholder(com.melnetor.selfie.R.drawable.ic_personal_nofill_headimg_default)
                            .transform(mGlideCircleTransform)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .into(mIvHeadImg);
            mTvUserName.setText(detailWorkInfo.getUserName());
        }
    }

    /**
     * Runs the intro only while the config value is true, then stores false under
     * vote_animation_new.
     */
    private void initBootAnimation() {

        if (AppConfig.getInstance().getVoteAnimationValue()) {
            new BootAnimation(getApplicationContext(), mBoot, null);
            AppConfig.getInstance().setPreferenceValue("vote_animation_new", false);
        }
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.beautycontest.VoteActivity");
        super.onStart();
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.beautycontest.VoteActivity");
        super.onResume();
        // Begins a timed event that onPause ends, so the event measures the time the screen stays
        // in the foreground.
        OnEvent_2_30.onEventBegin("challengeActivity_vote_time");
    }

    @Override
    protected void onPause() {
        super.onPause();
        OnEvent_2_30.onEventEnd(getApplicationContext(), "challengeActivity_vote_time");
    }
}
