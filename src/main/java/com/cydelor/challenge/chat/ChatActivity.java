/*
 * Runs a one-to-one chat screen: it checks the launch data, shows the history with the partner,
 * sends text and image messages, takes in pushed messages, and lets the user pin, unpin, cancel
 * the match or report the partner. History reaches the screen through dealMessageHistory from two
 * sources: a local store read once at start, and the server in pages of 20 selected by
 * messageIndex, with pull-to-refresh fetching older pages. mChatMessageModelList is the one list
 * the ChatListAdapter shows; every path changes it and then refreshes the adapter. Most server
 * calls wait for the partner record mChatUser, which may only arrive after a friend-list fetch
 * that then runs initData again. Leaving returns a result that describes the match, the pin state
 * and the last message.
 */
package com.cydelor.challenge.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.MessageManager;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.userprofile.CurrentUserProfileActivity;
import com.cydelor.challenge.userprofile.fragment.ChatPageProfileFragment;
import com.cydelor.challenge.userprofile.fragment.MatcherProfileFragment;
import com.cydelor.challenge.utils.BitmapStorageUtil;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.DialogUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.push.im.MessageUtil;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.emoji.EmojiEditFragment;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.im.server.SendMessage;
import com.cydelor.common.push.im.ui.ChatListAdapter;
import com.cydelor.common.push.im.ui.OnListListener;
import com.cydelor.common.push.im.ui.PullRefreshListView;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.common.utils.ArrayUtils;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.common.utils.glide.GlideUtil;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity's launch data is an ActivityBundleInfo, which BaseActivity keeps in bundleInfo;
 * checkLaunchData fills or checks it before initViews uses it.
 */
public class ChatActivity extends BaseActivity<ChatActivity.ActivityBundleInfo> {

    /**
     * Request code for the login screen; a RESULT_OK answer fetches the friend list again in
     * onActivityResult.
     */
    public static final int ACTIVITY_RESULT_CODE_LOGIN = 1;
    /**
     * Request code for the gallery pick started in jumpToGallery; its result is turned into an
     * image message.
     */
    public static final int ACTIVITY_RESULT_CODE_GET_IMAGE = 2;
    /**
     * Extra key under which backForResult stores one of the four BACK_TYPE values.
     */
    public static final String BACK_TYPE_KEY = "type";
    /**
     * Extra key under which backForResult stores the serialized MatchUser with isTop and the
     * recent message.
     */
    public static final String BACK_DATA_STRING = "data";
    public static final int BACK_TYPE_NORMAL = 1;
    public static final int BACK_TYPE_CANCEL_MATCH = 2;
    public static final int BACK_TYPE_PIN = 3;
    public static final int BACK_TYPE_CANCEL_PIN = 4;
    /**
     * Compared with sendTime values, which are in seconds (current millis divided by 1000), so 600
     * means a time row is inserted when neighbouring messages are more than 10 minutes apart.
     */
    public static final long SHOW_TIME_DISTANCE = 10 * 60;
    /**
     * Page size sent to getMessageList, together with the page number in messageIndex.
     */
    public static final int MESSAGE_SIZE_PER_PAGE = 20;
    /**
     * A local or server batch with fewer raw entries than this counts as the start of the
     * conversation, so the greeting entry is prepended.
     */
    public static final int MIN_MESSAGE_COUNT_SHOW_INTRODUCE = 10;

    /**
     * Pull-to-refresh list; pulling asks the server for the next, older page.
     */
    private PullRefreshListView lv_message_history;
    /**
     * Built over mChatMessageModelList in initViews, so changes to that list show after setData or
     * notifyDataSetChanged.
     */
    private ChatListAdapter adapter;

    private UserInfo myAccount;
    private Dialog mLoadingDialog;
    /**
     * Starts as a placeholder or null and becomes the stored friend record once known; while null,
     * server history, pinning and the greeting entry are all skipped.
     */
    private MatchUser mChatUser;// 用于记录当前聊天的用户

    /**
     * Text and emoji input fragment; isInterceptBackPress is called on it before other pages open
     * and in onBackPressed.
     */
    private EmojiEditFragment mInput;
    private OnMessageListener onMessageListener;
    private TextView tvCancelMatch;
    private TextView tvTopper;
    private TextView tvReport;

    /**
     * Profile panel for the partner, shown inside R.id.fl_other; onBackPressed and backForResult
     * let it handle back first.
     */
    private MatcherProfileFragment matcherProfileFragment = new ChatPageProfileFragment();
    private ImageView ivBack;// 返回按钮
    private TextView tvTitle;
    private ImageView ivMenu;//详情
    private ImageView ivNoData;
    private FrameLayout flMenu;

    /**
     * Display order, oldest first: greeting, time rows and messages. Server pages are inserted at
     * the front, and new messages are appended at the end.
     */
    private List<ChatMessageModel> mChatMessageModelList = new ArrayList<>();
    /**
     * Next server page to fetch, starting at 1. While it is 1, dealMessageHistory clears the list
     * before inserting; it goes up by one only after a successful page.
     */
    private volatile int messageIndex = 1;
    private FrameLayout flImage;
    private ImageView ivImage;
    private TextView tvImageFail;

    /**
     * -1 means the pin state was not changed this session; otherwise it holds the isTop value
     * after the last successful toggle, which backForResult maps to BACK_TYPE_PIN (1) or
     * BACK_TYPE_CANCEL_PIN.
     */
    private int mPIn = -1;
    /**
     * Passed as both width and height limit when a picked image is loaded for sending.
     */
    private static final int MAX_PICTURE_SIZE = 960;

