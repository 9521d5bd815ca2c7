package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.cydelor.common.utils.NetUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Util {

    /** The rating prompt's counters (see MainActivity.estimateLikeAppLogic). */
    private static final String SP_LIKE_APP = "likeapp20151130";
    private static final String KEY_LAUNCH_COUNT = "launchCountIn7days";
    /** Start of the current 7-day counting window. */
    private static final String KEY_LAST_LAUNCH_TIME = "lastlaunchtime";
    /** Day (yyyyMMdd) on which the rating prompt was last shown, and whether that is today. */
    private static final String KEY_JUMP_DAY = "todayjumpday";
    private static final String KEY_JUMP_STATE = "todayjumpstate";

    private static final long WINDOW = 7L * 24 * 60 * 60 * 1000;

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }

    /** A count for display: 999 stays "999", 1250 gives "1.2k", 3400000 gives "3.4m". */
    public static String transformString(int count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        boolean millions = count >= 1000000;
        BigDecimal value = BigDecimal.valueOf(count).divide(BigDecimal.valueOf(millions ? 1000000 : 1000))
                .setScale(1, RoundingMode.DOWN).stripTrailingZeros();
        return value.toPlainString() + (millions ? "m" : "k");
    }

    /** A new day clears the "prompt shown today" state. */
    public static void initPraiseVariable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_LIKE_APP, Context.MODE_PRIVATE);
        if (!CommonUtil.getDate().equals(sp.getString(KEY_JUMP_DAY, ""))) {
            sp.edit().putBoolean(KEY_JUMP_STATE, false).apply();
        }
    }

    /**
     * Counts this launch. Launches are counted in 7-day windows: the first launch more than 7
     * days after the window began starts a new window with a count of 1.
     */
    public static void initLaunchCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_LIKE_APP, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long start = sp.getLong(KEY_LAST_LAUNCH_TIME, 0);
        SharedPreferences.Editor editor = sp.edit();
        if (start == 0 || now - start > WINDOW || now < start) {
            editor.putLong(KEY_LAST_LAUNCH_TIME, now);
            editor.putInt(KEY_LAUNCH_COUNT, 1);
        } else {
            editor.putInt(KEY_LAUNCH_COUNT, sp.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        }
        editor.apply();
    }

    /** Notes that the rating prompt was shown today. */
    public static void setTodayJumpStateTrue(SharedPreferences sp) {
        sp.edit().putString(KEY_JUMP_DAY, CommonUtil.getDate()).putBoolean(KEY_JUMP_STATE, true).apply();
    }
}
