package com.melnetor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UfotoLoginManager;
import com.cydelor.login.UserInfo;
import com.cydelor.login.thirdLogin.LoginCallback;

/**
 * The app's session: who is signed in (kept by UserManager, the account holder of the social
 * screens) and the sign-in of a login screen, whose user is stored before the screen hears of it.
 */
public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    public static LoginManager getIntance() {
        return sInstance;
    }

    /** Null when signed out. */
    public UserInfo getUserInfo(Context context) {
        return UserManager.getInstance().getMyAccount();
    }

    public void init(Activity activity, final LoginCallback callback) {
        UfotoLoginManager.init(activity, new LoginCallback() {
            @Override
            public void loginSuccess(UserInfo userInfo) {
                UserManager.getInstance().updateMyAccount(userInfo);
                callback.loginSuccess(userInfo);
            }

            @Override
            public void loginThirdPartSuccess(UserInfo userInfo) {
                callback.loginThirdPartSuccess(userInfo);
            }

            @Override
            public void loginFail(int errorCode, String msg) {
                callback.loginFail(errorCode, msg);
            }

            @Override
            public void cancel() {
                callback.cancel();
            }
        });
    }

    /** The sign-in stand-in answers without a screen of its own, so no result is waited for. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
        UfotoLoginManager.release();
    }
}
