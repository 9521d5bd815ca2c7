package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

/**
 * The editor's filter-list settings, kept in the app's config preferences
 * (com.melnetor.selfie.AppConfig).
 */
public class AppStampConfig {

    private static AppStampConfig sInstance;

    private final AppConfig mConfig = AppConfig.getInstance();

    public static synchronized AppStampConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppStampConfig();
        }
        return sInstance;
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        mConfig.setPreferenceBooleanValue(key, value);
    }

    /** Pref "arrow": set when a filter is tapped, cleared when the list comes to rest; hides the fling arrows. */
    public boolean getBooleanOfFilterArrowValue() {
        return mConfig.getPreferenceBooleanValue("arrow", false);
    }
}
