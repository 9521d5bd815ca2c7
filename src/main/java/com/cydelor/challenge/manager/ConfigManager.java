package com.cydelor.challenge.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelor.challenge.utils.CacheUtil;

/**
 * What the social home keeps between visits: which one-time explanations were shown, and the
 * like, super like and rewind counters. The free counters are daily: read on another day than
 * the one they were saved on, they are the day's defaults again (50 likes, 1 super like, 1
 * rewind). Bought counters are kept until used.
 */
public class ConfigManager {
    private static final String SP_NAME = "challenge_config";
    private static final String KEY_DAY = "quota_day";
    private static final String KEY_LIKE = "like_times";
    private static final String KEY_SUPER_LIKE = "super_like_times";
    private static final String KEY_CANCEL = "cancel_times";
    private static final String KEY_BUY_SUPER_LIKE = "buy_super_like_times";
    private static final String KEY_BUY_CANCEL = "buy_cancel_times";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    private static boolean notShown(Context context, String key) {
        return !sp(context).getBoolean(key, false);
    }

    private static void saveShown(Context context, String key) {
        sp(context).edit().putBoolean(key, true).apply();
    }

    public static boolean needShowGuidance(Context context) {
        return notShown(context, "guidance");
    }

    public static void saveShowGuidance(Context context) {
        saveShown(context, "guidance");
    }

    public static boolean needShowSuperLike(Context context) {
        return notShown(context, "super_like");
    }

    public static void saveShowSuperLike(Context context) {
        saveShown(context, "super_like");
    }

    public static boolean needShowCancel(Context context) {
        return notShown(context, "cancel");
    }

    public static void saveShowCancel(Context context) {
        saveShown(context, "cancel");
    }

    public static boolean hasShowUpdatePhotoDialog(Context context) {
        return !notShown(context, "update_photo");
    }

    public static void saveShowUpdatePhotoDialog(Context context) {
        saveShown(context, "update_photo");
    }

    /** A daily counter: its saved value on the day it was saved, the default on any other day. */
    private static int daily(Context context, String key, int defaultValue) {
        SharedPreferences sp = sp(context);
        if (!CacheUtil.getCalendarStringyyyyMMdd().equals(sp.getString(KEY_DAY, ""))) {
            return defaultValue;
        }
        return sp.getInt(key, defaultValue);
    }

    /**
     * Saving a daily counter on a new day first puts the other daily counters back to their
     * defaults, so they are not carried over from the day before.
     */
    private static void saveDaily(Context context, String key, int value) {
        SharedPreferences sp = sp(context);
        String today = CacheUtil.getCalendarStringyyyyMMdd();
        SharedPreferences.Editor editor = sp.edit();
        if (!today.equals(sp.getString(KEY_DAY, ""))) {
            editor.remove(KEY_LIKE).remove(KEY_SUPER_LIKE).remove(KEY_CANCEL).putString(KEY_DAY, today);
        }
        editor.putInt(key, value).apply();
    }

    public static int getLikeTimes(Context context) {
        return daily(context, KEY_LIKE, 50);
    }

    public static void saveLikeTimes(Context context, int times) {
        saveDaily(context, KEY_LIKE, times);
    }

    public static int getSuperLikeTimes(Context context) {
        return daily(context, KEY_SUPER_LIKE, 1);
    }

    public static void saveSuperLikeTimes(Context context, int times) {
        saveDaily(context, KEY_SUPER_LIKE, times);
    }

    public static int getCancelTimes(Context context) {
        return daily(context, KEY_CANCEL, 1);
    }

    public static void saveCancelTimes(Context context, int times) {
        saveDaily(context, KEY_CANCEL, times);
    }

    public static int getBuySuperLikeTimes(Context context) {
        return sp(context).getInt(KEY_BUY_SUPER_LIKE, 0);
    }

    public static void saveBuySuperLikeTimes(Context context, int times) {
        sp(context).edit().putInt(KEY_BUY_SUPER_LIKE, times).apply();
    }

    public static int getBuyCancelTimes(Context context) {
        return sp(context).getInt(KEY_BUY_CANCEL, 0);
    }

    public static void saveBuyCancelTimes(Context context, int times) {
        sp(context).edit().putInt(KEY_BUY_CANCEL, times).apply();
    }
}
