/*
 * Stores boolean flags in one private SharedPreferences file through static methods. Each method
 * checks its input, calls DebugUtils.Assert(false) and bails out when the input is bad. Otherwise
 * it lazily opens the preferences from the first valid Context and keeps that handle in a static
 * field for all later calls.
 */
package com.cydelor.challenge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydelor.common.utils.DebugUtils;

public class ChallengeConfig {

    public static final String SP_KEY_FIRST_ENTER_PROFILE_EDIT_ANIM = "first_enter_profile_edit_anim";

    public static final String SP_KEY_USER_PROFILE_UPDATE = "user_profile_update";  // user profile need update

    public static final String SP_KEY_FIRST_PROFILE_EDIT = "first_profile_edit";

    public static final String SP_KEY_FIRST_PROFILE_EDIT_DATE = "first_profile_edit_date";

    /**
     * Opened once on first valid use and reused by every method, whichever Context later calls
     * pass.
     */
    private static SharedPreferences mSharedPreferences;
    private static final String SP_NAME = "ufoto_challenge";


    /**
     * Writes true under the given key with apply(), which commits to memory at once and writes to
     * disk in the background. Flags are never set back to false here.
     */
    public static void setFeatureUsed(Context context, String featureName) {
        if (context == null || TextUtils.isEmpty(featureName)) {
            DebugUtils.Assert(false);
            return;
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mSharedPreferences.edit().putBoolean(featureName, true).apply();
    }

    /**
     * A key that was never set reads as false, as does bad input.
     */
    public static boolean isFeatureUsed(Context context, String featureName) {
        if (context == null || TextUtils.isEmpty(featureName)) {
            DebugUtils.Assert(false);
            return false;
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mSharedPreferences.getBoolean(featureName, false);
    }

    /**
     * Resets only the profile-update flag to false. The other keys, such as the first-use flags,
     * keep their values.
     */
    public static void clearCache(Context context){
        if (context == null) {
            DebugUtils.Assert(false);
            return;
        }
        if (mSharedPreferences == null) {
            mSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        mSharedPreferences.edit().putBoolean(SP_KEY_USER_PROFILE_UPDATE, false).apply();
    }
}
