package com.melnetor.update;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melnetor.util.SharedPreferencesUtil;

/**
 * One-time marks per app version, e.g. the filter list after a shop filter was taken into use.
 */
public class UpdateUtil {
    public static final String FILTERLIST = "update_filter_list";

    /** True the first time key is asked in this app version; the ask is recorded. */
    public static boolean isFirstUpdate(Context context, String key) {
        int version = 0;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean first = (Integer) SharedPreferencesUtil.get(context, key, -1) != version;
        SharedPreferencesUtil.put(context, key, version);
        return first;
    }
}
