package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Firebase Remote Config (not served): each key answers its default ("" when none). */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, Object> mDefaults = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaults(Map<String, Object> defaults) {
        mDefaults.clear();
        mDefaults.putAll(defaults);
    }

    public String getString(String key) {
        Object value = mDefaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}
