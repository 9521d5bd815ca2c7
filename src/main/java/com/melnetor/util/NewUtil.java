package com.melnetor.util;

import android.content.Context;

import com.melnetor.selfie.AppConfig;

/** "New" marks of features: a mark goes off once the feature is used in this app version. */
public class NewUtil {

    public static void useFeature(Context context, String key) {
        AppConfig.getInstance().useFeature(key);
    }
}
