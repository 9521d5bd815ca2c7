/*
 * Shows the signed-in account's social profile and keeps it current. checkLaunchData takes the
 * account from UserManager, and the request methods read its uid without a null check, so they
 * rely on that check having passed. initPage fills the profile view, then starts two requests
 * whose answers arrive on the main thread. The liked count is written into the shared account
 * object and saved through UserManager, while the thumbnail row is rebuilt from scratch on each
 * answer. Coming back from the editor reloads the account from UserManager; coming back from the
 * gallery fetches the thumbnails again.
 */
package com.cydelor.challenge.userprofile;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.base.BaseActivity;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.UserInfoApiService;
import com.cydelor.challenge.server.model.ResultImageList;
import com.cydelor.challenge.server.model.ResultInfo;
import com.cydelor.challenge.userprofile.view.UserProfileView;
import com.cydelor.challenge.utils.CacheUtil;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.common.utils.glide.GlideImageView;
import com.cydelor.login.UserInfo;
import com.melnetor.selfie.route.Activity;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * My social profile: my photos, name, gender, age, how many users liked me (snsUserApi/beLikedNum),
 * interests, and my contest photos (snsUserApi/listChallengeThumb: a row of thumbnails opening my
 * contest gallery, or a "join a contest" link when there are none). Edit opens ProfileEditActivity.
 * Needs a logged-in account.
 */
@Activity(path = "challenge/user/profile")
public class CurrentUserProfileActivity extends BaseActivity<BaseActivityInfo> {
    /**
     * Tells onActivityResult that the editor has returned; only a RESULT_OK from it refreshes the
     * profile view.
     */
    public static final int REQUEST_CODE_EDIT = 1;
    /**
     * Tells onActivityResult that the gallery has returned; any result code from it, including a
     * cancel, fetches the thumbnails again.
     */
    public static final int REQUEST_CODE_GALLERY = 2;
    /**
     * At most this many thumbnails are shown, and the row width is always divided by this number,
     * so two thumbnails fill only half the row.
     */
    private static final int MAX_THUMBS = 4;

    private UserInfo mMyAccount;
    private UserProfileView mProfileView;
    private LinearLayout mGalleryLayout;
    private View mJoinView;

    @Override
    protected boolean checkLaunchData() {
        // The returned object is kept, not a copy, so requestLikedNum changes the same account
        // that UserManager holds in memory.
        mMyAccount = UserManager.getInstance().getMyAccount();
        return mMyAccount != null && !TextUtils.isEmpty(mMyAccount.uid);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.activity_current_user_profile);
    }

    @Override
    protected void initViews() {
        mProfileView = findViewById(R.id.upv_profile);
        mGalleryLayout = findViewById(R.id.ll_gallery);
        mJoinView = findViewById(R.id.tv_join_event);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.onEvent("social_profilepage_edit_click");
                startActivityForResult(new Intent(CurrentUserProfileActivity.this, ProfileEditActivity.class), REQUEST_CODE_EDIT);
            }
        });
        mGalleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.jumpToChallengeGallery(CurrentUserProfileActivity.this, mMyAccount, REQUEST_CODE_GALLERY);
            }
        });
        mJoinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelfieRouterInterface.joinTheEvent(CurrentUserProfileActivity.this);
            }
        });
    }

    @Override
    protected void initPage() {
        mProfileView.setUserInfo(mMyAccount);
        requestLikedNum();
        requestGallery();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_EDIT && resultCode == RESULT_OK) {
            // The editor's result Intent is not read; the account comes from UserManager, and if
            // that is null the old account stays on screen.
            UserInfo account = UserManager.getInstance().getMyAccount();
            if (account != null) {
                mMyAccount = account;
                mProfileView.setUserInfo(mMyAccount);
            }
        } else if (requestCode == REQUEST_CODE_GALLERY) {
            requestGallery();
        }
    }

    private UserInfoApiService api() {
        return ChallengeRetrofitManager.getInstance().create(UserInfoApiService.class);
    }

    /**
     * The count is stored with the account, so it shows at once next time.
     */
    private void requestLikedNum() {
        // The sign is the MD5 of this exact path plus the token, so the string must match the
        // endpoint the call hits.
        api().getUserInfoLikeNum(mMyAccount.uid, UserManager.sign("/snsUserApi/beLikedNum")).enqueue(new Callback<ResultInfo>() {
            @Override
            public void onResponse(Call<ResultInfo> call, Response<ResultInfo> response) {
                ResultInfo result = response.body();
                // The answer can arrive after the user has left the screen, and then no view is
                // touched.
                if (isFinishing() || result == null) {
                    return;
                }
                // 301 is the envelope's invalid-token code, so it is checked before the success
                // test.
                if (result.c == 301) {
                    CacheUtil.showTokenInvalid(CurrentUserProfileActivity.this);
                } else if (result.isSuccess()) {
                    try {
                        // d is text; if it is not a number, parseInt throws before the assignment,
                        // so the account keeps its old count and nothing is saved.
                        mMyAccount.beLikedNum = Integer.parseInt(result.d);
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // The uid is unchanged, so updateMyAccount keeps the friend list and only
                    // stores the account with its new count.
                    UserManager.getInstance().updateMyAccount(mMyAccount);
                    mProfileView.refreshUserInfoViews();
                }
            }

            @Override
            public void onFailure(Call<ResultInfo> call, Throwable t) {
            }
        });
    }

    private void requestGallery() {
        String path = "/snsUserApi/listChallengeThumb";
        api().getGalleryImgList(mMyAccount.uid, mMyAccount.uid, UserManager.sign(path)).enqueue(new Callback<ResultImageList>() {
            @Override
            public void onResponse(Call<ResultImageList> call, Response<ResultImageList> response) {
                ResultImageList result = response.body();
                // A failed call or a code other than 200 leaves the row exactly as it was.
                if (!isFinishing() && result != null && result.isSuccess()) {
                    showGallery(result.d);
                }
            }

            @Override
            public void onFailure(Call<ResultImageList> call, Throwable t) {
            }
        });
    }

    private void showGallery(List<String> thumbs) {
        // Clearing first means a refetch after the gallery replaces the thumbnails instead of
        // adding a second set.
        mGalleryLayout.removeAllViews();
        boolean empty = thumbs == null || thumbs.isEmpty();
        mGalleryLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
        mJoinView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) {
            return;
        }
        // Example: a 1080 px wide screen where 16 dp is 48 px gives (1080 − 96) / 4 = 246 px per
        // square thumbnail.
        int size = (UIUtils.getScreenWidth(this) - UIUtils.dp2px(this, 16) * 2) / MAX_THUMBS;
        for (int i = 0; i < thumbs.size() && i < MAX_THUMBS; i++) {
            GlideImageView thumb = new GlideImageView(this, null);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // These are raw pixels, not dp, so the gap between thumbnails looks thinner on denser
            // screens.
            thumb.setPadding(2, 2, 2, 2);
            mGalleryLayout.addView(thumb, new LinearLayout.LayoutParams(size, size));
            thumb.setImageUrl(thumbs.get(i)).setPlaceHold(R.drawable.placehold_image_432).load();
        }
    }
}
