package com.melnetor.onevent;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class OnEvent_2_30 {
    private static final Map<String, Long> sBegins = new HashMap<>();

    public static void onEventWithArgs(Context context, String event, String key, String value) {
        Events.send(context, event, key, value);
    }

    public static void onEventWithoutArgs(Context context, String event) {
        Events.send(context, event);
    }

    /** Starts the clock for a timed event; onEventEnd sends it with the time passed. */
    public static synchronized void onEventBegin(String event) {
        sBegins.put(event, SystemClock.elapsedRealtime());
    }

    /** Sends the event with "duration" in ms since its onEventBegin; without a begin, nothing. */
    public static synchronized void onEventEnd(Context context, String event) {
        Long begin = sBegins.remove(event);
        if (begin != null) {
            Events.send(context, event, "duration", String.valueOf(SystemClock.elapsedRealtime() - begin));
        }
    }
}
