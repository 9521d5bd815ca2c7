package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.EncryptUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in account and its friends (matches with their last message), kept in memory and in
 * the preferences, so every screen and the next start see the same state.
 */
public class UserManager {
    private static final String SP_NAME = "user_manager";
    private static final String KEY_ACCOUNT = "my_account";
    private static final String KEY_FRIENDS = "friends";
    private static UserManager sInstance;

    private final Gson mGson = new Gson();
    private final SharedPreferences mPref;
    private UserInfo mAccount;
    private List<MatchUser> mFriends;

    private UserManager(Context context) {
        mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        mAccount = mGson.fromJson(mPref.getString(KEY_ACCOUNT, null), UserInfo.class);
        mFriends = mGson.fromJson(mPref.getString(KEY_FRIENDS, null), new TypeToken<List<MatchUser>>() {
        }.getType());
        if (mFriends == null) {
            mFriends = new ArrayList<>();
        }
    }

    public static synchronized UserManager getInstance() {
        if (sInstance == null) {
            sInstance = new UserManager(AppConfig.getInstance().appContext);
        }
        return sInstance;
    }

    /** Null when signed out. */
    public UserInfo getMyAccount() {
        return mAccount;
    }

    /** Null is ignored (a failed edit must not sign the user out); another user drops the friends. */
    public void updateMyAccount(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (mAccount == null || !TextUtils.equals(mAccount.uid, userInfo.uid)) {
            mFriends = new ArrayList<>();
            saveFriends();
        }
        mAccount = userInfo;
        mPref.edit().putString(KEY_ACCOUNT, mGson.toJson(userInfo)).apply();
    }

    /** The request sign: MD5 of path + "?token=" + the account's token; null when signed out. */
    public static String sign(String path) {
        UserInfo account = getInstance().mAccount;
        return account == null ? null : EncryptUtil.MD5(path + "?token=" + account.token);
    }

    /** Whether a friend's last message is still unread. */
    public boolean hasNew() {
        for (MatchUser u : mFriends) {
            if (u.recentMsg != null && u.recentMsg.isNew) {
                return true;
            }
        }
        return false;
    }

    /** Whether the account's first photo is one the server holds (uploaded, not a local path). */
    public boolean isPhotoClear() {
        String photo = mAccount == null ? null : mAccount.getHeadImageUrl(0);
        return photo != null && photo.toLowerCase().startsWith("http");
    }

    /** Adds the friend, or replaces the one with the same uid. */
    public void updateChatUser(MatchUser user) {
        int i = indexOf(user.uid);
        if (i >= 0) {
            mFriends.set(i, user);
        } else {
            mFriends.add(user);
        }
        saveFriends();
    }

    /** The friend with this uid, or null. */
    public MatchUser getOtherUserInfo(String uid) {
        int i = indexOf(uid);
        return i >= 0 ? mFriends.get(i) : null;
    }

    /** Marks the friend's last message read (false) or unread (true). */
    public void changeMessageState(String uid, boolean isNew) {
        MatchUser u = getOtherUserInfo(uid);
        if (u != null && u.recentMsg != null) {
            u.recentMsg.isNew = isNew;
            saveFriends();
        }
    }

    public void changeMessage(String uid, MatchUser.LastMessage message) {
        MatchUser u = getOtherUserInfo(uid);
        if (u != null) {
            u.recentMsg = message;
            saveFriends();
        }
    }

    /** The friend list as the server gave it replaces the stored one. */
    public void saveMatchUserList(List<MatchUser> users) {
        mFriends = users == null ? new ArrayList<MatchUser>() : new ArrayList<>(users);
        saveFriends();
    }

    private int indexOf(String uid) {
        for (int i = 0; i < mFriends.size(); i++) {
            if (TextUtils.equals(mFriends.get(i).uid, uid)) {
                return i;
            }
        }
        return -1;
    }

    private void saveFriends() {
        mPref.edit().putString(KEY_FRIENDS, mGson.toJson(mFriends)).apply();
    }
}
