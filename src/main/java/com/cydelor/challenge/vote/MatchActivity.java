/*
 * Runs the swipe-to-vote home screen. It pages recommended users from the server into a card deck
 * and turns each swipe or button tap into a like, dislike or super like request. The last swipe
 * can be undone. Daily counters for likes, super likes and undos live in fields: they are loaded
 * from ConfigManager, overwritten by the server's init reply and saved back in onStop, and when
 * the server reports a limit a countdown or purchase dialog runs off the shared lastTime value.
 * Actions that need a logged-in user with a complete profile hold their card in likeUser or
 * mSuperLikeUser and replay it from onActivityResult after login or editing, while matches queue
 * in mMatchedList and are shown one dialog at a time.
 */
package com.cydelor.challenge.vote;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnetor.selfie.route.Activity;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.base.LikeResult;
import com.cydelor.challenge.chat.ChatListActivity;
import com.cydelor.challenge.manager.ConfigManager;
import com.cydelor.challenge.manager.GooglePayManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.ProfileEditActivity;
import com.cydelor.challenge.userprofile.fragment.MatchPageProfileFragment;
import com.cydelor.challenge.userprofile.fragment.MatcherProfileFragment;
import com.cydelor.challenge.utils.AnimUtil;
import com.cydelor.challenge.utils.BitmapMixFactory;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.push.pushCore.NotifyManager;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.LocationUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.ToastUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registered with the router under the given path. BaseActivity is parameterised with the empty
 * ActivityBundleInfo declared at the end of the class, so launch data arrives as plain intent
 * extras read in initPage and isJumpOther.
 */
@Activity(path = "challenge/vote/homepage")
public class MatchActivity extends BaseActivity<MatchActivity.ActivityBundleInfo> {
    /**
     * Request codes for the login jump and startActivityForResult. onActivityResult branches on
     * LOGIN to reload the deck, on EDIT to replay or put back a held card, and on LOGIN_FOR_BUY to
     * resync a purchase.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    public static final int ACTIVITY_RESULT_CODE_EDIT = 2;
    public static final int ACTIVITY_RESULT_CODE_CHAT = 3;
    public static final int ACTIVITY_RESULT_CODE_LOGIN_FOR_BUY = 4;
    /**
     * Product types passed to the purchase manager and to showPurchaseDialog. The buy result
     * listener in initBilling compares against them to decide which bought counter to fill.
     */
    public static final int TYPE_SUPER_LIKE = 1002;
    public static final int TYPE_CANCEL = 1003;
    /**
     * Users asked for per recommend page. A successful reply with fewer users than this is read as
     * the end of the supply, and the no-data background is shown behind the remaining cards.
     */
    public static final int PAGE_SIZE_ONE_REQUEST = 10;
    public static final int SHOW_UPDATE_PHOTO_COUNT = 5;
    public static final int MAX_REQUEST_COUNT = 5;
    /**
     * Used only to delay handling of recommend replies until the radar has been visible long
     * enough; it is cleared in onDestroy.
     */
    private static Handler mHandler = new Handler();
    /**
     * Kept so the countdown runnable can dismiss the limit dialog that is open when the time runs
     * out.
     */
    private Dialog mOutOfLikeDialog;
    private Dialog mPurchaseDialog;
    private HeartView mHeartViewUnLike = null;

    private HeartView mHeartViewLike = null;

    /**
     * Deck view, swipe callback and adapter; initVoteRecyclerView creates new ones on each call,
     * and resetImageData calls it again, so code must not keep older references.
     */
    private CardSlideRecyclerView mVoteRecyclerView = null;
    private CardItemTouchHelperCallback mVoteHelperCallback = null;
    private MatchAdapter mVoteAdapter = null;
    /**
     * 1-based page number for the recommend call. It advances only after a successful page and
     * goes back to 1 in resetImageData; page 1 replaces the adapter data while later pages append.
     */
    private int mRequestIndex = 1;
    /**
     * Index in mData of the card just swiped, used to start the next page early.
     */
    private int mPhotoIndex = 0;

    /**
     * Remaining free and bought counts for today. The defaults are replaced in initData from
     * ConfigManager, then by the server reply in requestInitData, and written back in onStop. The
     * button animations show free plus bought as one total.
     */
    private int mSuperLikeTimes = 1;
    private int mBuySuperLikeTimes = 0;
    private int mLikeTimes = 50;
    private int mCancelTimes = 1;
    private int mBuyCancelTimes = 0;
    /**
     * Set just before a super-liked card is swiped off the deck, so the swipe does not also send
     * an ordinary like; requestLike consumes it.
     */
    private boolean mIsSuperLike = false;
    /**
     * Guard shared by the matched, out-of-like and purchase dialogs: none of them opens while it
     * is set, and each of their dismiss listeners clears it.
     */
    private boolean mIsDialogShowing = false;
    /**
     * Like attempts this session, counted in requestLike once login and profile checks pass; past
     * 5, a successful like without a match can prompt a photo update.
     */
    private int mRequestLikeTimes = 0;

    /**
     * mData collects every user loaded since the last reset, in page order; mMatchedList is a
     * first-in first-out queue of matched users waiting for their dialog.
     */
    private List<MatchUser> mData = new ArrayList<>();
    private List<MatchUser> mMatchedList = new ArrayList<>();
    /**
     * True from sending a recommend request until its delayed reply is handled; onSwiped uses it
     * to show the radar when the deck runs dry while a page is still coming.
     */
    private volatile boolean mIsRequestImage = false;
    /**
     * Set by showGuidance; while the first-run guidance is visible, the first page loads without
     * the radar on top of it.
     */
    private volatile boolean mIsShowGuidance = false;
    /**
     * Visibility of the no-data background captured when the profile overlay opens, restored when
     * the overlay's exit animation ends.
     */
    private boolean mIsNoDataShow = false;

    private RelativeLayout llGuidance;
    /**
     * Last swiped card and the target of an undo. mCancelType records which way it went (2 after a
     * dislike, 1 after a like) and is the type sent to the cancel API.
     */
    private MatchUser mCacheUser;
    private MatchUser mSuperLikeUser;

    private int mCancelType;
    /**
     * Day string (yyyyMMdd) the counters belong to. An action that finds a different current day
     * reloads the free counters from ConfigManager and moves this to today.
     */
    private String mEntryDate = "";

    /**
     * Views of the super-like count overlay; startSuperLikeAnimation inflates them again on every
     * run.
     */
    private FrameLayout flSuperAnima;
    private FrameLayout flSupperLike;
    private ImageView ivSuperLike;
    private TextView tvSuperLikeTimes;

    /**
     * Views of the undo count overlay; startCancelAnimation inflates them again on every run.
     */
    private ImageView ivCancel;
    private FrameLayout flCancelAnima;
    private FrameLayout flCancel;

    private TextView tvCancelTimes;
    private RelativeLayout rlNoData;
    /**
     * Set by the like and dislike click paths before they trigger a programmatic swipe, so
     * onSwiped does not log an extra sliding event; onSwiped clears it.
     */
    private boolean mIsClick = false;

    /**
     * Null while logged out. Re-read in onResume, initData and after login or edit results,
     * because login and profile changes happen in other screens.
     */
    private UserInfo myAccount;
    /**
     * Card held for a like that could not be sent yet (logged out, rejected token or incomplete
     * profile); replayed by resetImageData.
     */
    private MatchUser likeUser;
    private ImageView ivMessage;
    private RaderView mRaderView;
    /**
     * True from onResume until onDestroy; a matched dialog whose images arrive while it is false
     * is skipped.
     */
    private boolean mIsActivity;
    /**
     * Start of the current radar showing; recommend replies wait until at least 1500 ms after
     * this.
     */
    private long mStartLoadingTime = System.currentTimeMillis();
    /**
     * Profile overlay shown over the deck by openOtherPage. Its onBackClick closes it if open and
     * returns true in that case, which onBackPressed and the click paths rely on.
     */
    private MatchPageProfileFragment matcherProfileFragment = new MatchPageProfileFragment();

    /**
     * Keeps the deck in step with the profile overlay's exit animation. As it starts, the top card
     * is rebound and the deck animates back in; when it ends, the card info animates in and the
     * no-data background gets back the visibility it had when the overlay opened.
     */
    private MatchPageProfileFragment.OnAnimListener mOnAnimListener = new MatchPageProfileFragment.OnAnimListener() {
        @Override
        public void onAnimationOutStart() {
            mVoteAdapter.notifyItemChanged(0);
            AnimUtil.onVoteViewAnimIn(mVoteRecyclerView);
        }

        @Override
        public void onAnimationOutEnd() {
            mVoteAdapter.onInfoAnimIn();
            if (mIsNoDataShow) {
                rlNoData.setVisibility(View.VISIBLE);
            } else {
                rlNoData.setVisibility(View.GONE);
            }
        }
    };

