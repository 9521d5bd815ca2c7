package com.melnetor.util;

import android.content.res.Resources;

/** Screen size in pixels, without a Context. */
public class ScreenSizeUtil {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
