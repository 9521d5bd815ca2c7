package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Settings shared by the home screen, the ads and the editor.
 */
public class CommonConfig {

    private static final String SP_NAME = "common_config";
    private static final String KEY_LOAD_TOTAL_PERMISSION = "load_total_permission";

    /** Where the editor keeps the ';'-joined names of filters still marked new. */
    private static final String SP_FILTER = "isFilterUnlocked";
    private static final String KEY_NEW_FILTER_LIST = "newFilterNameList";

    /** Countries where the rating prompt is not offered (no Play Store there). */
    private static final HashSet<String> RATE_EXCLUDED_COUNTRIES = new HashSet<String>(Arrays.asList("CN"));

    private static CommonConfig sInstance;

    private final Context mContext;

    /** Screen width in pixels, filled by the home screen. */
    public int mScreenW;

    /** Set when a share page hands the user on to an event page. */
    private boolean mShareToEvent = false;

    private CommonConfig(Context context) {
        mContext = context.getApplicationContext();
        mScreenW = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static synchronized CommonConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommonConfig(context);
        }
        return sInstance;
    }

    /** The SIM's country, else the locale's, upper case. */
    public String getCountryCode() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(code)) {
            code = Locale.getDefault().getCountry();
        }
        return code.toUpperCase(Locale.US);
    }

    public HashSet<String> getCountryCodeSet() {
        return RATE_EXCLUDED_COUNTRIES;
    }

    /** True until the permission prompt has been shown once. */
    public boolean loadTotalPermission() {
        return prefs().getBoolean(KEY_LOAD_TOTAL_PERMISSION, true);
    }

    public void setLoadPermissionTag(boolean load) {
        prefs().edit().putBoolean(KEY_LOAD_TOTAL_PERMISSION, load).apply();
    }

    public boolean getShareToEvent() {
        return mShareToEvent;
    }

    public void setShareToEvent(boolean shareToEvent) {
        mShareToEvent = shareToEvent;
    }

    /** Removes one name from the stored list of new filters, so its "new" mark stays off. */
    public static void clearNewFilter(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(SP_FILTER, Context.MODE_PRIVATE);
        String list = sp.getString(KEY_NEW_FILTER_LIST, "");
        StringBuilder result = new StringBuilder();
        for (String item : list.split(";")) {
            if (!item.isEmpty() && !item.equals(name)) {
                result.append(item).append(';');
            }
        }
        sp.edit().putString(KEY_NEW_FILTER_LIST, result.toString()).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
