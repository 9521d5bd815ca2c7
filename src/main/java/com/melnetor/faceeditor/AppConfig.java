package com.melnetor.faceeditor;

import android.content.Context;

/**
 * The editor's view of the app config: the same settings as com.melnetor.selfie.AppConfig, which
 * holds them; appContext is copied from it on each getInstance.
 */
public class AppConfig {

    private static AppConfig sInstance;

    private final com.melnetor.selfie.AppConfig mConfig = com.melnetor.selfie.AppConfig.getInstance();

    public Context appContext;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        sInstance.appContext = sInstance.mConfig.appContext;
        return sInstance;
    }

    /** Whether the editor's tool list still plays its opening scroll hint (until it has run once). */
    public boolean getStartScrollAnimationVaule() {
        return mConfig.getPreferenceBooleanValue("scroll_animation_value_220_", true);
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        mConfig.setPreferenceBooleanValue(key, value);
    }

    public void useFeature(String key) {
        mConfig.useFeature(key);
    }
}
