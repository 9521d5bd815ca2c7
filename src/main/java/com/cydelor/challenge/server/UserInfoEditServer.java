/*
 * Pushes a user's edited profile to the server as up to two multipart uploads, one for basic
 * fields and one for head images, then reports the result to a listener. updateServer compares the
 * edited UserInfo with the current account from UserManager and starts only the uploads whose data
 * changed. Each request raises a shared pending counter, and each response or failure lowers it
 * and calls onServerCallBack. When the counter reaches zero, two status flags choose between full
 * success, partial failure carrying whichever part saved, and total failure. The counter and flags
 * are never reset, so an instance serves one updateServer call.
 */
package com.cydelor.challenge.server;

import android.text.TextUtils;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.model.ResultImageList;
import com.cydelor.challenge.server.model.ResultInfo;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.EqualsUtil;
import com.cydelor.common.network.HttpParameterBuilder;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.login.UserInfo;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoEditServer {

    /**
     * onCancel fires when nothing differs; otherwise a success or failure call comes from
     * onServerCallBack once the pending counter drops to zero.
     */
    public interface OnUserInfoServerListener {

        void onCancel();

        /**
         * userInfo is null when both parts failed or no account was found; otherwise it carries
         * the part that did save.
         */
        void onUserInfoUpdateFailure(UserInfo userInfo, String reason);

        void onUserInfoUpdateSuccess(UserInfo userInfo);
    }

    /**
     * Requests enqueued but not yet answered. Each request increments it before enqueueing and
     * decrements it first in both onResponse and onFailure.
     */
    private int mServerNum = 0;
    /**
     * Each flag becomes true when its part needed no upload or its upload succeeded, and stays
     * false otherwise.
     */
    private boolean mUserInfoStatus = false;
    private boolean mHeadImageStatus = false;

    /**
     * Head-image list the server returned from a successful upload; stays null if no upload ran or
     * it failed.
     */
    private List<String> mHeadImageList;
    /**
     * Edited copy from the caller; on success its local head-image paths are swapped for server
     * URLs before it goes to the listener.
     */
    private UserInfo mUserInfo;
    private OnUserInfoServerListener mOnServerCallback;

    public UserInfoEditServer(UserInfo changedUserInfo, OnUserInfoServerListener callback) {
        mUserInfo = changedUserInfo;
        mOnServerCallback = callback;
    }

    /**
     * getMyAccount must return non-null here, since its fields are read at once.
     */
    public void updateServer() {
        UserInfo userInfo = UserManager.getInstance().getMyAccount();

        if (!EqualsUtil.equals(userInfo.userName, mUserInfo.userName)
                || !EqualsUtil.equals(userInfo.gender, mUserInfo.gender)
                || !EqualsUtil.equals(userInfo.birthTime, mUserInfo.birthTime)
                || !EqualsUtil.equals(userInfo.description, mUserInfo.description)) {

            onServerUserInfoUpdate();
            LogUtils.v("UserInfo", String.format("upload userinfo..."));

        } else {
            mUserInfoStatus = true;
        }

        if (!EqualsUtil.equals(userInfo.getHeadImageList(), mUserInfo.getHeadImageList())) {
            onServerHeadImageUpdate();
            LogUtils.v("UserInfo", String.format("upload headimage..."));
        } else {
            mHeadImageStatus = true;
        }

        // Zero means neither request started, because both start methods increment the counter
        // before enqueueing.
        if (mServerNum == 0) {
            mOnServerCallback.onCancel();
        }
    }

    private void onServerUserInfoUpdate() {
        mServerNum++;

        // sign is the MD5 of this endpoint's path plus the user's token, so each endpoint gets a
        // different sign for the same token.
        HttpParameterBuilder builder = HttpParameterBuilder.newBuilder()
                .addParameter("uid", mUserInfo.uid)
                .addParameter("sign", CacheUtil.getMD5(String.format("/snsUserApi/edit?token=%s", mUserInfo.token)))
                .addParameter("userName", mUserInfo.userName);

        // Long.MIN_VALUE serves as the unset marker, so no birthTime part is sent in that case.
        if (mUserInfo.birthTime != Long.MIN_VALUE) {
            builder.addParameter("birthTime", String.valueOf(mUserInfo.birthTime));
        }

        // 1 and 2 are the only genders sent to the server
        if (mUserInfo.gender == 1 || mUserInfo.gender == 2) {
            builder.addParameter("gender", String.valueOf(mUserInfo.gender));
        }

        builder.addParameter("description", mUserInfo.description, true);

        List<MultipartBody.Part> partList = builder.bulider();

        ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class).editUserInfo(partList).enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                mServerNum--;

                LogUtils.d("UserInfo", String.format("userinfo onResponse: %s", JsonUtils.toJsonString(response.body())));
                LogUtils.logNetData(response);
                ResultInfo resultInfo = response.body();
                // Retrofit gives a null body for non-2xx responses, which leaves the flag false
                // just as a failed result does.
                if (resultInfo != null && resultInfo.isSuccess()) {
                    mUserInfoStatus = true;
                }

                onServerCallBack();
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {
                mServerNum--;
                LogUtils.d("UserInfo", String.format("userinfo onFailure: %s", t.getMessage()));
                onServerCallBack();
            }
        });
    }

    private void onServerHeadImageUpdate() {
        mServerNum++;

        // Six fixed slots, one per head-image position. A path starting with http in any letter
        // case goes to the network array, any other non-empty path to the local array, and empty
        // paths leave both slots null.
        String[] localPathList = new String[6];
        String[] networkPathList = new String[6];

        // The null check stops the loop at once when the edited user has no head-image list.
        for (int index = 0; index < 6
                && mUserInfo.getHeadImageList() != null
                && index < mUserInfo.getHeadImageList().size(); ++index) {
            String path = mUserInfo.getHeadImageList().get(index);

            if (!TextUtils.isEmpty(path)) {
                if (path.toLowerCase().startsWith("http")) {
                    networkPathList[index] = path;
                } else {
                    localPathList[index] = path;
                }
            }
        }

        // Slot indexes carry over to part names. For [an http URL, a local file path], slot 0 is
        // sent as url_0 and slot 1 as file_1, so each image keeps its position.
        List<MultipartBody.Part> partList = HttpParameterBuilder.newBuilder()
                .addParameter("uid", mUserInfo.uid)
                .addParameter("sign", CacheUtil.getMD5(String.format("/snsUserApi/editHeadImage?token=%s", mUserInfo.token)))
                .addImage("file_0", localPathList[0])
                .addImage("file_1", localPathList[1])
                .addImage("file_2", localPathList[2])
                .addImage("file_3", localPathList[3])
                .addImage("file_4", localPathList[4])
                .addImage("file_5", localPathList[5])
                .addParameter("url_0", networkPathList[0])
                .addParameter("url_1", networkPathList[1])
                .addParameter("url_2", networkPathList[2])
                .addParameter("url_3", networkPathList[3])
                .addParameter("url_4", networkPathList[4])
                .addParameter("url_5", networkPathList[5])
                .bulider();

        ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class).editHeadImage(partList).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                mServerNum--;

                LogUtils.d("UserInfo", String.format("headimage onResponse: %s", JsonUtils.toJsonString(response.body())));
                LogUtils.logNetData(response);
                ResultImageList resultInfo = response.body();

                if (resultInfo != null && resultInfo.isSuccess()) {
                    mHeadImageList = resultInfo.d;
                    // Success counts only if the server list has as many entries as the local
                    // list, because onServerCallBack reads both by the same indexes.
                    if (mHeadImageList != null && mUserInfo.getHeadImageList() != null && mHeadImageList.size() == mUserInfo.getHeadImageList().size()) {
                        mHeadImageStatus = true;
                    }
                }

                onServerCallBack();
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
                mServerNum--;
                LogUtils.d("UserInfo", String.format("headimage onFailure: %s", t.getMessage()));
                onServerCallBack();
            }
        });
    }

    private void onServerCallBack() {
        // Acts only when the last outstanding request has answered.
        if (mServerNum == 0) {
            UserInfo userInfo = UserManager.getInstance().getMyAccount();

            if (userInfo != null) {
                // Works on a clone, so the field copies below change the copy rather than the
                // object getMyAccount returned.
                userInfo = userInfo.clone();

                // 全部错
                if (!mUserInfoStatus && !mHeadImageStatus) {
                    mOnServerCallback.onUserInfoUpdateFailure(null, "头图和基本信息都更新失败");
                }
                else if (mUserInfoStatus && !mHeadImageStatus) {
                    userInfo.userName = mUserInfo.userName;
                    userInfo.gender = mUserInfo.gender;
                    userInfo.birthTime = mUserInfo.birthTime;
                    userInfo.description = mUserInfo.description;
                    mOnServerCallback.onUserInfoUpdateFailure(userInfo, "头图更新失败");
                }
                else {
                    // Each local path in mUserInfo is replaced by the server URL at the same
                    // index. The null check skips this when no upload ran, since the status was
                    // then set without a server list.
                    for (int index = 0; index < 6 && mHeadImageList != null; ++index) {
                        String urlPath = mUserInfo.getHeadImageUrl(index);

                        if (!TextUtils.isEmpty(urlPath) && !urlPath.toLowerCase().startsWith("http")) {
                            mUserInfo.resetHeadImage(mHeadImageList.get(index), mUserInfo.getHeadImageUrl(index));
                        }
                    }

                    // Basic info failed, so the account's old basic fields go back into mUserInfo
                    // and only the head-image change is reported.
                    if (!mUserInfoStatus && mHeadImageStatus) {
                        mUserInfo.userName = userInfo.userName;
                        mUserInfo.gender = userInfo.gender;
                        mUserInfo.birthTime = userInfo.birthTime;
                        mUserInfo.description = userInfo.description;
                        mOnServerCallback.onUserInfoUpdateFailure(mUserInfo, "基本信息更新失败");
                    } else {
                        mOnServerCallback.onUserInfoUpdateSuccess(mUserInfo);
                    }
                }

            } else {
                mOnServerCallback.onUserInfoUpdateFailure(null, "UserManager.getInstance().getMyAccount() return null");

                DebugUtils.Assert(false);
            }
        }
    }
}
