/*
 * mUsers is the one list behind the screen. The friend-list answer replaces it, chat results edit
 * single rows, and refreshList sorts it and redraws the adapter. Every change is saved to
 * UserManager before the redraw. checkLaunchData must set mMyAccount before initPage, because
 * requestFriendList signs its request with that uid. Between onStart and onStop, a push message of
 * type 1 or 3 triggers a new fetch.
 */
package com.cydelor.challenge.chat;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cydelor.challenge.R;
import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.common.push.im.OnMessageListener;
import com.cydelor.common.push.im.server.ChatMessageModel;
import com.cydelor.common.push.pushCore.FireBaseMessage;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.login.UserInfo;
import com.cydelor.login.server.UserBaseModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My matches (GET /chatApi/friendList, all of them), pinned ones first, then the latest activity
 * first; each row shows the photo, name, last message or "new match", its time and an unread dot.
 * A row opens the chat; what the chat reports back (unmatched, pin, last message) is applied to the
 * list. Started with openChat, the chat with chatUid opens at once. Needs a logged-in account.
 */
public class ChatListActivity extends BaseActivity<ChatListActivity.ActivityBundleInfo> {
    /**
     * onActivityResult drops any result that carries a different request code.
     */
    public static final int REQUEST_CODE_CHAT = 1;

    /**
     * The adapter, the click handler and onActivityResult all index this list by position, so a
     * sort must always be followed by notifyDataSetChanged, as refreshList does.
     */
    private final List<MatchUser> mUsers = new ArrayList<>();
    private UserInfo mMyAccount;
    private UserAdapter mAdapter;
    private View mNoDataView;
    private OnMessageListener mMessageListener;

