package com.melnetor.util;

import android.content.Context;

/**
 * Channel checks. A "ToB" build is one shipped pre-installed for a business partner, with
 * watermark, mirror and the top camera menu off by default; this build is the store build.
 */
public class CompatibilityUtil {

    public static boolean isToBChannel(Context context) {
        return false;
    }
}
