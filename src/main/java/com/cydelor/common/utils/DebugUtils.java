package com.cydelor.common.utils;

import android.util.Log;

/**
 * Debug switch of the common layer: LogUtils prints its debug logs and Assert throws only while
 * it is on (off by default).
 */
public class DebugUtils {

    static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    /**
     * A broken expectation throws in debug builds; otherwise it is only logged.
     */
    public static void Assert(boolean condition) {
        if (condition) {
            return;
        }
        if (sDebug) {
            throw new AssertionError();
        }
        Log.e("DebugUtils", "assertion failed", new Throwable());
    }
}
