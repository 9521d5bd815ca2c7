/*
 * Wraps android.util.Log and reads the debug flag in DebugUtils on every call. startLogTime and
 * stopLogTime pair up by tag through one shared map guarded by its own lock, so a timer may be
 * started on one thread and stopped on another.
 */
package com.cydelor.common.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Logging of the common layer. Errors are always logged; the rest only with DebugUtils' debug on.
 */
public class LogUtils {

    /**
     * Start times in nanoseconds keyed by tag; starting the same tag again overwrites the earlier
     * time.
     */
    private static final Map<String, Long> sStartTimes = new HashMap<>();

    public static void d(String tag, Object msg) {
        if (DebugUtils.sDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String format, Object... args) {
        if (DebugUtils.sDebug) {
            // With no args the format is logged as it is, so a lone percent sign in a plain
            // message is not parsed as a format.
            Log.v(tag, args.length == 0 ? format : String.format(format, args));
        }
    }

    public static void logNetData(Response<?> response) {
        if (DebugUtils.sDebug && response != null) {
            Log.d("NetData", response.raw().request().url() + " -> " + response.code() + " "
                    + response.message() + " " + response.body());
        }
    }

    public static void startLogTime(String tag) {
        synchronized (sStartTimes) {
            sStartTimes.put(tag, System.nanoTime());
        }
    }

    /**
     * Logs the milliseconds since startLogTime with the same tag.
     */
    public static void stopLogTime(String tag) {
        Long start;
        synchronized (sStartTimes) {
            start = sStartTimes.remove(tag);
        }
        // Start is null when no start was recorded or the tag was already stopped, so a second
        // stop logs nothing; 2,500,000 ns prints 2.5 ms, and only with debug on since it goes
        // through d.
        if (start != null) {
            d("LogTime", tag + ": " + (System.nanoTime() - start) / 1000000f + " ms");
        }
    }
}
