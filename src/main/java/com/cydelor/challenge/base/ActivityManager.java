/*
 * Both start methods build the same intent through intent(), with the info serialized under
 * KEY_BUNDLE_INFO. Only startActivity adds NEW_TASK, for callers that have no activity.
 */
package com.cydelor.challenge.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts a challenge screen with its launch parameters, which BaseActivity reads into bundleInfo. */
public class ActivityManager {
    /**
     * BaseActivity reads the extra under this same key, so a change on one side alone leaves
     * bundleInfo null.
     */
    static final String KEY_BUNDLE_INFO = "challenge_bundle_info";

    public static void startActivity(Context context, Class<?> activity, BaseActivityInfo info) {
        Intent intent = intent(context, activity, info);
        // Android refuses to start an activity from a non-activity context unless NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, Class<?> target, BaseActivityInfo info, int requestCode) {
        activity.startActivityForResult(intent(activity, target, info), requestCode);
    }

    private static Intent intent(Context context, Class<?> activity, BaseActivityInfo info) {
        return new Intent(context, activity).putExtra(KEY_BUNDLE_INFO, info);
    }
}
