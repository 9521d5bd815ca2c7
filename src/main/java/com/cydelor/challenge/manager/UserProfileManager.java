package com.cydelor.challenge.manager;

import com.cydelor.challenge.server.UserInfoEditServer;
import com.cydelor.login.UserInfo;

/** Saves an edited profile to the server: only the parts that differ from the stored account. */
public class UserProfileManager {

    public static void updateUserInfo(UserInfo edited, UserInfoEditServer.OnUserInfoServerListener listener) {
        new UserInfoEditServer(edited, listener).updateServer();
    }
}
