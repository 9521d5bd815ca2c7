package com.melnetor.util;

import android.os.SystemClock;

/**
 * Guards buttons against double taps. isClickable lets one click through per interval; isSave
 * takes a lock that stays until setLock(false) releases it (the save screen releases it when it
 * resumes).
 */
public class ClickUtil {

    private static final long DEFAULT_INTERVAL = 500;

    private static long sLastClickTime = 0;
    private static boolean sLock = false;

    public static boolean isClickable() {
        return isClickable(DEFAULT_INTERVAL);
    }

    public static synchronized boolean isClickable(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime != 0 && now - sLastClickTime < interval) {
            return false;
        }
        sLastClickTime = now;
        return true;
    }

    public static synchronized boolean isSave() {
        if (sLock) {
            return false;
        }
        sLock = true;
        return true;
    }

    public static synchronized void setLock(boolean lock) {
        sLock = lock;
    }
}
