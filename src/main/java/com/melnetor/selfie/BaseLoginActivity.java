package com.melnetor.selfie;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.UIUtils;
import com.cydelor.login.UserInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.selfie.route.Router;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the screens that show the signed-in user: the avatar button, the way to a user's
 * personal page, and the login event that LoginActivity posts (UserInfo on EventBus).
 */
public class BaseLoginActivity extends BaseActivity {
    /** Flags the contest screens set about themselves (before or after super.onCreate). */
    protected boolean mPreCreateFlag = false;
    protected boolean mIsCreated = false;
    protected boolean mLoginEnabled = false;
    protected boolean d = false;

    /** The avatar last filled by updateLoginAvatar/updatePersonalCenterIcon; refreshed on login. */
    private ImageView mAvatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLoginAttached(UserInfo userInfo) {
        showSignedInUser(userInfo);
    }

    /** Shows the user who just signed in on the avatar button. */
    protected void showSignedInUser(UserInfo userInfo) {
        if (mAvatarView != null) {
            showAvatar(mAvatarView, userInfo);
        }
    }

    public void updatePersonalCenterIcon(ImageView imageView) {
        mAvatarView = imageView;
        showAvatar(imageView, LoginManager.getIntance().getUserInfo(this));
    }

    public void updateLoginAvatar(ImageView imageView) {
        updatePersonalCenterIcon(imageView);
    }

    private void showAvatar(ImageView imageView, UserInfo user) {
        String url = user == null ? null : user.getHeadImageUrl(0);
        if (TextUtils.isEmpty(url)) {
            Glide.with(this).clear(imageView);
            imageView.setImageResource(R.drawable.ic_mainact_personalcenter);
            return;
        }
        // Drawables, not resource ids: Glide's decoder for ids needs AppCompat, which the app lacks.
        Drawable icon = getResources().getDrawable(R.drawable.ic_mainact_personalcenter, getTheme());
        Glide.with(this).load(url)
                .apply(RequestOptions.bitmapTransform(new GlideCircleTransform(this, Color.WHITE, UIUtils.dp2px(this, 1)))
                        .placeholder(icon).error(icon))
                .into(imageView);
    }

    public void openPersonalCenter(UserInfo userInfo) {
        openPersonalCenter(userInfo, false);
    }

    /** With the social part on, the signed-in user's social profile if the app has it. */
    public void openPersonalCenter(UserInfo userInfo, boolean social) {
        if (social) {
            Intent profile = Router.getInstance().build("challenge/user/profile").getIntent(this);
            if (getPackageManager().resolveActivity(profile, 0) != null) {
                startActivity(profile);
                return;
            }
        }
        openPersonalWorks(userInfo.userName, userInfo.gender, userInfo.getHeadImageUrl(0), userInfo.uid, userInfo.token);
    }

    /** Another user's page, e.g. the author of a work. */
    public void jumpToUserPage(UserInfo userInfo) {
        openPersonalCenter(userInfo);
    }

    /** The personal works page ("personalworklist") of the given user, with the header. */
    protected void openPersonalWorks(String userName, int gender, String headImg, String uid, String token) {
        Router.getInstance().build("personalworklist")
                .putExtra("userName", userName)
                .putExtra("gender", gender)
                .putExtra("headImg", headImg)
                .putExtra("uid", uid)
                .putExtra("token", token)
                .putExtra("need_head", true)
                .exec(this);
    }
}
