/*
 * One shared accessor over the default Remote Config instance that reads a string by key and turns
 * a null result into an empty string.
 */
package com.cydelor.service.homebutton;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/** The app's remote-config values by key; "" when unset. */
public class FirebaseRemoteConfigUtil {
    private static final FirebaseRemoteConfigUtil INSTANCE = new FirebaseRemoteConfigUtil();

    public static FirebaseRemoteConfigUtil getInstance() {
        return INSTANCE;
    }

    public String getConfig(String key) {
        String value = FirebaseRemoteConfig.getInstance().getString(key);
        return value == null ? "" : value;
    }
}