    /**
     * Sets the window up before any view lookups: status bar colour on Lollipop and later, action
     * mode overlaying the content, then the chat layout.
     */
    @Override
    protected void setupWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#dc507f"));
        }
        requestWindowFeature(Window.FEATURE_ACTION_MODE_OVERLAY);
        setContentView(R.layout.activity_chat);
    }

    /**
     * Returns false when there is no partner uid or no logged-in account with a uid; otherwise
     * fills in the partner's name and avatar from local data where it can.
     */
    @Override
    protected boolean checkLaunchData() {
        // A push notification tap brings the partner uid in the "activity_data" extra, and this
        // replaces any bundleInfo passed in.
        if (getIntent() != null && !StringUtils.isEmpty(getIntent().getStringExtra("activity_data"))) {
            SelfieRouterInterface.onEvent("social_push_chat_click");
            bundleInfo = new ActivityBundleInfo();
            bundleInfo.uid = getIntent().getStringExtra("activity_data");
        }

        if (bundleInfo == null || StringUtils.isEmpty(bundleInfo.uid)) {
            LogUtils.e("chat", "chat user is null");
            return false;
        }

        // Kept in myAccount for the whole session; its uid and token are used for every request
        // and every message sent.
        myAccount = UserManager.getInstance().getMyAccount();
        if (myAccount == null || StringUtils.isEmpty(myAccount.uid)) {
            LogUtils.e("chat", "please login first");
            return false;
        }

        // With no head image supplied, the partner is looked up locally. If the partner is
        // unknown, the friend list is fetched and the chat is treated as new. A placeholder user
        // holding only the uid is set here, but initData looks the partner up again, so
        // mChatUser is null until that fetch finishes.
        if (StringUtils.isEmpty(bundleInfo.headImage)) {
            MatchUser friend = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
            if (friend == null) {
                showLoadingDialog();
                requestChatListFromServer();
                bundleInfo.isNew = true;
                mChatUser = new MatchUser();
                mChatUser.uid = bundleInfo.uid;
            } else {
                mChatUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
                bundleInfo.headImage = mChatUser.headImg;
                bundleInfo.userName = mChatUser.userName;
            }
        }

        return true;
    }

    /**
     * Finds views, binds the adapter to the shared list, installs the input fragment, then loads
     * data before wiring listeners.
     */
    @Override
    protected void initViews() {

        // The profile fragment needs the activity's fragment manager before openFriendPage can
        // show it.
        matcherProfileFragment.setFragmentManager(getSupportFragmentManager());
        lv_message_history = findViewById(R.id.lv_message);
        ivBack = findViewById(R.id.iv_back_btn);
        tvTitle = findViewById(R.id.tv_title);
        ivMenu = findViewById(R.id.iv_menu_btn);
        ivNoData = findViewById(R.id.iv_no_data);
        flMenu = findViewById(R.id.fl_menu);
        tvCancelMatch = findViewById(R.id.tv_cancel_match_in_menu);
        tvTopper = findViewById(R.id.tv_topper_in_menu);
        tvReport = findViewById(R.id.tv_report_in_menu);
        flImage = findViewById(R.id.fl_image);
        ivImage = findViewById(R.id.iv_image_big);
        tvImageFail = findViewById(R.id.tv_image_big_fail);
        flImage.setVisibility(View.GONE);

        adapter = new ChatListAdapter(this, mChatMessageModelList);
        lv_message_history.setAdapter(adapter);

        Bundle args = new Bundle();
        // The input fragment is given the message list so it can work with the content view, then
        // placed into R.id.fl_edit_input.
        mInput = (EmojiEditFragment) EmojiEditFragment.newInstance(EmojiEditFragment.class, args);
        mInput.bindToContentView(lv_message_history);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_edit_input, mInput);
        transaction.commit();

        // initData runs before initClickListener, so any messages loaded here do not depend on the
        // listeners set up below.
        initData();
        initClickListener();
    }

    /**
     * Wires the header, menu and input callbacks and builds onMessageListener, which onStart
     * registers and onStop unregisters.
     */
    private void initClickListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // Tapping the dimmed menu background closes the menu.
        flMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flMenu.getVisibility() == View.VISIBLE) {
                    flMenu.setVisibility(View.GONE);
                }
            }
        });

        // The cancel-match dialog only calls the server from its OK button; the cancel button does
        // nothing.
        tvCancelMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flMenu.setVisibility(View.GONE);
                DialogUtil.showDialog(ChatActivity.this,
                        UIUtils.getString(ChatActivity.this, R.string.dialog_message_cancel_match),
                        UIUtils.getString(ChatActivity.this, R.string.text_cancel),
                        UIUtils.getString(ChatActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // nothing
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestCancelMatch();
                            }
                        });

            }
        });

        // The label of this item is set in refreshTitleAndMenu from the stored isTop value.
        tvTopper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestTop();
            }
        });

        tvReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportPage();
            }
        });

        // Push callbacks for this chat; they run only between onStart and onStop.
        onMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                ChatMessageModel messageModel = FireBaseMessagingData.getChatMessage(message);
                // Pushed messages carry sendTime in milliseconds, while the rest of the list uses
                // seconds, so this division keeps the time rows and gaps consistent.
                messageModel.sendTime = messageModel.sendTime / 1000;
                dealReceiveMessage(messageModel);
            }

            // Marks a failed outgoing message by error code: 8 when the partner is no longer a
            // friend, 3 after an invalid token (with the token prompt shown); other codes leave
            // the type as it is. The list is refreshed in every case.
            @Override
            public void onError(int error, ChatMessageModel message) {
                if (error == ChallengeAPIService.RESPONSE_CODE_NOT_FRIENDS) {
                    //需要重新登入
                    message.type = 8;
                } else if (error == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                    CacheUtil.showTokenInvalid(ChatActivity.this);
                    message.type = 3;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSendSuccess(ChatMessageModel message) {
                adapter.notifyDataSetChanged();
            }

            // Gives the push layer this chat's partner uid.
            @Override
            public String getChatUid() {
                return bundleInfo.uid;
            }
        };

        // Input callbacks: send text, pick an image, and scroll down when the text box is touched.
        mInput.setListener(new EmojiEditFragment.OnEditFragmentListener() {
            @Override
            public void onSend(String commitContent) {
                // A text message (msgType 1) starts with type 1, timestamped in seconds and
                // showing the user's own avatar.
                ChatMessageModel message = new ChatMessageModel(1);
                message.fromUid = myAccount.uid;
                message.toUid = bundleInfo.uid;
                message.msgType = 1;
                message.body = commitContent;
                message.sendTime = System.currentTimeMillis() / 1000;
                message.imageUrl = myAccount.getHeadImageUrl(0);

                // While offline the message is not sent and gets type 3; retrySend later sets it
                // back to 1 and sends it.
                if (CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
                    message.type = 3;
                } else {
                    SendMessage.sendMessage(ChatActivity.this, message, myAccount.token);
                    SelfieRouterInterface.onEvent("social_chat_message_send");
                }
                // The message is added to the list whether it was sent or not, so unsent messages
                // stay visible.
                addMessage(message);
            }

            @Override
            public void onImageClick() {
                jumpToGallery();
            }

            @Override
            public void onEditTextTouch() {
                // The scroll waits 500 ms, which gives the layout time to settle after the touch
                // before it moves to the end of the list.
                UIUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        lv_message_history.smoothScrollToPosition(mChatMessageModelList.size());
                    }
                }, 500);
            }
        });
        // Adapter callbacks for avatar taps, resend and photo taps. Each one that opens a page
        // first calls isInterceptBackPress on the input and ignores its result.
        adapter.setOnOPenPageListener(new OnListListener() {
            @Override
            public void openOtherPage() {
                mInput.isInterceptBackPress();
                openFriendPage();
            }

            @Override
            public void openMyPage() {
                mInput.isInterceptBackPress();
                openMyCenter();
            }

            // Resends an existing entry in place: the type goes back to 1, it is sent again with
            // the current token, and the list is redrawn.
            @Override
            public void retrySend(ChatMessageModel messageModel) {
                messageModel.type = 1;
                SendMessage.sendMessage(ChatActivity.this, messageModel, myAccount.token);
                SelfieRouterInterface.onEvent("social_chat_message_send");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void openBigPhoto(String imageUrl) {
                mInput.isInterceptBackPress();
                showImage(imageUrl);
            }
        });

        // Each pull loads the page in messageIndex; dealMessageHistory puts it ahead of what is
        // shown.
        lv_message_history.setonRefreshListener(new PullRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestMessageHistoryFromServer();
            }
        });

        // Returns false so the list still scrolls and handles touches after the input is told
        // about them.
        lv_message_history.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mInput.isInterceptBackPress();
                return false;
            }
        });
    }

    /**
     * Shows the full-size image overlay with a loading dialog until Glide finishes; tapping the
     * overlay hides it again.
     */
    private void showImage(final String imageUrl) {
        flImage.setVisibility(View.VISIBLE);
        flImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivImage.setVisibility(View.INVISIBLE);
                flImage.setVisibility(View.GONE);
            }
        });
        tvImageFail.setVisibility(View.GONE);
        showLoadingDialog();
        GlideUtil.getInstance(this).setImageUrl(imageUrl).addListener(new GlideUtil.Callback() {
            @Override
            public void onResourceReady(Bitmap bitmap, String finishUrl) {
                // A bitmap is shown only if it belongs to the URL this call asked for, so a late
                // result for a different URL is not shown. The dialog is dismissed either way.
                if (finishUrl.equals(imageUrl)) {
                    ivImage.setImageBitmap(bitmap);
                    ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ivImage.setVisibility(View.VISIBLE);
                }
                dismissLoadingDialog();
            }

            // On failure a placeholder image is shown centred with the failure text, and the
            // overlay stays open.
            @Override
            public void onLoadFailed() {
                tvImageFail.setVisibility(View.VISIBLE);
                ivImage.setScaleType(ImageView.ScaleType.CENTER);
                ivImage.setImageResource(R.drawable.icon_download_image_fail);
                ivImage.setVisibility(View.VISIBLE);
                dismissLoadingDialog();
            }
        }).download();
    }

    /**
     * Loads the partner record, adds the greeting for a new chat, then loads server and local
     * history.
     */
    private void initData() {

        // Looks the partner up again, so a placeholder user set in checkLaunchData is replaced, by
        // null if the partner is still unknown.
        mChatUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
        // For a new chat the server is told that the chat started, and a list holding only the
        // greeting is shown; it is empty if mChatUser is null.
        if (bundleInfo.isNew) {
            requestReportChat();
            List<ChatMessageModel> chatMessageModelList = addIntroduce(null);
            dealMessageHistory(chatMessageModelList);//加入一条自我介绍
        }

        // The server call is asynchronous and the local load is not, so local history shows first.
        // While messageIndex is 1, each dealMessageHistory call clears the list, so the first
        // server page later replaces what was shown.
        requestMessageHistoryFromServer();
        requestMessageHistoryFromAssert();

        // Tells the adapter whether the partner's likeState is 2; without a partner record the
        // adapter keeps its default.
        if (mChatUser != null) {
            adapter.setUserStatus(mChatUser.likeState == 2);
        }
    }

    /**
     * 加载本地消息记录
     */
    private void requestMessageHistoryFromAssert() {
        // Reads the locally stored messages for this pair, adds the greeting where needed, and
        // shows them.
        List<ChatMessageModel> chatMessageModelList = MessageManager.getLastTenMessage(this, myAccount.uid, bundleInfo.uid);
        chatMessageModelList = dealAssertData(chatMessageModelList);
        dealMessageHistory(chatMessageModelList);
    }

    /**
     * Only RESULT_OK answers are handled; a cancelled login or pick does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_CODE_LOGIN) {
                requestChatListFromServer();
            } else if (requestCode == ACTIVITY_RESULT_CODE_GET_IMAGE) {
                if (data == null) {
                    return;
                }
                // The picked content Uri is turned into a file path by FileUtils, and that path is
                // what sendImage loads.
                Uri uri = data.getData();
                if (uri != null) {
                    File imageFile = new File(FileUtils.getPath(this, uri));
                    if (imageFile != null) {
                        sendImage(FileUtils.getPath(this, uri));
                    }
                }
            }
        }
    }

    /**
     * Sends an image message (msgType 4). The file is loaded within 960x960, cached locally, and
     * the cached path goes in bigPhoto and is used for the upload.
     */
    private void sendImage(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapUtils.getBitmap(imagePath, MAX_PICTURE_SIZE, MAX_PICTURE_SIZE);
        String bigPath = BitmapStorageUtil.cacheBitmap(bitmap);

        ChatMessageModel message = new ChatMessageModel(1);
        message.msgType = 4;
        message.fromUid = myAccount.uid;
        message.toUid = bundleInfo.uid;
        message.sendTime = System.currentTimeMillis() / 1000;
        message.imageUrl = myAccount.getHeadImageUrl(0);
        message.bigPhoto = bigPath;

        // As with text, an offline image gets type 3 and is only added to the list, not uploaded.
        if (CacheUtil.isNetworkDisconnect(ChatActivity.this)) {
            message.type = 3;
        } else {
            SendMessage.sendImage(ChatActivity.this, message, myAccount.token, bigPath);
            SelfieRouterInterface.onEvent("social_chat_message_send");
        }

        addMessage(message);
    }

    /**
     * The lifecycle overrides below record Firebase start-trace timestamps under this class name
     * before calling super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.cydelor.challenge.chat.ChatActivity");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.cydelor.challenge.chat.ChatActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.cydelor.challenge.chat.ChatActivity");
        super.onStart();
        // Incoming messages for this chat are handled only while the activity is started; onStop
        // removes the listener.
        FireBaseMessagingData.registerMessageListener(onMessageListener);
        // Calls changeMessageState for this partner with false each time the chat becomes visible.
        UserManager.getInstance().changeMessageState(bundleInfo.uid, false);
    }

    /**
     * Stores the last list entry as the partner's recent message, so other screens show it even if
     * the activity is not closed through backForResult.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            UserManager.getInstance().changeMessage(bundleInfo.uid, MatchUser.getRecentMsgFromChatMessage(mChatMessageModelList.get(mChatMessageModelList.size() - 1)));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            // Saves the list shown, including time rows and the greeting, through MessageManager;
            // the next launch reads it back with getLastTenMessage.
            MessageManager.saveLastTenMessage(this, myAccount.uid, bundleInfo.uid, mChatMessageModelList);
        }

        FireBaseMessagingData.unRegisterMessageListener(onMessageListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back is handled by the first step that applies: the profile panel, then the open menu, then
     * the input (keyboard), then the image overlay, and only then does the activity close with a
     * result.
     */
    @Override
    public void onBackPressed() {
        if (matcherProfileFragment.onBackClick()) {

        } else if (flMenu.getVisibility() == View.VISIBLE) {
            flMenu.setVisibility(View.GONE);
        } else {
            // True means the input used the back press, so nothing else happens.
            boolean hidKeyboard = mInput.isInterceptBackPress();
            if (!hidKeyboard) {
                if (flImage.getVisibility() == View.VISIBLE) {
                    flImage.setVisibility(View.GONE);
                } else {
                    backForResult(BACK_TYPE_NORMAL);
                }
            }
        }
    }

    /**
     * Sets the title and empty-state image and labels the pin item from the stored isTop (1 means
     * pinned). An unknown partner gets the pin label.
     */
    @Override
    protected void refreshTitleAndMenu() {
        tvTitle.setText(bundleInfo.userName);

        if (ArrayUtils.isEmpty(mChatMessageModelList)) {
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            ivNoData.setVisibility(View.GONE);
        }
        // Reads the stored user rather than mChatUser, so the label follows what requestTop saved
        // through updateChatUser.
        MatchUser model = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
        if (model == null) {
            tvTopper.setText(UIUtils.getString(ChatActivity.this, R.string.text_dialog_topper));
        } else if (model.isTop == 1) {
            tvTopper.setText(UIUtils.getString(ChatActivity.this, R.string.text_dialog_cancel_topper));
        } else {
            tvTopper.setText(UIUtils.getString(ChatActivity.this, R.string.text_dialog_topper));
        }
    }

    /**
     * The dialog is created once and reused; it can be cancelled with back, so a slow request does
     * not block the screen.
     */
    private void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.getLoadingDialog(this);
            mLoadingDialog.setCancelable(true);
        }
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Opens the user's own profile screen.
     */
    private void openMyCenter() {
        Intent intent = new Intent(this, CurrentUserProfileActivity.class);
        startActivity(intent);
    }

    /**
     * Starts login for a result with ACTIVITY_RESULT_CODE_LOGIN, so a successful login leads back
     * to requestChatListFromServer.
     */
    private void gotoLogin() {
        SelfieRouterInterface.jumpToLoginActivity(ChatActivity.this, ACTIVITY_RESULT_CODE_LOGIN);
    }

    /**
     * Shows the partner's profile panel, building a minimal MatchUser from the launch data when
     * the partner is not stored.
     */
    private void openFriendPage() {
        MatchUser info = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
        if (info == null) {
            info = new MatchUser();
            info.uid = bundleInfo.uid;
            info.headImg = bundleInfo.headImage;
            info.userName = bundleInfo.userName;
        }
        matcherProfileFragment.setMatcherInfo(getApplicationContext(), info);
        matcherProfileFragment.show(R.id.fl_other);
    }

    private void openReportPage() {
        flMenu.setVisibility(View.GONE);
        DialogUtil.showReportDialog(this, bundleInfo.uid);
    }

    private void showMenu() {
        flMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches all friends when the partner is unknown, stores them, and resolves mChatUser from
     * the stored list.
     */
    private void requestChatListFromServer() {
        if (mChatUser == null) {
            // The request key passed to getFriendList is the MD5 of the endpoint path with the
            // token appended.
            String path = "/chatApi/friendList" + "?token=" + UserManager.getInstance().getMyAccount().token;
            String key = CacheUtil.getMD5(path);
            ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                    .getFriendList(ChallengeAPIService.FRIEND_LIST_TYPE_ALL, UserManager.getInstance().getMyAccount().uid, key).enqueue(new retrofit2.Callback<UserBaseModel<List<MatchUser>>>() {
                @Override
                public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                    LogUtils.logNetData(response);
                    dismissLoadingDialog();
                    if (response == null || response.body() == null) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                        Toast.makeText(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.text_token_invalid), Toast.LENGTH_SHORT).show();
                        gotoLogin();
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // The whole friend list is saved before the partner lookup, so
                        // getOtherUserInfo sees the new data.
                        UserManager.getInstance().saveMatchUserList(response.body().data);
                        mChatUser = UserManager.getInstance().getOtherUserInfo(bundleInfo.uid);
                        // If the partner is still not among the friends the chat closes; otherwise
                        // the name and avatar are filled in and initData runs again, now with a
                        // partner for the server history.
                        if (mChatUser == null) {
                            finish();
                        } else {
                            bundleInfo.userName = mChatUser.userName;
                            bundleInfo.headImage = mChatUser.headImg;
                            initData();
                        }
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                    CacheUtil.showNetworkError(ChatActivity.this);
                    dismissLoadingDialog();
                }
            });
        }
    }

    /**
     * Sets the avatar on a pushed message (the partner record if known, otherwise a resized
     * 100x100 WebP of the launch avatar) and adds it only when it comes from this partner while
     * the activity is in the foreground.
     */
    private void dealReceiveMessage(ChatMessageModel messageModel) {
        if (mChatUser != null) {
            messageModel.imageUrl = mChatUser.getHeadImageUrl();
        } else {
            messageModel.imageUrl = BitmapServerUtil.getResizeBitmapUri(bundleInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
        }

        // Added messages end with type 6, the same type dealServerData gives to the partner's
        // messages; others get type 5 and are not shown here.
        if (messageModel.fromUid.equals(bundleInfo.uid) && isForeground) {
            addMessage(messageModel);
            messageModel.type = 6;
        } else {
            messageModel.type = 5;
        }
    }

    /**
     * Appends one entry at the end, refreshes the adapter and scrolls to the newest entry.
     */
    private void addMessage(ChatMessageModel model) {
        mChatMessageModelList.add(model);
        adapter.setData(mChatMessageModelList);
        // Selects position 130 right away, then after 500 ms the last entry, once the adapter has
        // laid out the new row.
        lv_message_history.setSelection(130);
        UIUtils.postToMain(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                lv_message_history.setSelection(mChatMessageModelList.size() - 1);
            }
        }, 500);
    }

    /**
     * Opens an image picker for ACTIVITY_RESULT_CODE_GET_IMAGE, but only when requestPermission
     * returns true for storage reading.
     */
    private void jumpToGallery() {
        if (PackageUtils.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 1)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // A picker inside this app is tried first; if none resolves, the package restriction
            // is removed so any gallery app can answer.
            intent.setPackage(getPackageName());
            if (intent.resolveActivity(getPackageManager()) == null) {
                intent.setPackage(null);
            }
            // With no picker at all the debug assertion fails and the activity closes.
            if (intent.resolveActivity(getPackageManager()) == null) {
                DebugUtils.Assert(false);
                finish();
            } else {
                startActivityForResult(intent, ACTIVITY_RESULT_CODE_GET_IMAGE);
            }
        }
    }

    /**
     * Toggles pinning by sending 0 when the chat is pinned and 1 otherwise. Nothing is sent while
     * offline, nor while the partner is still unknown (mChatUser null until the friend list is
     * in). On success the local user is flipped and timestamped in seconds, then stored, and
     * its new isTop is kept in mPIn for the result. Any other code offers a retry through the
     * dialog's OK button.
     */
    private void requestTop() {
        if (mChatUser != null && !CacheUtil.isNetworkDisconnect(ChatActivity.this)) {

            ChallengeAPIService service = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
            // Sends TOPPER_TYPE_CANCEL when isTop is 1 and TOPPER_TYPE_TOP otherwise, signed for
            // the topper path.
            service.topper(mChatUser.isTop == 1 ? ChallengeAPIService.TOPPER_TYPE_CANCEL : ChallengeAPIService.TOPPER_TYPE_TOP, bundleInfo.uid, myAccount.uid, UserManager.sign("/chatApi/topper")).enqueue(new retrofit2.Callback<UserBaseModel<String>>() {
                @Override
                public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                    LogUtils.logNetData(response);
                    if (response == null || response.body() == null) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        // changeTop flips the local state only after the server agrees, so the
                        // menu label and mPIn match the server.
                        mChatUser.changeTop();
                        mPIn = mChatUser.isTop;
                        mChatUser.isNew = System.currentTimeMillis() / 1000;
                        UserManager.getInstance().updateChatUser(mChatUser);
                        refreshTitleAndMenu();
                    } else {
                        DialogUtil.showDialog(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.dialog_top_fail), UIUtils.getString(ChatActivity.this, R.string.text_cancel), UIUtils.getString(ChatActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestTop();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                    CacheUtil.showNetworkError(ChatActivity.this);
                }
            });
            // The menu closes as soon as the request is queued, before any answer.
            flMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to cancel the match; success leaves with BACK_TYPE_CANCEL_MATCH, an error
     * code offers a retry through the dialog's OK button, and a network failure only shows a
     * message.
     */
    private void requestCancelMatch() {
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        service.cancelMatch(bundleInfo.uid, myAccount.uid, UserManager.sign("/chatApi/cancelMatch")).enqueue(new retrofit2.Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
                if (response == null || response.body() == null) {
                    CacheUtil.showNetworkError(ChatActivity.this);
                } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                    backForResult(BACK_TYPE_CANCEL_MATCH);
                } else {
                    DialogUtil.showDialog(ChatActivity.this, UIUtils.getString(ChatActivity.this, R.string.dialog_cancel_match_fail), UIUtils.getString(ChatActivity.this, R.string.text_cancel),
                            UIUtils.getString(ChatActivity.this, R.string.text_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestCancelMatch();
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                CacheUtil.showNetworkError(ChatActivity.this);
            }
        });
    }

    /**
     * Calls startChat for a new chat, signed for the inform path; the outcome is only logged and
     * never shown.
     */
    private void requestReportChat() {
        ChallengeAPIService service = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
        service.startChat(bundleInfo.uid, myAccount.uid, UserManager.sign("/chatApi/inform")).enqueue(new retrofit2.Callback<UserBaseModel<String>>() {
            @Override
            public void onResponse(Call<UserBaseModel<String>> call, Response<UserBaseModel<String>> response) {
                LogUtils.logNetData(response);
            }

            @Override
            public void onFailure(Call<UserBaseModel<String>> call, Throwable t) {
                LogUtils.e("chat", t.getMessage());
            }
        });
    }

    /**
     * Adds the greeting to locally stored history when there is none, or when there are fewer than
     * 10 entries and the first one is not already a greeting (type 0).
     */
    private List<ChatMessageModel> dealAssertData(List<ChatMessageModel> chatMessageList) {
        if (ArrayUtils.isEmpty(chatMessageList)) {
            chatMessageList = addIntroduce(new ArrayList<ChatMessageModel>());
        } else if (chatMessageList.size() < MIN_MESSAGE_COUNT_SHOW_INTRODUCE && chatMessageList.get(0).type != 0) {
            chatMessageList = addIntroduce(chatMessageList);
        }
        return chatMessageList;
    }

    /**
     * Loads page messageIndex of MESSAGE_SIZE_PER_PAGE messages; nothing is requested while
     * mChatUser is null, and in that case the pull spinner is not reset.
     */
    private void requestMessageHistoryFromServer() {
        if (mChatUser != null) {
            ChallengeAPIService service = ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
            service.getMessageList(bundleInfo.uid, messageIndex, MESSAGE_SIZE_PER_PAGE, myAccount.uid, UserManager.sign("/chatApi/listChatMsg")).enqueue(new retrofit2.Callback<UserBaseModel<List<ChatMessageModel>>>() {
                @Override
                public void onResponse(Call<UserBaseModel<List<ChatMessageModel>>> call, Response<UserBaseModel<List<ChatMessageModel>>> response) {
                    LogUtils.logNetData(response);
                    if (response == null || response.body() == null) {
                        CacheUtil.showNetworkError(ChatActivity.this);
                    } else if (response.body().code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                        List<ChatMessageModel> chatMessageModelList = response.body().data;
                        chatMessageModelList = dealServerData(chatMessageModelList);
                        dealMessageHistory(chatMessageModelList);
                        // The page number goes up only after a successful page, so a failed or
                        // rejected request is repeated for the same page on the next pull.
                        messageIndex++;
                    }
                    // The refresh spinner is stopped whatever the server code, including error
                    // codes that show no message.
                    lv_message_history.onRefreshComplete();
                }

                @Override
                public void onFailure(Call<UserBaseModel<List<ChatMessageModel>>> call, Throwable t) {
                    CacheUtil.showNetworkError(ChatActivity.this);
                    if (messageIndex == 0) {

                    }
                    lv_message_history.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Turns a server page into display order: it drops msgType 2 and 3, marks each message as sent
     * by the user (type 2) or received (type 6) with the right avatar, and reverses the page.
     */
    private List<ChatMessageModel> dealServerData(List<ChatMessageModel> chatMessageList) {

        if (ArrayUtils.isEmpty(chatMessageList)) {
            chatMessageList = new ArrayList<>();
        }

        List<ChatMessageModel> dealMessageList = new ArrayList<>();
        ChatMessageModel messageModel;
        for (int i = 0; i < chatMessageList.size(); i++) {
            messageModel = chatMessageList.get(i);
            if (messageModel.msgType == 2 ||
                    messageModel.msgType == 3) {
                continue;
            }

            // The sender is decided by fromUid against the account uid; received messages use the
            // launch avatar, which dealMessageHistory later replaces.
            if (myAccount.uid.equals(messageModel.fromUid)) {
                messageModel.type = 2;
                messageModel.imageUrl = myAccount.getHeadImageUrl(0);
            } else {
                messageModel.type = 6;
                messageModel.imageUrl = bundleInfo.headImage;
            }
            // Inserting at the front reverses the page, so the server's first entry ends up last.
            dealMessageList.add(0, messageModel);
        }

        // The check uses the raw page size, skipped entries included. With a page of 7 entries on
        // page 1 the greeting is always added; on later pages it is added only if hasIntroduce
        // finds none.
        if (chatMessageList.size() < MIN_MESSAGE_COUNT_SHOW_INTRODUCE) {//再也没有更多历史记录了。这时在最前面填一条自我介绍
            if (messageIndex == 1) {
                dealMessageList = addIntroduce(dealMessageList);
            } else if (!hasIntroduce()) {//没有自我介绍。则填上
                dealMessageList = addIntroduce(dealMessageList);
            }
        }

        return dealMessageList;

    }

    /**
     * True when a greeting (type 0) is at index 0 or 1. Index 1 is checked because
     * dealMessageHistory may put a time row ahead of the greeting.
     */
    private boolean hasIntroduce() {
        boolean hasIntroduce = false;
        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            if (mChatMessageModelList.get(0).type == 0) {
                hasIntroduce = true;
            } else if (mChatMessageModelList.size() > 1) {
                if (mChatMessageModelList.get(1).type == 0) {
                    hasIntroduce = true;
                }
            }
        }
        return hasIntroduce;
    }

    /**
     * Inserts a batch in front of the shown list, keeping the batch's order, adds time rows (type
     * 7), refreshes the adapter and sets the scroll position.
     */
    private void dealMessageHistory(List<ChatMessageModel> chatMessageModelList) {
        ChatMessageModel messageModel;
        int totalSize = chatMessageModelList.size();
        ChatMessageModel apiMessageModel;
        int messageShowCount = 0;

        // Page 1, local history and the greeting list all replace the list instead of adding to
        // it.
        if (messageIndex == 1) {
            mChatMessageModelList.clear();
        }

        // Walking backwards and inserting at index 0 keeps the order. For times [1000, 1300, 2000]
        // the result is: time row, 1000, 1300, time row, 2000, because 2000-1300 = 700 > 600 and
        // 1300-1000 = 300 is not; the count is 5.
        for (int i = totalSize - 1; i >= 0; i--) {
            messageModel = chatMessageModelList.get(i);
            // The copy, not the input entry, is stored and gets the avatar URL, so the caller's
            // list is left as it was.
            apiMessageModel = messageModel.copy();
            // Received entries get the partner's current avatar (or the resized launch avatar);
            // sent entries get the user's avatar; other entries keep theirs.
            if (messageModel.isReceiveMessage()) {
                if (mChatUser != null) {
                    apiMessageModel.imageUrl = mChatUser.getHeadImageUrl();
                } else {
                    apiMessageModel.imageUrl = BitmapServerUtil.getResizeBitmapUri(bundleInfo.headImage, BitmapServerUtil.Scale.C_100_100, BitmapServerUtil.Type.WEBP);
                }
            } else if (messageModel.isSendMessage()) {
                apiMessageModel.imageUrl = myAccount.getHeadImageUrl(0);
            }
            mChatMessageModelList.add(0, apiMessageModel);
            messageShowCount++;


            // The oldest entry of the batch always gets a time row when its sendTime is positive,
            // so every loaded page starts with a time row.
            if (i == 0) {
                if (messageModel.sendTime > 0) {
                    ChatMessageModel messageTimeModel = new ChatMessageModel(7);
                    messageTimeModel.body = CacheUtil.getTimeDes(ChatActivity.this, messageModel.sendTime);
                    mChatMessageModelList.add(0, messageTimeModel);//加入时间消息到前面
                    messageShowCount++;
                }
            } else if (i > 0) {
                // An entry is compared with the one just before it in the batch, and a time row
                // goes before it when the gap is larger than SHOW_TIME_DISTANCE.
                ChatMessageModel nextMessageModel = chatMessageModelList.get(i - 1);
                if (Math.abs(messageModel.sendTime - nextMessageModel.sendTime) > SHOW_TIME_DISTANCE && messageModel.sendTime > 0) {
                    ChatMessageModel messageTimeModel = new ChatMessageModel(7);
                    messageTimeModel.body = CacheUtil.getTimeDes(ChatActivity.this, messageModel.sendTime);
                    mChatMessageModelList.add(0, messageTimeModel);//加入时间消息到前面
                    messageShowCount++;
                }
            }
        }

        // Between 1 and 4 entries the list fills from the top; when it is empty or has 5 or more
        // it stacks from the bottom, so the newest entries are in view.
        if (!ArrayUtils.isEmpty(mChatMessageModelList) && mChatMessageModelList.size() < 5) {
            lv_message_history.setStackFromBottom(false);
        } else {
            lv_message_history.setStackFromBottom(true);
        }

        adapter.setData(mChatMessageModelList);
        // The first page selects position 130 after 500 ms. Older pages select messageShowCount,
        // the index where the previous first entry now sits, so the view does not jump.
        if (messageIndex == 1) {
            UIUtils.postToMain(new Runnable() {
                @Override
                public void run() {
                    lv_message_history.setSelection(130);
                }
            }, 500);
        } else {
            lv_message_history.setSelection(messageShowCount);
        }

        if (ArrayUtils.isEmpty(mChatMessageModelList)) {
            ivNoData.setVisibility(View.VISIBLE);
        } else {
            ivNoData.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a greeting (type 0) from the partner at the front of the given list, or of a new list
     * when it is empty. Nothing is added while mChatUser is null.
     */
    private List<ChatMessageModel> addIntroduce(List<ChatMessageModel> chatMessageList) {
        if (ArrayUtils.isEmpty(chatMessageList)) {
            chatMessageList = new ArrayList<>();
        }
        ChatMessageModel messageModel;
        if (mChatUser != null) {
            messageModel = new ChatMessageModel(0);
            ChatMessageModel lastMessage = null;
            // Only the newest local record matters: if it is a greeting its time is reused, so the
            // greeting keeps a stable time across launches.
            List<ChatMessageModel> messageModels = MessageUtil.getLastTenMessage(this, myAccount.uid, mChatUser.uid);
            if (!ArrayUtils.isEmpty(messageModels)) {
                lastMessage = messageModels.get(messageModels.size() - 1);//离现在最近的一条本地记录
            }

            messageModel.imageUrl = mChatUser.getHeadImageUrl();
            messageModel.bigPhoto = mChatUser.headImg;
            messageModel.body = UIUtils.getString(this, R.string.text_say_hello);
            // A new chat timestamps the greeting now in seconds; otherwise it is the reused local
            // greeting time or the partner's createTime.
            if (bundleInfo.isNew) {
                messageModel.sendTime = System.currentTimeMillis() / 1000;
            } else {
                if (lastMessage != null && lastMessage.type == 0) {
                    messageModel.sendTime = lastMessage.sendTime;//如果本地介绍时间已经存在，则使用本地介绍时间
                } else {
                    messageModel.sendTime = mChatUser.createTime;
                }
            }
            messageModel.fromUid = mChatUser.uid;
            messageModel.toUid = myAccount.uid;
            chatMessageList.add(0, messageModel);
        }
        return chatMessageList;
    }

    /**
     * The result is written into the launching intent's extras. A cancelled match takes priority.
     * After a successful pin toggle, BACK_TYPE_PIN or BACK_TYPE_CANCEL_PIN (by mPIn) is returned;
     * otherwise the type is BACK_TYPE_NORMAL. With no known partner the activity finishes without setting a result. The
     * last list entry becomes the recent message.
     */
    private void backForResult(int type) {
        // The profile panel is closed first so it does not stay open while the activity finishes.
        matcherProfileFragment.onBackClick();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (type == BACK_TYPE_CANCEL_MATCH) {
            bundle.putInt(BACK_TYPE_KEY, type);
        } else if (mPIn != -1) {
            bundle.putInt(BACK_TYPE_KEY, mPIn == 1 ? BACK_TYPE_PIN : BACK_TYPE_CANCEL_PIN);
        } else {
            bundle.putInt(BACK_TYPE_KEY, BACK_TYPE_NORMAL);
        }

        MatchUser matchUser = new MatchUser();
        matchUser.uid = bundleInfo.uid;
        // The result type is already in the bundle at this point, but setResult is never called on
        // this path.
        if (mChatUser == null) {
            finish();
            return;
        }
        matchUser.isTop = mChatUser.isTop;

        if (!ArrayUtils.isEmpty(mChatMessageModelList)) {
            matchUser.recentMsg = new MatchUser.LastMessage();
            ChatMessageModel messageModel = mChatMessageModelList.get(mChatMessageModelList.size() - 1);
            matchUser.recentMsg.msg = messageModel.body;
            matchUser.recentMsg.fuid = messageModel.fromUid;
            matchUser.recentMsg.tuid = messageModel.toUid;
            matchUser.recentMsg.createTime = messageModel.sendTime;
            matchUser.recentMsg.isNew = false;
            matchUser.recentMsg.msgType = messageModel.msgType;
        } else {
            matchUser.recentMsg = null;
        }


        // The same launch intent, with its original extras plus these two, becomes the result
        // data.
        bundle.putSerializable(BACK_DATA_STRING, matchUser);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        // Calls the superclass back handling directly, not this class's onBackPressed, so the back
        // steps are not run a second time.
        super.onBackPressed();
    }

    /**
     * Launch data for the chat: the partner's uid, name and avatar, and whether the chat is new.
     * Serializable, hence the serialVersionUID.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        /**
         * Set by checkLaunchData when the partner is not stored; a new chat gets a greeting
         * timestamped now, and the server is told the chat started.
         */
        public boolean isNew = false;
        public String userName = "";
        public String uid = "";
        public String headImage = "";
    }
}
