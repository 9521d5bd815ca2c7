package com.cydelor.login.thirdLogin;

import com.cydelor.login.UserInfo;

/** Steps of a sign-in, on the main thread. */
public interface LoginCallback {
    /** The user signed in with the account server; userInfo carries uid and token. */
    void loginSuccess(UserInfo userInfo);

    /** Facebook or Google gave the identity; the account server is being asked. */
    void loginThirdPartSuccess(UserInfo userInfo);

    void loginFail(int errorCode, String msg);

    void cancel();
}