    @Override
    protected boolean checkLaunchData() {
        // The intent has no info when it was started without one; the default leaves openChat
        // false, so initPage opens no chat.
        if (bundleInfo == null) {
            bundleInfo = new ActivityBundleInfo();
        }
        mMyAccount = UserManager.getInstance().getMyAccount();
        // A missing account or an empty uid makes BaseActivity finish the screen before any view
        // is built.
        return mMyAccount != null && !TextUtils.isEmpty(mMyAccount.uid);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_chat_list);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mNoDataView = findViewById(R.id.iv_no_data);
        ListView listView = findViewById(R.id.lv_chat_list);
        mAdapter = new UserAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row's position indexes mUsers directly, which holds because the list view has
                // no header rows.
                MatchUser user = mUsers.get(position);
                // Any nonzero isNew counts as a new match.
                openChat(user.uid, user.userName, user.headImg, user.isNew != 0);
            }
        });
        mMessageListener = new OnMessageListener() {
            @Override
            public void onReceive(FireBaseMessage message) {
                // Every other message type is ignored. A fetch reloads the whole list rather than
                // patching one row.
                if (message.type == 1 || message.type == 3) {
                    requestFriendList();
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

    @Override
    protected void initPage() {
        // Runs on the still-empty list, so the no-data view shows until the first answer arrives.
        refreshList();
        requestFriendList();
        // The chat opens on top while the fetch above is still running. Empty name and image are
        // passed, and isNew is false.
        if (bundleInfo.openChat && !TextUtils.isEmpty(bundleInfo.chatUid)) {
            openChat(bundleInfo.chatUid, "", "", false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started. The unregister in onStop keeps this pair
        // balanced, so a stopped screen does not refetch.
        FireBaseMessagingData.registerMessageListener(mMessageListener);
    }

    @Override
    protected void onStop() {
        FireBaseMessagingData.unRegisterMessageListener(mMessageListener);
        super.onStop();
    }

    /**
     * An empty head image makes the chat look the partner up itself.
     */
    private void openChat(String uid, String userName, String headImage, boolean isNew) {
        ChatActivity.ActivityBundleInfo info = new ChatActivity.ActivityBundleInfo();
        info.uid = uid;
        info.userName = userName;
        info.headImage = headImage;
        info.isNew = isNew;
        ActivityManager.startActivityForResult(this, ChatActivity.class, info, REQUEST_CODE_CHAT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chat closed without RESULT_OK leaves its row as it was.
        if (requestCode != REQUEST_CODE_CHAT || resultCode != RESULT_OK || data == null) {
            return;
        }
        MatchUser back = (MatchUser) data.getSerializableExtra(ChatActivity.BACK_DATA_STRING);
        if (back == null) {
            return;
        }
        // The user may no longer be in the list, for example after a fetch that dropped them; then
        // nothing changes.
        int index = indexOf(back.uid);
        if (index < 0) {
            return;
        }
        // A missing back type counts as BACK_TYPE_NORMAL, so the row is updated rather than
        // removed.
        if (data.getIntExtra(ChatActivity.BACK_TYPE_KEY, ChatActivity.BACK_TYPE_NORMAL) == ChatActivity.BACK_TYPE_CANCEL_MATCH) {
            mUsers.remove(index);
        } else {
            MatchUser user = mUsers.get(index);
            user.isTop = back.isTop;
            // Coming back from the chat clears the new-match mark. A new last message replaces the
            // old one; otherwise the old one is marked read.
            user.isNew = 0;
            if (back.recentMsg != null) {
                user.recentMsg = back.recentMsg;
            } else if (user.recentMsg != null) {
                user.recentMsg.isNew = false;
            }
        }
        // Saved before refreshList so that the stored list and the re-sorted view agree. A pin
        // change moves the row at once.
        UserManager.getInstance().saveMatchUserList(mUsers);
        refreshList();
    }

    private void requestFriendList() {
        ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class)
                .getFriendList(ChallengeAPIService.FRIEND_LIST_TYPE_ALL, mMyAccount.uid, UserManager.sign("/chatApi/friendList"))
                .enqueue(new Callback<UserBaseModel<List<MatchUser>>>() {
                    @Override
                    public void onResponse(Call<UserBaseModel<List<MatchUser>>> call, Response<UserBaseModel<List<MatchUser>>> response) {
                        UserBaseModel<List<MatchUser>> body = response.body();
                        // Retrofit gives a null body for a non-2xx answer, which is dropped like
                        // an answer arriving after finish.
                        if (isFinishing() || body == null) {
                            return;
                        }
                        if (body.code == ChallengeAPIService.RESPONSE_CODE_TOKEN_INVALID) {
                            CacheUtil.showTokenInvalid(ChatListActivity.this);
                        } else if (body.code == ChallengeAPIService.RESPONSE_CODE_SUCCESS) {
                            // A success replaces the whole list, including edits made from chat
                            // results. Null data gives an empty list and the no-data view.
                            mUsers.clear();
                            if (body.data != null) {
                                mUsers.addAll(body.data);
                            }
                            UserManager.getInstance().saveMatchUserList(mUsers);
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserBaseModel<List<MatchUser>>> call, Throwable t) {
                        // The list keeps whatever it showed before the failure.
                        if (!isFinishing()) {
                            CacheUtil.showNetworkError(ChatListActivity.this);
                        }
                    }
                });
    }

    private void refreshList() {
        Collections.sort(mUsers, new Comparator<MatchUser>() {
            @Override
            public int compare(MatchUser a, MatchUser b) {
                if (a.isTop != b.isTop) {
                    // With isTop 0 or 1, a pinned row sorts before an unpinned one whatever their
                    // times.
                    return a.isTop == 1 ? -1 : 1;
                }
                // b before a gives newest first: times 100 and 200 compare as 200 against 100, so
                // the row at 200 comes first.
                return Long.compare(lastTime(b), lastTime(a));
            }
        });
        mAdapter.notifyDataSetChanged();
        mNoDataView.setVisibility(mUsers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Seconds of the last message, else of the match. */
    static long lastTime(MatchUser user) {
        // A match with no message sorts and shows by the time of the match itself.
        return user.recentMsg != null ? user.recentMsg.createTime : user.createTime;
    }

    private int indexOf(String uid) {
        for (int i = 0; i < mUsers.size(); i++) {
            // TextUtils.equals also matches two null uids.
            if (TextUtils.equals(mUsers.get(i).uid, uid)) {
                return i;
            }
        }
        return -1;
    }

    private class UserAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mUsers.size();
        }

        @Override
        public MatchUser getItem(int position) {
            return mUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change with every re-sort.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are safe because every view below is set on every call, both texts and
            // visibilities.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.item_chat_list_user, parent, false);
            MatchUser user = getItem(position);
            ImageView photo = view.findViewById(R.id.riv_user_photo);
            Glide.with(ChatListActivity.this).load(user.getHeadImageUrl())
                    .placeholder(R.drawable.default_placehold_image_150).into(photo);
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(user.userName);
            TextView message = view.findViewById(R.id.tv_recent_message);
            if (user.recentMsg == null) {
                // With no message yet, the row reads as a new match; msgType 4 shows
                // text_photo_message in place of msg.
                message.setText(R.string.text_new_match);
            } else if (user.recentMsg.msgType == 4) {
                message.setText(R.string.text_photo_message);
            } else {
                message.setText(user.recentMsg.msg);
            }
            long time = lastTime(user);
            ((TextView) view.findViewById(R.id.tv_message_time)).setText(time > 0 ? CacheUtil.getTimeDes(ChatListActivity.this, time) : "");
            // The dot follows the last message's isNew when there is one, else the match's. A
            // match with isNew 1 and no message shows the dot; once a message exists, only that
            // message's flag counts.
            boolean unread = user.recentMsg != null ? user.recentMsg.isNew : user.isNew != 0;
            view.findViewById(R.id.v_new_dot).setVisibility(unread ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.iv_top_flag).setVisibility(user.isTop == 1 ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    /**
     * Serialized into the intent by ActivityManager; the defaults mean a plain start opens no
     * chat.
     */
    public static class ActivityBundleInfo extends BaseActivityInfo {
        private static final long serialVersionUID = 1L;
        public boolean openChat = false;
        public String chatUid = "";
    }
}