    /**
     * When a different head image is picked in the profile page for the user on the top card, the
     * card takes that URL and is rebound. An equal URL returns early to avoid a needless rebind,
     * and a uid that is not the top card's is ignored.
     */
    private MatcherProfileFragment.OnHeadImageChangeListener mOnHeadImageChangeListener =
            new MatcherProfileFragment.OnHeadImageChangeListener() {
                @Override
                public void onHeadImageSelected(String uid, String url) {
                    MatchUser matchUser = mVoteAdapter.getCurrentWorkInfo();
                    if (matchUser != null && EqualsUtil.equals(matchUser.uid, uid)) {
                        if (EqualsUtil.equals(matchUser.headImg, url)) {
                            return;
                        }
                        mVoteAdapter.getCurrentWorkInfo().headImg = url;
                        mVoteAdapter.notifyItemChanged(0);
                    }
                }
            };

    /**
     * Registered in onStart and removed in onStop, so unread updates arrive only while the screen
     * is started.
     */
    private OnMessageListener onMessageListener;
    /**
     * Created in initBilling; onActivityResult, the purchase dialog and onDestroy depend on it, so
     * initBilling must run during initPage.
     */
    private GooglePayManager mGooglePayManager;

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_match);
    }

    @Override
    protected void initPage() {
        // When opened from a notification that carries activity_data, that notification is removed
        // from the tray.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(NotifyManager.NOTIFY_ID[2]);
        }
        // Views must be bound first, because showGuidance and requestImage use llGuidance,
        // rlNoData and the radar.
        getViewAndBindListener();
        myAccount = UserManager.getInstance().getMyAccount();
        postEvent();
        // Runs before initData so requestImage already sees mIsShowGuidance and leaves the radar
        // off under the guidance.
        showGuidance();
        initData();
        // Buttons stay disabled until a page arrives; the recommend reply and dealImageData turn
        // them back on.
        enableClickLikeUnLike(false);
        // The recommend reply is delivered later on the main thread, after initPage returns, so
        // the adapter created here exists when dealImageData uses it.
        initVoteRecyclerView();
        // Forwards a chat notification's launch extras to the chat screen once this screen is set
        // up.
        isJumpOther();
        initBilling();
    }

    /**
     * Logs the page view with one of four login_status labels: first or repeat visit, crossed with
     * logged in or out. It runs before showGuidance, which calls ConfigManager.saveShowGuidance
     * after reading the same flag.
     */
    private void postEvent() {
        boolean needShow = ConfigManager.needShowGuidance(this);
        if (needShow) {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "first_with_login");
            }
        } else {
            if (myAccount == null) {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_logout");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_pv", "login_status", "with_login");
            }
        }
    }

    /**
     * Result 200 puts 10 into the bought counter of the purchased type and then asks the server
     * for the real counts. For 303 the Retry button calls syncOrder again and Cancel does nothing;
     * other results are ignored.
     */
    private void initBilling() {
        mGooglePayManager = new GooglePayManager(this);
        mGooglePayManager.setmBuyResultListener(new GooglePayManager.onBuyResultListener() {
            @Override
            public void onBuyResult(int type, int result) {
                if (result == 200) {
                    if (type == TYPE_SUPER_LIKE) {
                        mBuySuperLikeTimes = 10;
                    }
                    if (type == TYPE_CANCEL) {
                        mBuyCancelTimes = 10;
                    }
                    // The server counts replace the locally set 10 once the init reply arrives.
                    requestInitData();
                } else if (result == 303) {
                    // purchase succeeded but syncing the order failed
                    DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_sync_order_fail),
                            UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                            UIUtils.getString(MatchActivity.this, R.string.text_retry), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    mGooglePayManager.syncOrder();
                                }
                            });
                }
            }
        });
    }

    /**
     * Builds a fresh adapter, swipe callback, ItemTouchHelper and card layout manager. The
     * callback gets the adapter's list from getListVoteInfos and reports drags and completed
     * swipes through the listener below.
     */
    private void initVoteRecyclerView() {
        mVoteAdapter = new MatchAdapter(getApplicationContext(), mData);
        mVoteRecyclerView.setAdapter(mVoteAdapter);
        mVoteHelperCallback = new CardItemTouchHelperCallback(mVoteRecyclerView, mVoteRecyclerView.getAdapter(), mVoteAdapter.getListVoteInfos());
        mVoteHelperCallback.setOnSwipedListener(new OnSlideListener<MatchUser>() {
            @Override
            public void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction) {
                float maxLike = 0.7f, maxUnlike = 0.85f;
                MatchAdapter.VoteAdapterViewHolder holder = (MatchAdapter.VoteAdapterViewHolder) viewHolder;
                if (direction == 4) { //disLike
                    holder.dislikeIcon.setAlpha(Math.abs(ratio) > maxUnlike ? maxUnlike : Math.abs(ratio));
                    holder.viewAlphaColor.setBackgroundColor(Color.parseColor("#e6e6e6"));
                    holder.viewAlphaColor.setAlpha(Math.abs(ratio) > maxLike ? maxLike : Math.abs(ratio));
                    enableClickLikeUnLike(false);
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.imageCountLayout.setVisibility(View.GONE);
                } else if (direction == 8) {
                    holder.likeIcon.setAlpha(Math.abs(ratio) > maxLike ? maxLike : Math.abs(ratio));
                    holder.viewAlphaColor.setBackgroundColor(Color.parseColor("#ff3c5e"));
                    holder.viewAlphaColor.setAlpha(Math.abs(ratio) > maxLike ? maxLike : Math.abs(ratio));
                    enableClickLikeUnLike(false);
                    holder.userInfoLayout.setVisibility(View.GONE);
                    holder.imageCountLayout.setVisibility(View.GONE);
                } else {
                    holder.viewAlphaColor.setAlpha(0);
                    holder.dislikeIcon.setAlpha(0f);
                    holder.likeIcon.setAlpha(0f);
                    enableClickLikeUnLike(true);
                    holder.userInfoLayout.setVisibility(View.VISIBLE);
                    // The photo count badge is shown again only when the top user has more than
                    // one head image.
                    if (mVoteAdapter.getCurrentWorkInfo() != null && mVoteAdapter.getCurrentWorkInfo().headImgNum > 1) {
                        holder.imageCountLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, MatchUser model, int direction) {
                MatchAdapter.VoteAdapterViewHolder holder = (MatchAdapter.VoteAdapterViewHolder) viewHolder;
                holder.itemView.setAlpha(1f);
                holder.dislikeIcon.setAlpha(0f);
                holder.likeIcon.setAlpha(0f);
                holder.viewAlphaColor.setAlpha(0);
                requestLike(model, direction);
                enableClickLikeUnLike(true);
                holder.userInfoLayout.setVisibility(View.VISIBLE);
                if (mVoteAdapter.getCurrentWorkInfo() != null && mVoteAdapter.getCurrentWorkInfo().headImgNum > 1) {
                    holder.imageCountLayout.setVisibility(View.VISIBLE);
                }
                // Prefetch: when the swiped card is third from the end of mData, the next page is
                // requested. With 10 cards loaded, swiping the card at index 7 triggers it.
                mPhotoIndex = mData.indexOf(model);
                if (mPhotoIndex == mData.size() - 3) {
                    requestImage();
                }
                // If the deck has no top card left, or this was the last card, while a page is
                // still loading, the radar shows until the reply.
                if ((mVoteAdapter.getCurrentWorkInfo() == null || mPhotoIndex == mData.size() - 1) && mIsRequestImage) {
                    showLoadingDialog();
                }
                // Remembered as the target of a later undo.
                mCacheUser = model;
                mCancelType = direction == 1 ? 2 : 1;
                // Click paths have already logged the event with their source, so only a drag logs
                // "sliding"; after a click the flag is simply cleared.
                if (!mIsClick) {
                    if (direction == 1) {
                        postDisLikeEvent(false, false);
                    } else {
                        postLikeEvent(false, false);
                    }
                } else {
                    mIsClick = false;
                }
            }

            @Override
            public void onSwipedClear() {
                enableClickLikeUnLike(false);
            }
        });
        // The layout manager needs the touch helper to drive the cards; a tap on the top card
        // opens the profile overlay.
        ItemTouchHelper touchHelper = new ItemTouchHelper(mVoteHelperCallback);
        CardSlideLayoutManager layoutManager = new CardSlideLayoutManager(mVoteRecyclerView, touchHelper);
        layoutManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOtherPage();
            }
        });
        mVoteRecyclerView.setLayoutManager(layoutManager);
        touchHelper.attachToRecyclerView(mVoteRecyclerView);
    }

    /**
     * Wires the profile fragment's callbacks, finds the views and binds every button to its
     * on...Click method.
     */
    private void getViewAndBindListener() {
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        matcherProfileFragment.setAnimStatus(mOnAnimListener);
        matcherProfileFragment.setOnHeadImageChangeListener(mOnHeadImageChangeListener);
        llGuidance = findViewById(R.id.ll_guidance);
        mVoteRecyclerView = findViewById(R.id.recyclerview);
        flSupperLike = findViewById(R.id.fl_vote_super_like);
        flCancel = findViewById(R.id.fl_like_cancel);
        rlNoData = findViewById(R.id.rl_background_no_user);
        mVoteRecyclerView.setItemAnimator(new DefaultItemAnimator());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        flSupperLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSuperLikeClick();
            }
        });
        findViewById(R.id.iv_my_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMyCenterClick();
            }
        });
        ivMessage = findViewById(R.id.iv_message);
        ivMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMessageClick();
            }
        });
        mHeartViewUnLike = findViewById(R.id.hv_unlike);
        mHeartViewLike = findViewById(R.id.hv_like);
        mHeartViewLike.setMode(HeartView.MODE_LIKE);
        mHeartViewUnLike.setMode(HeartView.MODE_UNLIKE);
        mHeartViewLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLikeClick();
            }
        });
        mHeartViewUnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDislikeClick();
            }
        });
        flCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCancelClick();
            }
        });
        // The radar is the loading indicator used by showLoadingDialog and dismissLoadingDialog.
        mRaderView = findViewById(R.id.rv_raderview);
        mRaderView.setText(getResources().getString(R.string.match_rader_anim_searching));
        // Tapping the radar only hides it; the request in flight continues and is still handled.
        mRaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissLoadingDialog();
            }
        });
        // Only incoming messages of type 1 or 3 update the unread icon; the other callbacks have
        // nothing to do on this screen.
        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                if (message.type == 1 || message.type == 3) {
                    refreshRedPoint();
                }
            }

            @Override
            public void onError(int code, ChatMessageModel message) {

            }

            @Override
            public void onSendSuccess(ChatMessageModel message) {

            }

            @Override
            public String getChatUid() {
                return "";
            }
        };
    }


    /**
     * Starts a new counting day, loads the saved counters, then asks for the first page and for
     * the server counts. Both replies are asynchronous, and the server counts overwrite the saved
     * ones when they come. Undo starts disabled because no card has been swiped yet.
     */
    private void initData() {
        mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
        myAccount = UserManager.getInstance().getMyAccount();
        mSuperLikeTimes = ConfigManager.getSuperLikeTimes(this);
        mBuySuperLikeTimes = ConfigManager.getBuySuperLikeTimes(this);
        mLikeTimes = ConfigManager.getLikeTimes(this);
        mCancelTimes = ConfigManager.getCancelTimes(this);
        mBuyCancelTimes = ConfigManager.getBuyCancelTimes(this);
        requestImage();
        requestInitData();
        setCancelEnable(false);
    }

    /**
     * Builds the single countdown runnable shared by both limit dialogs. Each tick decrements
     * lastTime (seconds from the server ttl) and writes HH:MM:SS into the dialog whose text views
     * were bound last; for example 3725 ticks to 3724 and shows 01:02:04. Hours wrap at 24. It
     * reposts itself every second while mIsTimerShow is set. Once lastTime drops below zero it
     * dismisses the limit dialogs, reloads the free counters from ConfigManager and stops
     * reposting.
     */
    private void initTimer() {
        timer = new Runnable() {
            @Override
            public void run() {
                lastTime--;
                if (lastTime < 0) {
                    if (mOutOfLikeDialog != null) {
                        mOutOfLikeDialog.dismiss();
                    }
                    if (mPurchaseDialog != null) {
                        mPurchaseDialog.dismiss();
                    }
                    mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
                    mLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
                    mCancelTimes = ConfigManager.getCancelTimes(MatchActivity.this);
                } else {
                    long hour = (lastTime / 60 / 60) % 24;
                    String hourStr = hour < 10 ? "0" + hour : "" + hour;
                    long minute = (lastTime / 60) % 60;
                    String minStr = minute < 10 ? "0" + minute : "" + minute;
                    long second = lastTime % 60;
                    String secStr = second < 10 ? "0" + second : "" + second;
                    tvHour.setText(hourStr);
                    tvMinute.setText(minStr);
                    tvSeconds.setText(secStr);
                    if (mIsTimerShow) {
                        UIUtils.postToMain(timer, 1000);
                    }
                }
            }
        };
    }

    /**
     * Handles launch extras from a chat push. messageType 1 opens ChatListActivity straight into
     * the chat with userUid; 3 opens the list with chatUid set but openChat false; other values do
     * nothing. A missing or non-numeric messageType makes Integer.parseInt throw inside the try,
     * and the jump is dropped.
     */
    private boolean isJumpOther() {
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("userUid"))) {
            try {
                String chatUid = getIntent().getStringExtra("userUid");
                int messageType = Integer.parseInt(getIntent().getStringExtra("messageType"));
                if (messageType == 1) {
                    ChatListActivity.ActivityBundleInfo bundleInfo = new ChatListActivity.ActivityBundleInfo();
                    bundleInfo.openChat = true;
                    bundleInfo.chatUid = chatUid;
                    ActivityManager.startActivity(this, ChatListActivity.class, bundleInfo);
                } else if (3 == messageType) {
                    ChatListActivity.ActivityBundleInfo bundleInfo = new ChatListActivity.ActivityBundleInfo();
                    bundleInfo.openChat = false;
                    bundleInfo.chatUid = chatUid;
                    ActivityManager.startActivity(this, ChatListActivity.class, bundleInfo);
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.vote.MatchActivity");
        super.onResume();
        // The account is re-read on every resume because login or logout can happen in other
        // screens; refreshMessageState then shows or hides the message icon to match.
        mIsActivity = true;
        myAccount = UserManager.getInstance().getMyAccount();
        refreshMessageState();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.vote.MatchActivity");
        super.onStart();
        // Paired with the removal in onStop.
        FireBaseMessagingData.registerMessageListener(onMessageListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Counters are saved on every stop, so the next initData, in this or a later instance,
        // starts from them.
        ConfigManager.saveSuperLikeTimes(this, mSuperLikeTimes);
        ConfigManager.saveBuySuperLikeTimes(this, mBuySuperLikeTimes);
        ConfigManager.saveLikeTimes(this, mLikeTimes);
        ConfigManager.saveCancelTimes(this, mCancelTimes);
        ConfigManager.saveBuyCancelTimes(this, mBuyCancelTimes);
        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The radar animation stops and the purchase manager is released. From here mIsActivity is
        // false, so a matched dialog whose images arrive late is skipped.
        mRaderView.stopAnimation();
        mIsActivity = false;
        super.onDestroy();
        mGooglePayManager.destroy();
        // mHandler is static, so this removes every Runnable it still holds, including the delayed
        // handling of recommend replies. A limit dialog's countdown stops too.
        mHandler.removeCallbacksAndMessages(null);
        // Stops the countdown runnable if a limit dialog was still ticking.
        UIUtils.removeFromMain(timer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager sees every result first and consumes its own, so results from the
        // purchase flow never reach the branches below.
        if (mGooglePayManager.onBuyActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                // A login can finish without an account being available; then nothing is reloaded
                // and any held card stays in its field.
                myAccount = UserManager.getInstance().getMyAccount();
                if (myAccount == null) {
                    return;
                }
                // A profile counts as complete with a first head image URL, gender 1 or 2 and a
                // user name. The same test guards likes, super likes and undos.
                if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                        || (myAccount.gender != 1 && myAccount.gender != 2) || StringUtils.isEmpty(myAccount.userName)) {
                    // After login with an incomplete profile, the edit dialog is offered with no
                    // card, so any held card stays in its field until the edit result.
                    showEditMyAccount(null);
                } else {
                    // Complete after login: the deck reloads for the new account and any held like
                    // or super like is replayed.
                    resetImageData();
                }
            }

        } else if (requestCode == ACTIVITY_RESULT_CODE_EDIT) {
            myAccount = UserManager.getInstance().getMyAccount();
            if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                    || (myAccount.gender != 1 && myAccount.gender != 2) || StringUtils.isEmpty(myAccount.userName)) {
                // The profile is still incomplete, so the card held back for the pending action is
                // put back on top, unless it is there already (a super-liked card never leaves the
                // deck; one liked while logged out went back at once). A pending super like takes
                // precedence over a like.
                if (mSuperLikeUser != null) {
                    if (mVoteAdapter.getCurrentWorkInfo() != mSuperLikeUser) {
                        mVoteAdapter.addToTop(mSuperLikeUser);
                    }
                    mSuperLikeUser = null;
                } else if (likeUser != null) {
                    if (mVoteAdapter.getCurrentWorkInfo() != likeUser) {
                        mVoteAdapter.addToTop(likeUser);
                    }
                    likeUser = null;
                }
            } else {
                // The profile is complete now, so the deck reloads and the held action is replayed
                // through resetImageData.
                resetImageData();

            }
        } else if (requestCode == ACTIVITY_RESULT_CODE_LOGIN_FOR_BUY) {
            // Returning from a login started for a purchase: the pending order is synced now.
            mGooglePayManager.syncOrder();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the profile overlay if it is open; only when nothing was open does it
        // log and leave the screen.
        if (!matcherProfileFragment.onBackClick()) {
            SelfieRouterInterface.onEvent("social_homepage_back_click");
            super.onBackPressed();
        }
    }

    /**
     * Clears the deck and rebuilds it for the current account, then replays the held action. A
     * held like is sent with direction 4 (any value other than 1 is a like) and becomes the undo
     * target with type 1, as onSwiped would set. The like is checked first, so with both held only
     * the like is replayed and the super like stays in its field.
     */
    private void resetImageData() {
        // Page 1 makes dealImageData replace the adapter data rather than append to it.
        mRequestIndex = 1;
        showLoadingDialog();
        mData.clear();
        mVoteAdapter.updateData(null);
        mVoteRecyclerView.setVisibility(View.INVISIBLE);
        initVoteRecyclerView();
        initData();
        if (likeUser != null) {
            requestLike(likeUser, 4);
            mCacheUser = likeUser;
            mCancelType = 1;
            likeUser = null;
        } else if (mSuperLikeUser != null) {
            requestSuperLike(mSuperLikeUser);
            mSuperLikeUser = null;
        }
    }

    @Override
    protected void refreshMessageState() {
        refreshRedPoint();
        if (myAccount == null) {
            ivMessage.setVisibility(View.GONE);
        } else {
            ivMessage.setVisibility(View.VISIBLE);
        }
    }

    private void refreshRedPoint() {
        if (UserManager.getInstance().hasNew()) {
            ivMessage.setImageResource(R.drawable.selector_message_has);
        } else {
            ivMessage.setImageResource(R.drawable.selector_message_no);
        }
    }

    private boolean mIsCancelEnable;

    /**
     * mIsCancelEnable gates onCancelClick; the background switches to the disabled drawable so the
     * state is visible on the button.
     */
    private void setCancelEnable(boolean enable) {
        mIsCancelEnable = enable;
        if (enable) {
            flCancel.setBackgroundResource(R.drawable.selector_btn_cancel);
        } else {
            flCancel.setBackgroundResource(R.drawable.icon_cancel_disable);
        }
    }

    /**
     * On first run the guidance animation starts and the guidance is marked as shown, so later
     * launches go straight to the deck.
     */
    private void showGuidance() {
        boolean needShow = ConfigManager.needShowGuidance(this);
        if (needShow) {
            new GuidanceAnimation(getApplicationContext(), llGuidance, null);
            mIsShowGuidance = true;
            llGuidance.setVisibility(View.VISIBLE);
            ConfigManager.saveShowGuidance(this);
        } else {
            mIsShowGuidance = false;
            llGuidance.setVisibility(View.GONE);
        }
    }

    private void showLoadingDialog() {
        // Restarts the 1500 ms minimum window that requestImage waits out before handling a reply.
        mStartLoadingTime = System.currentTimeMillis();
        mRaderView.setVisibility(View.VISIBLE);
        mRaderView.startAnimation();
    }


    /**
     * Takes the oldest queued match and downloads both head images through one callback. After two
     * ready callbacks it builds a combined photo and shows the dialog, whose dismiss listener
     * calls this again, so queued matches appear one after another. With an empty queue, or while
     * another guarded dialog is open, it returns at once and the match stays queued until the next
     * call.
     */
    private void showMatchedDialog() {
        if (ArrayUtils.isEmpty(mMatchedList) || mIsDialogShowing) {
            return;
        }
        final MatchUser matchUser = mMatchedList.get(0);
        mMatchedList.remove(0);
        GlideUtil.Callback callback = new GlideUtil.Callback() {
            // Counts down the two downloads; the dialog is built only when it reaches 0.
            int pendingCount = 2;
            Bitmap matchedHeadBitmap;
            Bitmap myHeadBitmap;
            @Override
            public void onResourceReady(Bitmap bitmap, String imageUrl) {
                pendingCount--;
                // The URL tells which download this is; testing both fields lets the images arrive
                // in either order.
                if (imageUrl.equals(matchUser.getHeadImageUrl())) {
                    matchedHeadBitmap = bitmap;
                }
                if (imageUrl.equals(myAccount.getHeadImageUrl(0))) {
                    myHeadBitmap = bitmap;
                }
                // If the activity is in the background or finishing when both images arrive, the
                // dialog is skipped and the showing flag stays clear. The first image alone leaves
                // the flag to whatever dialog is open.
                if (pendingCount == 0 && mIsActivity && !isFinishing()) {
                    // Any exception while building or showing the dialog is dropped, and the
                    // showing flag stays clear.
                    try {
                        Bitmap bitmapCouple = BitmapMixFactory.getCouplePhoto(getApplicationContext(), matchedHeadBitmap, myHeadBitmap);
                        Dialog mMatchedDialog = DialogUtil.getMatchSuccessDialog(MatchActivity.this, matchUser, bitmapCouple);
                        mMatchedDialog.setCancelable(true);
                        mMatchedDialog.show();
                        mIsDialogShowing = true;
                        SelfieRouterInterface.onEvent("social_homepage_match_dialog_pv");
                        mMatchedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                mIsDialogShowing = false;
                                SelfieRouterInterface.onEvent("social_homepage_match_dialog_cancel_click");
                                showMatchedDialog();
                            }
                        });
                    } catch (Exception ignore) {
                    }
                } else if (pendingCount == 0) {
                    mIsDialogShowing = false;
                }
            }

            @Override
            public void onLoadFailed() {

            }
        };
        GlideUtil.getInstance(getApplicationContext()).
                setImageUrl(matchUser.getHeadImageUrl()).addListener(callback).download();
        GlideUtil.getInstance(getApplicationContext()).
                setImageUrl(myAccount.getHeadImageUrl(0)).addListener(callback).download();
    }

    /**
     * Explains super like on first use. OK sends it only when free plus bought super likes are
     * above zero, and the dialog closes either way.
     */
    public void showSuperLikeDialog(android.app.Activity activity, final MatchUser user) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_super_like);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        TextView tvDetail = dialog.findViewById(R.id.tv_detail);
        tvDetail.setText(UIUtils.getString(this, R.string.text_super_like_description));
        TextView tvPurchase = dialog.findViewById(R.id.tv_purchase_super_like);
        tvPurchase.setText(UIUtils.getString(this, R.string.text_ok));
        tvPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSuperLikeTimes + mBuySuperLikeTimes > 0) {
                    requestSuperLike(user);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Binds the shared countdown text views to this dialog and starts ticking at once via
     * postToMain; dismissing stops the ticking and clears the showing flag. Nothing happens while
     * another guarded dialog is open.
     */
    public void showOutOfLikeDialog() {
        if (mIsDialogShowing) {
            return;
        }
        mOutOfLikeDialog = new Dialog(this, R.style.Theme_dialog);
        mOutOfLikeDialog.setContentView(R.layout.dialog_out_of_like);
        Window window = mOutOfLikeDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mOutOfLikeDialog.setCancelable(true);
        mOutOfLikeDialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = mOutOfLikeDialog.findViewById(R.id.tv_dialog_title);
        TextView tvDetail = mOutOfLikeDialog.findViewById(R.id.tv_detail);
        tvHour = mOutOfLikeDialog.findViewById(R.id.tv_time_hour);
        tvMinute = mOutOfLikeDialog.findViewById(R.id.tv_time_minute);
        tvSeconds = mOutOfLikeDialog.findViewById(R.id.tv_time_seconds);

        tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_like));
        tvDetail.setText(UIUtils.getString(this, R.string.text_dialog_out_of_use));
        TextView textView = mOutOfLikeDialog.findViewById(R.id.tv_purchase_super_like);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOutOfLikeDialog.dismiss();
            }
        });
        // The countdown runnable is created on first need and then reused by both limit dialogs.
        if (timer == null) {
            initTimer();
        }
        mOutOfLikeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsTimerShow = false;
                mIsDialogShowing = false;
                UIUtils.removeFromMain(timer);
            }
        });
        mOutOfLikeDialog.show();
        SelfieRouterInterface.onEvent("social_homepage_like_limit_dialog_pv");
        mIsTimerShow = true;
        mIsDialogShowing = true;
        UIUtils.postToMain(timer);
    }

    /**
     * Countdown state shared by both limit dialogs: the three views belong to the dialog opened
     * last, lastTime holds the seconds left from the server ttl, mIsTimerShow keeps the runnable
     * reposting, and timer is created lazily by initTimer.
     */
    private TextView tvHour;
    private TextView tvMinute;
    private TextView tvSeconds;
    private long lastTime;
    private volatile boolean mIsTimerShow;
    private Runnable timer = null;


    /**
     * Works like the out-of-like dialog, including the shared countdown, and adds the product
     * texts for super like or undo. Buy dismisses the dialog before launching the purchase, whose
     * result comes back through the listener set in initBilling.
     */
    public void showPurchaseDialog(final int productType) {
        if (mIsDialogShowing) {
            return;
        }
        mPurchaseDialog = new Dialog(this, R.style.Theme_dialog);
        mPurchaseDialog.setContentView(R.layout.dialog_purchase);
        Window window = mPurchaseDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPurchaseDialog.setCancelable(true);
        mPurchaseDialog.setCanceledOnTouchOutside(true);
        tvHour = mPurchaseDialog.findViewById(R.id.tv_time_hour);
        tvMinute = mPurchaseDialog.findViewById(R.id.tv_time_minute);
        tvSeconds = mPurchaseDialog.findViewById(R.id.tv_time_seconds);
        TextView tvTitle = mPurchaseDialog.findViewById(R.id.tv_dialog_title);
        TextView tvDetail = mPurchaseDialog.findViewById(R.id.tv_detail);
        ImageView ivClose = mPurchaseDialog.findViewById(R.id.iv_close);
        TextView tvProductInfo = mPurchaseDialog.findViewById(R.id.tv_product_info);
        TextView tvOldPrice = mPurchaseDialog.findViewById(R.id.tv_product_old_price);
        TextView tvNewPrice = mPurchaseDialog.findViewById(R.id.tv_product_new_price);
        TextView tvOffRate = mPurchaseDialog.findViewById(R.id.tv_product_off_rate);
        TextView tvPurchase = mPurchaseDialog.findViewById(R.id.tv_purchase);
        // The old price is drawn struck through next to the new one.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        if (productType == TYPE_SUPER_LIKE) {
            SelfieRouterInterface.onEvent("social_homepage_super_like_limit_dialog_pv");
            tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_super_like));
            tvDetail.setText(UIUtils.getString(this, R.string.text_super_like_out_limit));
            tvProductInfo.setText(UIUtils.getString(this, R.string.text_super_like_product_info));
            tvOldPrice.setText("$1.99");
            tvNewPrice.setText("$0.99!! ");
            tvOffRate.setText(UIUtils.getString(this, R.string.text_super_like_product_discount));
        } else if (productType == TYPE_CANCEL) {
            SelfieRouterInterface.onEvent("social_homepage_rewind_limit_dialog_pv");
            tvTitle.setText(UIUtils.getString(this, R.string.dialog_title_out_of_cancel));
            tvDetail.setText(UIUtils.getString(this, R.string.text_out_of_cancel_description));
            tvProductInfo.setText(UIUtils.getString(this, R.string.text_cancel_product_info));
            tvOldPrice.setText("$1.99");
            tvNewPrice.setText("$0.99!! ");
            tvOffRate.setText(UIUtils.getString(this, R.string.text_cancel_product_discount));
        }

        tvPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPurchaseDialog.dismiss();
                mGooglePayManager.launchPurchase(productType);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPurchaseDialog.dismiss();
            }
        });
        // The countdown runnable is shared with the out-of-like dialog and is only created once.
        if (timer == null) {
            initTimer();
        }
        mPurchaseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsTimerShow = false;
                mIsDialogShowing = false;
                UIUtils.removeFromMain(timer);
            }
        });
        mPurchaseDialog.show();
        mIsTimerShow = true;
        mIsDialogShowing = true;
        UIUtils.postToMain(timer);
    }

    /**
     * Offers the profile editor. The shown flag is saved as soon as the dialog opens, and
     * requestLike checks that flag, so the prompt does not come back whichever button is pressed.
     */
    private void showUpdatePhotoDialog() {
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.dialog_update_photo),
                UIUtils.getString(this, R.string.text_ignore),
                UIUtils.getString(this, R.string.text_update_now),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goEditInfo();
                    }
                });
        ConfigManager.saveShowUpdatePhotoDialog(this);
    }

    /**
     * Cancel puts the held card back on top and drops any held like or super like. OK opens the
     * editor and keeps the card in likeUser, so the like can be replayed once the profile is
     * complete. Only a like holds its card back; the others pass null.
     */
    private void showEditMyAccount(final MatchUser user) {
        // The two buttons below decide what happens to the held card, as described above.
        SelfieRouterInterface.onEvent("social_homepage_edit_dialog_pv");
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_must_full_info),
                UIUtils.getString(this, R.string.text_cancel), UIUtils.getString(this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (user != null) {
                            mVoteAdapter.addToTop(user);
                        }
                        likeUser = null;
                        mSuperLikeUser = null;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goEditInfo();
                        SelfieRouterInterface.onEvent("social_homepage_edit_dialog_ok_click");
                        if (user != null) {
                            likeUser = user;
                        }
                    }
                });
    }

    /**
     * OK goes to login with the LOGIN request code. A held like or super like stays in its field
     * and is replayed by resetImageData after a successful login with a complete profile.
     */
    private void showLoginDialog() {
        SelfieRouterInterface.onEvent("social_homepage_login_dialog_pv");
        DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_must_login_detail),
                UIUtils.getString(this, R.string.text_cancel), UIUtils.getString(this, R.string.text_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoLogin();
                        SelfieRouterInterface.onEvent("social_homepage_login_dialog_ok_click");
                    }
                });
    }


    /**
     * Stops the radar and animates it out; mIsRequestImage is left as it is.
     */
    private void dismissLoadingDialog() {
        mRaderView.stopAnimation();
        AnimUtil.onRaderViewAnimOut(mRaderView);
    }

    /**
     * Needs a top card with a uid. onBackClick closes the profile overlay if open, and the swipe
     * is then delayed 500 ms instead of 100 ms so the overlay can leave first. The event is logged
     * before the swipe, which sets mIsClick so onSwiped does not log it again.
     */
    private void onDislikeClick() {
        if (mVoteAdapter == null || mVoteAdapter.getCurrentWorkInfo() == null || StringUtils.isEmpty(mVoteAdapter.getCurrentWorkInfo().uid)) {
            return;
        }
        final boolean fromOtherPage = matcherProfileFragment.onBackClick();
        postDisLikeEvent(true, fromOtherPage);
        if (mVoteHelperCallback != null) {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    mVoteHelperCallback.handleCardSwipe(4, 300);
                }
            }, fromOtherPage ? 500 : 100);
        }
    }

    /**
     * mIsClick is set on every call: true from the click paths, false from onSwiped after a drag.
     */
    private void postDisLikeEvent(boolean isClick, boolean fromOtherPage) {
        mIsClick = isClick;
        if (isClick) {
            if (fromOtherPage) {
                SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_other");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "click_in_home");
            }
        } else {
            SelfieRouterInterface.onEvent("social_homepage_dislike", "from", "sliding");
        }
    }

    private void postLikeEvent(boolean isClick, boolean fromOtherPage) {
        mIsClick = isClick;
        if (isClick) {
            if (fromOtherPage) {
                SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_other");
            } else {
                SelfieRouterInterface.onEvent("social_homepage_like", "from", "click_in_home");
            }
        } else {
            SelfieRouterInterface.onEvent("social_homepage_like", "from", "sliding");
        }
    }


    /**
     * Same flow as onDislikeClick with swipe direction 8. requestSuperLike also uses it to move a
     * super-liked card off the deck, and then the click is logged as a like too.
     */
    private void onLikeClick() {
        if (mVoteAdapter == null || mVoteAdapter.getCurrentWorkInfo() == null || StringUtils.isEmpty(mVoteAdapter.getCurrentWorkInfo().uid)) {
            return;
        }
        final boolean fromOtherPage = matcherProfileFragment.onBackClick();
        postLikeEvent(true, fromOtherPage);
        UIUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                mVoteHelperCallback.handleCardSwipe(8, 300);
            }
        }, fromOtherPage ? 500 : 100);
    }


    /**
     * Opens the chat list with empty launch arguments.
     */
    private void onMessageClick() {
        SelfieRouterInterface.onEvent("social_homepage_messagelist_click");
        ChatListActivity.ActivityBundleInfo bundleInfo = new ChatListActivity.ActivityBundleInfo();
        ActivityManager.startActivity(MatchActivity.this, ChatListActivity.class, bundleInfo);

    }

    private void onMyCenterClick() {
        SelfieRouterInterface.onEvent("social_homepage_personpage_click");
        // Logged-out users go to login with the LOGIN code, which reloads the deck on return;
        // logged-in users open their own profile.
        if (myAccount == null) {
            SelfieRouterInterface.jumpToLoginActivity(MatchActivity.this, ACTIVITY_RESULT_CODE_LOGIN);
        } else {
            Intent intent = new Intent(this, CurrentUserProfileActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Logged out, the top card is held in mSuperLikeUser and login is offered. On a new day the
     * free super likes and likes are reloaded first. The very first super like goes through the
     * explanation dialog; later ones are sent directly.
     */
    private void onSuperLikeClick() {
        if (mVoteAdapter == null || mVoteAdapter.getCurrentWorkInfo() == null || StringUtils.isEmpty(mVoteAdapter.getCurrentWorkInfo().uid)) {
            return;
        }
        SelfieRouterInterface.onEvent("social_homepage_superlike");
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            mSuperLikeUser = mVoteAdapter.getCurrentWorkInfo();
            showLoginDialog();
            return;
        }
        if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
            mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
            mLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
        }
        boolean needShow = ConfigManager.needShowSuperLike(this);
        if (needShow) {
            showSuperLikeDialog(this, mVoteAdapter.getCurrentWorkInfo());
            ConfigManager.saveShowSuperLike(this);
        } else {
            requestSuperLike(mVoteAdapter.getCurrentWorkInfo());
        }
    }


    private void onCancelClick() {
        // Undo needs a login, a swiped card and the enabled state; taps while logged out do
        // nothing. On first use an explanation dialog opens, and its OK sends the undo.
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            return;
        }
        if (mCacheUser == null || !mIsCancelEnable) {
            ToastUtils.showShortToast(this, UIUtils.getString(this, R.string.toast_you_should_like_first));
            return;
        }
        // On a new day the free undo count is reloaded along with likes and super likes.
        if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
            mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
            mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
            mLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
            mCancelTimes = ConfigManager.getCancelTimes(MatchActivity.this);
        }
        boolean needShow = ConfigManager.needShowCancel(this);
        if (needShow) {
            DialogUtil.showDialog(this, UIUtils.getString(this, R.string.text_rewind),
                    UIUtils.getString(this, R.string.text_rewind_detail), R.drawable.image_rewinds,
                    UIUtils.getString(this, R.string.text_cancel), UIUtils.getString(this, R.string.text_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestCancel();
                            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
                        }
                    });
            ConfigManager.saveShowCancel(this);
        } else {
            requestCancel();
            SelfieRouterInterface.onEvent("social_homepage_rewind_valid_click");
        }
    }


    /**
     * Covers the like, dislike and super like buttons; undo is controlled separately by
     * setCancelEnable.
     */
    public void enableClickLikeUnLike(boolean clickable) {
        mHeartViewUnLike.setClickable(clickable);
        mHeartViewLike.setClickable(clickable);
        flSupperLike.setClickable(clickable);
    }

    /**
     * Opens the profile overlay for the top card and moves the deck and the no-data background out
     * of the way. The background's visibility is saved first so the overlay's exit can restore it.
     */
    private void openOtherPage() {
        MatchUser workInfo = mVoteAdapter.getCurrentWorkInfo();
        if (workInfo != null) {
            SelfieRouterInterface.onEvent("social_homepage_other_profile_pv");
            matcherProfileFragment.setMatcherInfo(getApplicationContext(), workInfo);
            matcherProfileFragment.show(R.id.fl_other);
            mIsNoDataShow = (rlNoData.getVisibility() == View.VISIBLE);
            AnimUtil.onVoteViewAnimOut(mVoteRecyclerView);
            mVoteAdapter.onInfoAnimOut();
            rlNoData.setVisibility(View.GONE);
        }
    }

    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * Marks the matched user as not new (isNew 0) and passes it to UserManager.updateChatUser.
     */
    private void addToMyFriend(MatchUser matchUser) {
        matchUser.isNew = 0L;
        UserManager.getInstance().updateChatUser(matchUser);
    }

    /**
     * Opened for a result, so the EDIT branch of onActivityResult can replay or put back the held
     * card.
     */
    private void goEditInfo() {
        Intent intent = new Intent(this, ProfileEditActivity.class);
        intent.putExtra("need_first_edit_loading", true);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_EDIT);
    }

    /**
     * Logged-in only. A 200 reply with data overwrites all five counters and lastTime; any other
     * reply or a failure leaves the local values unchanged.
     */
    private void requestInitData() {
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            return;
        }
        String uid = myAccount.uid;
        String sign = UserManager.getInstance().sign("/snsActApi/likeStat");
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .initData(uid, sign)
                .enqueue(new Callback<UserBaseModel<ChallengeInitResult>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<ChallengeInitResult>> call, Response<UserBaseModel<ChallengeInitResult>> response) {
                        if (null == response || response.body() == null || response.body().data == null || response.body().code != 200) {
                            return;
                        }
                        mLikeTimes = response.body().data.likeNum;
                        mSuperLikeTimes = response.body().data.superLikeNum;
                        mBuySuperLikeTimes = response.body().data.buySuperLikeNum;
                        mCancelTimes = response.body().data.cancelNum;
                        mBuyCancelTimes = response.body().data.buyCancelNum;
                        lastTime = response.body().data.ttl;
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<ChallengeInitResult>> call, Throwable throwable) {
                    }
                });
    }


    private void requestImage() {
        // Offline on the first page, the empty background shows and nothing is sent; later pages
        // are still attempted without a network.
        if (mRequestIndex == 1 && CacheUtil.isNetworkDisconnect(this)) {
            rlNoData.setVisibility(View.VISIBLE);
            return;
        }
        if (mRequestIndex == 1 && !mIsShowGuidance) {
            showLoadingDialog();
        }
        String longitude = null;
        String latitude = null;
        String uid = null;
        String sign = null;
        // Logged out, uid and sign stay null and the page is fetched anonymously; location is
        // optional too.
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            uid = myAccount.uid;
            sign = UserManager.getInstance().sign("/snsActApi/recommend");
        }
        Location location = LocationUtils.getBestLocation(MatchActivity.this, null);
        if (location != null) {
            longitude = String.valueOf(location.getLongitude());
            latitude = String.valueOf(location.getLatitude());
        }
        // Set just before the call; cleared only when the delayed reply handler runs.
        mIsRequestImage = true;
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .getRecommend(uid, mRequestIndex, PAGE_SIZE_ONE_REQUEST, longitude, latitude, sign)
                .enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, final Response<UserBaseModel<List<MatchUser>>> response) {
                        // The reply is handled after the rest of the 1500 ms radar window has
                        // passed. A reply 400 ms after showLoadingDialog waits 1100 ms more; one
                        // after 2000 ms, or with a negative elapsed time, runs at once.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Skipped once the activity is finishing, so a closing screen's
                                // views are not touched.
                                if (!isFinishing()) {
                                    LogUtils.logNetData(response);
                                    mIsRequestImage = false;
                                    if (response != null && response.body() != null) {
                                        // A rejected token sends the user to login; this page is
                                        // not loaded, and the radar keeps running.
                                        if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                                            Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                                            gotoLogin();
                                        } else {
                                            if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                                                // An empty or short page means the server has no
                                                // more users, so the empty background shows behind
                                                // any remaining cards.
                                                if (ArrayUtils.isEmpty(response.body().data) || response.body().data.size() < PAGE_SIZE_ONE_REQUEST) {
                                                    rlNoData.setVisibility(View.VISIBLE);
                                                } else {
                                                    rlNoData.setVisibility(View.GONE);
                                                }
                                                enableClickLikeUnLike(true);
                                                dealImageData(response.body().data);
                                                // The page index advances only here, so a failed
                                                // page is requested again with the same index.
                                                mRequestIndex++;
                                            } else {
                                                // Other codes offer a retry of the same page.
                                                DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error),
                                                        UIUtils.getString(MatchActivity.this, R.string.text_retry),
                                                        null, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                requestImage();
                                                            }
                                                        }, null);
                                            }
                                            dismissLoadingDialog();
                                        }
                                    } else {
                                        ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error));
                                        rlNoData.setVisibility(View.VISIBLE);
                                        dismissLoadingDialog();
                                    }
                                }
                            }
                        }, System.currentTimeMillis() - mStartLoadingTime <= 1500 && System.currentTimeMillis() - mStartLoadingTime >= 0 ?
                                // 设置引导页面加载动画可见的最短时间
                                (1500 - System.currentTimeMillis() + mStartLoadingTime) : 0);

                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, final Throwable t) {
                        // A network failure is handled after the same radar window: toast, radar
                        // hidden, empty background shown.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error));
                                    dismissLoadingDialog();
                                    mIsRequestImage = false;
                                    rlNoData.setVisibility(View.VISIBLE);
                                }
                            }
                        }, System.currentTimeMillis() - mStartLoadingTime <= 1500 && System.currentTimeMillis() - mStartLoadingTime >= 0 ?
                                // 设置引导页面加载动画可见的最短时间
                                (1500 - System.currentTimeMillis() + mStartLoadingTime) : 0);
                    }
                });
    }

    /**
     * Taps while offline do nothing. The count animation starts with the current total before the
     * reply comes back.
     */
    private void requestCancel() {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }
        if (myAccount == null) {
            showLoginDialog();
            return;
        }
        // Undo also requires a complete profile; the edit dialog is shown without a card.
        if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                || (myAccount.gender != 1 && myAccount.gender != 2) || StringUtils.isEmpty(myAccount.userName)) {
            showEditMyAccount(null);
            return;
        }
        startCancelAnimation(mCancelTimes + mBuyCancelTimes);
        String uid = myAccount.uid;
        String sign = UserManager.getInstance().sign("/snsActApi/cancel");
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .cancel(mCancelType, mCacheUser.uid, uid, sign).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    // Limit replies zero both undo counters and open the purchase dialog with the
                    // new ttl; other failure codes offer a retry.
                    if (response.body().code == 301) {
                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == 1001) {
                        mCancelTimes = 0;
                        mBuyCancelTimes = 0;
                        lastTime = response.body().data.ttl;
                        showPurchaseDialog(TYPE_CANCEL);
                    } else if (response.body().code == 200 && response.body().data != null) {
                        // The undone card goes back on top, then handleCardSwipe runs with 32 for
                        // cancel type 1 and 16 for type 2, delayed 500 ms instead of 100 ms if the
                        // profile overlay had to close first.
                        mVoteAdapter.addToTop(mCacheUser);
                        if (mCancelType == 1) {
                            UIUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    mVoteHelperCallback.handleCardSwipe(32, 300);
                                }
                            }, matcherProfileFragment.onBackClick() ? 500 : 100);
                        } else if (mCancelType == 2) {
                            UIUtils.postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    mVoteHelperCallback.handleCardSwipe(16, 300);
                                }
                            }, matcherProfileFragment.onBackClick() ? 500 : 100);

                        }
                        // The target is cleared and undo is disabled, so a swipe can be undone
                        // only once.
                        mCacheUser = null;
                        mCancelTimes = response.body().data.remain;
                        mBuyCancelTimes = response.body().data.buyRemain;
                        setCancelEnable(false);
                    } else {
                        DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.dialog_cancel_fail),
                                UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                                UIUtils.getString(MatchActivity.this, R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestCancel();
                                    }
                                });
                    }
                } else {
                    CacheUtil.showNetworkError(MatchActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                CacheUtil.showNetworkError(MatchActivity.this);
            }
        });
    }


    /**
     * Sends one like or dislike for a swiped card. Direction 1 is a dislike (like type 2): it is
     * not sent while logged out, and undo becomes available at once. Any other direction is a like
     * (type 1) that needs login and a complete profile; otherwise the card is put back or held for
     * replay and nothing is sent. The local like counter drops by one before the request and takes
     * the server's remain value on success.
     */
    private void requestLike(final MatchUser model, int direction) {
        if (model == null) {
            return;
        }
        // A successful super like of the top card sets this flag and swipes it through onLikeClick,
        // which leads to onSwiped and back here. The flag makes that one swipe skip the ordinary
        // like request. It is cleared on the spot, so the next swipe is sent normally.
        if (mIsSuperLike) {
            mIsSuperLike = false;
            return;
        }
        int likeType = 1;
        String uid = null;
        String sign = null;
        if (direction != 1) {
            // On a new day, free likes and super likes are reloaded before this like is counted.
            if (!mEntryDate.equals(CacheUtil.getCalendarStringyyyyMMdd())) {
                mEntryDate = CacheUtil.getCalendarStringyyyyMMdd();
                mSuperLikeTimes = ConfigManager.getSuperLikeTimes(MatchActivity.this);
                mLikeTimes = ConfigManager.getLikeTimes(MatchActivity.this);
            }
            // Logged out, the card goes back on top so it is not lost, and it is held for replay
            // after login.
            if (myAccount == null) {
                mVoteAdapter.addToTop(model);
                showLoginDialog();
                likeUser = model;
                return;
            }
            if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                    || (myAccount.gender != 1 && myAccount.gender != 2) || StringUtils.isEmpty(myAccount.userName)) {
                // The edit dialog decides what happens to the card: Cancel puts it back, OK holds
                // it for replay.
                showEditMyAccount(model);
                return;
            }
            mRequestLikeTimes++;
            // Undo is off while a like is in flight; the reply turns it back on unless the like
            // matched.
            setCancelEnable(false);
        } else {
            likeType = 2;
            if (myAccount == null) {
                return;
            }
            setCancelEnable(true);
        }
        mLikeTimes = mLikeTimes - 1;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            uid = myAccount.uid;
            sign = UserManager.getInstance().sign("/snsActApi/like");
        }
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .like(likeType, model.uid, uid, sign).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    // Token rejected: the card goes back on top and is held, so the like is
                    // replayed after the new login.
                    if (response.body().code == 301) {
                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        mVoteAdapter.addToTop(model);
                        gotoLogin();
                        likeUser = model;
                    } else if (response.body().code == 1001) {
                        // Limit reached: the card returns to the top, the like counter drops to
                        // zero and the countdown starts from the server ttl.
                        lastTime = response.body().data.ttl;
                        mVoteAdapter.addToTop(model);
                        mLikeTimes = 0;
                        showOutOfLikeDialog();
                    } else if (response.body().code == 200 && response.body().data != null) {
                        SelfieRouterInterface.onEvent("social_homepage_like_success");
                        // A match adds the user to the chat users and queues the matched dialog;
                        // undo stays off for matched users.
                        if (response.body().data.isMatched) {
                            addToMyFriend(model);
                            mMatchedList.add(model);
                            showMatchedDialog();
                            setCancelEnable(false);
                        } else {
                            setCancelEnable(true);
                            // The photo prompt needs a photo UserManager does not report as clear,
                            // more than 5 like attempts this session, and no earlier showing; at
                            // the earliest it appears on the sixth like.
                            if (!UserManager.getInstance().isPhotoClear() && mRequestLikeTimes > 5 && !ConfigManager.hasShowUpdatePhotoDialog(MatchActivity.this)) {
                                showUpdatePhotoDialog();
                            }
                        }
                        mLikeTimes = response.body().data.remain;
                    } else if (response.body().code != 1002) {
                        ToastUtils.showShortToast(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.toast_like_fail));
                    }
                } else {
                    Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_network_error), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                CacheUtil.showNetworkError(MatchActivity.this);
            }
        });
    }

    /**
     * Taps while offline do nothing. Logged out or with an incomplete profile, the user is held in
     * mSuperLikeUser for replay after login or editing.
     */
    private void requestSuperLike(final MatchUser user) {
        if (CacheUtil.isNetworkDisconnect(this)) {
            return;
        }
        if (myAccount == null) {
            showLoginDialog();
            mSuperLikeUser = user;
            return;
        }
        if (StringUtils.isEmpty(myAccount.getHeadImageUrl(0))
                || (myAccount.gender != 1 && myAccount.gender != 2) || StringUtils.isEmpty(myAccount.userName)) {
            showEditMyAccount(null);
            mSuperLikeUser = user;
            return;
        }
        // The animation starts with the current total before the reply. The button is made
        // unclickable; the end of the animation and a failed request make it clickable again.
        startSuperLikeAnimation(mSuperLikeTimes + mBuySuperLikeTimes);
        String uid = null;
        String sign = null;
        if (myAccount != null && !StringUtils.isEmpty(myAccount.uid)) {
            uid = myAccount.uid;
            sign = UserManager.getInstance().sign("/snsActApi/superLike");
        }
        flSupperLike.setClickable(false);
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .superLike(1, user.uid, uid, sign).enqueue(new Callback<UserBaseModel<LikeResult>>() {
            @Override
            public void onResponse(Call<UserBaseModel<LikeResult>> call, Response<UserBaseModel<LikeResult>> response) {
                LogUtils.logNetData(response);
                if (response != null && response.body() != null) {
                    if (response.body().code == 301) {
                        Toast.makeText(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == 1001) {
                        // Limit reply: both super-like counters drop to zero and the purchase
                        // dialog opens with the countdown.
                        mSuperLikeTimes = 0;
                        mBuySuperLikeTimes = 0;
                        lastTime = response.body().data.ttl;
                        showPurchaseDialog(TYPE_SUPER_LIKE);
                    } else if (response.body().code == 1002) {
                        CacheUtil.showNetworkError(MatchActivity.this);
                    } else if (response.body().code == 200 && response.body().data != null) {
                        if (response.body().data.isMatched) {
                            mMatchedList.add(user);
                            addToMyFriend(user);
                            showMatchedDialog();
                        }
                        // The flag has to be set before onLikeClick. The swipe that onLikeClick
                        // posts reaches requestLike, which would otherwise send a second, ordinary
                        // like for the same user. Both run only while that user is the top card: a
                        // replay after login or an edit finds the deck emptied or reloaded, and a
                        // flag left set would drop the next real like or dislike.
                        if (mVoteAdapter.getCurrentWorkInfo() != null && EqualsUtil.equals(mVoteAdapter.getCurrentWorkInfo().uid, user.uid)) {
                            mIsSuperLike = true;
                            onLikeClick();
                        }
                        mSuperLikeUser = null;
                        // The server's remaining counts replace the local ones, and undo is turned
                        // off because a super like cannot be undone here.
                        mSuperLikeTimes = response.body().data.remain;
                        mBuySuperLikeTimes = response.body().data.buyRemain;
                        setCancelEnable(false);
                    } else {
                        // Other failure codes offer a retry for the same user.
                        DialogUtil.showDialog(MatchActivity.this, UIUtils.getString(MatchActivity.this, R.string.dialog_super_like_fail),
                                UIUtils.getString(MatchActivity.this, R.string.text_cancel),
                                UIUtils.getString(MatchActivity.this, R.string.text_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        requestSuperLike(user);
                                    }
                                });
                    }
                } else {
                    CacheUtil.showNetworkError(MatchActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<LikeResult>> call, Throwable t) {
                flSupperLike.setClickable(true);
                CacheUtil.showNetworkError(MatchActivity.this);
            }
        });
    }


    /**
     * Shows the remaining super-like count floating off the button. The numbered copy rises 100 dp
     * in 250 ms and holds there; a hidden copy at that spot is then shown with the alpha
     * animation. At its end the number drops by one, the copy moves back down in 150 ms after a
     * 150 ms delay, and finally both copies are removed and the button works again.
     */
    private void startSuperLikeAnimation(final int times) {
        final float dimension = UIUtils.dp2px(this, 100.0F);
        flSuperAnima = (FrameLayout) UIUtils.inflate(this, R.layout.layout_jump_star);
        tvSuperLikeTimes = flSuperAnima.findViewById(R.id.tv_super_like_times);
        ivSuperLike = flSuperAnima.findViewById(R.id.iv_background_super_like);
        flSupperLike.setClickable(false);
        final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int[] locations = new int[2];
        flSupperLike.getLocationInWindow(locations);
        // The overlay sits over the button, offset 13 dp right and down, in decor-view coordinates
        // taken from getLocationInWindow.
        parms.setMargins(locations[0] + UIUtils.dp2px(this, 13f), locations[1] + UIUtils.dp2px(this, 13f), 0, 0);
        flSuperAnima.setLayoutParams(parms);
        tvSuperLikeTimes.setText("" + times);
        tvSuperLikeTimes.setVisibility(View.VISIBLE);

        final FrameLayout flStaticAnim = (FrameLayout) UIUtils.inflate(this, R.layout.layout_jump_star);
        flStaticAnim.findViewById(R.id.tv_super_like_times).setVisibility(View.GONE);
        ImageView ivStaticSuperLike = flStaticAnim.findViewById(R.id.iv_background_super_like);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // A second copy without the number sits 100 dp higher and stays hidden until the numbered
        // copy reaches it.
        params.setMargins(locations[0] + UIUtils.dp2px(this, 13f), locations[1] + UIUtils.dp2px(this, 13f) - (int) dimension, 0, 0);
        flStaticAnim.setLayoutParams(params);
        decorView.addView(flStaticAnim);
        decorView.addView(flSuperAnima);
        flStaticAnim.setVisibility(View.GONE);

        final Animation alpha = AnimationUtils.loadAnimation(MatchActivity.this, R.anim.super_like_and_cancel_alpha);
        alpha.setFillAfter(false);

        final TranslateAnimation translateUpTime = new TranslateAnimation(0, 0, 0, -(int) dimension);
        translateUpTime.setDuration(250);
        translateUpTime.setFillAfter(true);
        translateUpTime.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flStaticAnim.setVisibility(View.VISIBLE);
                flStaticAnim.startAnimation(alpha);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        final TranslateAnimation translateDownAnim = new TranslateAnimation(0, 0, -(int) dimension, 0);
        translateDownAnim.setDuration(150);
        translateDownAnim.setStartOffset(150);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // New count after use, never below 0: 3 becomes 2, while 1 or 0 shows 0.
                        int likeTimeCount;
                        if (times > 1) {
                            likeTimeCount = times - 1;
                        } else {
                            likeTimeCount = 0;
                        }
                        tvSuperLikeTimes.setText("" + likeTimeCount);
                        flStaticAnim.setVisibility(View.GONE);
                        decorView.removeView(flStaticAnim);
                        flSuperAnima.startAnimation(translateDownAnim);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateDownAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                flStaticAnim.setVisibility(View.GONE);
                decorView.removeView(flStaticAnim);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Removes both copies from the decor view; the static copy may already
                        // have been removed.
                        decorView.removeView(flSuperAnima);
                        flStaticAnim.setVisibility(View.GONE);
                        decorView.removeView(flStaticAnim);
                        flSupperLike.setClickable(true);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        flSuperAnima.startAnimation(translateUpTime);

    }

    /**
     * Follows the same rise-and-return pattern for the undo button. Here the hidden copy spins a
     * full turn counterclockwise over 600 ms after 150 ms instead of fading, and the return takes
     * 200 ms with acceleration. Any exception while building it is dropped and the button is made
     * clickable again.
     */
    private void startCancelAnimation(final int times) {
        try {
            final float dimension = UIUtils.dp2px(this, 100.0F);
            flCancelAnima = (FrameLayout) UIUtils.inflate(this, R.layout.layout_cancel_round);
            tvCancelTimes = flCancelAnima.findViewById(R.id.tv_cancel_times);
            ivCancel = flCancelAnima.findViewById(R.id.iv_background_cancel);
            flCancel.setClickable(false);
            final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            int[] locations = new int[2];
            flCancel.getLocationInWindow(locations);
            parms.setMargins(locations[0] + UIUtils.dp2px(this, 13f), locations[1] + UIUtils.dp2px(this, 13f), 0, 0);
            flCancelAnima.setLayoutParams(parms);
            tvCancelTimes.setText("" + times);
            tvCancelTimes.setVisibility(View.VISIBLE);

            final FrameLayout flStaticCancelAnimation = (FrameLayout) UIUtils.inflate(this, R.layout.layout_cancel_round);
            flStaticCancelAnimation.findViewById(R.id.tv_cancel_times).setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(locations[0] + UIUtils.dp2px(this, 13f), locations[1] + UIUtils.dp2px(this, 13f) - (int) dimension, 0, 0);
            flStaticCancelAnimation.setLayoutParams(params);
            decorView.addView(flStaticCancelAnimation);
            decorView.addView(flCancelAnima);
            flStaticCancelAnimation.setVisibility(View.GONE);

            final RotateAnimation rotateAnimation = new RotateAnimation(0, -360,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(600);
            rotateAnimation.setStartOffset(150);
            // The later setFillAfter(false) overrides this one, so the spun copy does not keep its
            // final state.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillBefore(true);
            rotateAnimation.setInterpolator(new AccelerateInterpolator());
            rotateAnimation.setFillAfter(false);

            final TranslateAnimation translateUpTime = new TranslateAnimation(0, 0, 0, -(int) dimension);
            translateUpTime.setDuration(250);
            translateUpTime.setInterpolator(new AccelerateInterpolator());
            translateUpTime.setFillAfter(true);
            translateUpTime.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The button image in the rising copy is hidden while the static copy spins,
                    // and shown again as the copy comes back down.
                    ivCancel.setVisibility(View.GONE);
                    flStaticCancelAnimation.setVisibility(View.VISIBLE);
                    flStaticCancelAnimation.startAnimation(rotateAnimation);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            final TranslateAnimation translateDownAnim = new TranslateAnimation(0, 0, -(int) dimension, 0);
            translateDownAnim.setDuration(200);
            translateDownAnim.setStartOffset(150);
            translateDownAnim.setInterpolator(new AccelerateInterpolator());

            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // New count after use, never below 0: 3 becomes 2, while 1 or 0 shows
                            // 0.
                            int likeTimeCount;
                            if (times > 1) {
                                likeTimeCount = times - 1;
                            } else {
                                likeTimeCount = 0;
                            }
                            tvCancelTimes.setText("" + likeTimeCount);
                            flCancelAnima.startAnimation(translateDownAnim);
                            ivCancel.setVisibility(View.VISIBLE);
                            decorView.removeView(flStaticCancelAnimation);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            translateDownAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    UIUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            decorView.removeView(flCancelAnima);
                            flCancel.setClickable(true);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flCancelAnima.startAnimation(translateUpTime);
        } catch (Exception ignore) {
            flCancel.setClickable(true);
        }
    }

    /**
     * Empty pages change nothing. Page 1 replaces the adapter data and later pages append, while
     * mData gains every non-empty page. Cards becoming visible re-enable the buttons and play the
     * refresh animation.
     */
    private void dealImageData(List<MatchUser> data) {
        if (!ArrayUtils.isEmpty(data)) {
            mData.addAll(data);
            if (mRequestIndex == 1) {
                mVoteAdapter.updateData(data);
            } else {
                mVoteAdapter.addData(data);
            }
            enableClickLikeUnLike(true);
            mVoteRecyclerView.setVisibility(View.VISIBLE);
            AnimUtil.onVoteViewRefreshAnimIn(mVoteRecyclerView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Records the launcher onCreate time for the app start trace before the base class runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.vote.MatchActivity");
        super.onCreate(savedInstanceState);
    }

    /**
     * Empty launch-argument type for BaseActivity; the fixed serialVersionUID keeps its serialized
     * form stable.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
    }

}
