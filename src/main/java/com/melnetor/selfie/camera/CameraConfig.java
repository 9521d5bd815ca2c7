package com.melnetor.selfie.camera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The camera's stored settings: the filter it opens with (an index into the favourites followed by
 * the filters, as FilterFactory.getFilterIndex counts) and the text colour of the filter list
 * items (dark on a light bar when true, light over the photo when false).
 */
public class CameraConfig {
    private static final String PREFS = "camera_config";
    private static final String KEY_LAST_FILTER_INDEX = "last_filter_index";
    private static final String KEY_FILTER_ITEM_TEXT_COLOR = "filter_item_text_color";
    private static CameraConfig sInstance;

    private final SharedPreferences mPref;

    private CameraConfig(Context context) {
        mPref = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized CameraConfig getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CameraConfig(context);
        }
        return sInstance;
    }

    public void setLastFilterIndex(int index) {
        mPref.edit().putInt(KEY_LAST_FILTER_INDEX, index).apply();
    }

    public int getLastFilterIndex() {
        return mPref.getInt(KEY_LAST_FILTER_INDEX, 0);
    }

    public void setFilterItemTextColor(boolean dark) {
        mPref.edit().putBoolean(KEY_FILTER_ITEM_TEXT_COLOR, dark).apply();
    }

    public boolean getFilterItemTextColor() {
        return mPref.getBoolean(KEY_FILTER_ITEM_TEXT_COLOR, true);
    }
}
