package com.cydelor.ad.utils;

import android.util.Log;

import com.cydelor.ad.errorreport.ErrorReport;
import com.cydelor.common.utils.JsonUtils;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logging of the ad library. Verbose logs only in debug; errors always. assertTrue throws only in
 * debug, so a release build goes on past a bad config or an unknown ad type.
 */
public class DebugUtil
{
    private static final String TAG = "UfotoAdSdk";

    public static boolean sIsDebug = false;

    public static void logV(String fmt, Object... args)
    {
        if (sIsDebug)
        {
            Log.v(TAG, format(fmt, args));
        }
    }

    public static void logE(String msg)
    {
        Log.e(TAG, msg);
    }

    /** Like logV, prefixed with the wall-clock time in ms. */
    public static void logTime(String fmt, Object... args)
    {
        if (sIsDebug)
        {
            Log.v(TAG, System.currentTimeMillis() + " " + format(fmt, args));
        }
    }

    public static void logJsonInfo(String tag, Object obj)
    {
        if (sIsDebug)
        {
            Log.v(TAG, tag + ": " + JsonUtils.toJsonString(obj));
        }
    }

    /** Logs the error and reports it to the ad server. */
    public static void reportError(String fmt, Object... args)
    {
        String msg = format(fmt, args);
        Log.e(TAG, msg);
        ErrorReport.report(msg);
    }

    public static void assertTrue(boolean condition)
    {
        if (condition)
        {
            return;
        }
        if (sIsDebug)
        {
            throw new AssertionError("ad assertion failed");
        }
        Log.e(TAG, "assertion failed", new Throwable());
    }

    private static String format(String fmt, Object... args)
    {
        if (args == null || args.length == 0)
        {
            return String.valueOf(fmt);
        }
        try
        {
            return String.format(Locale.US, fmt, args);
        } catch (IllegalFormatException e)
        {
            return fmt + " " + Arrays.toString(args);
        }
    }
}
