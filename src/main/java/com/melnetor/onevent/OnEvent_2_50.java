/*
 * Reports events to StatApi through Events, either by name alone or with one key-value pair, which
 * Events puts into a new one-entry map.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_50 {
    public static void onEventWithoutArgs(Context context, String event) {
        Events.send(context, event);
    }

    public static void onEventWithArgs(Context context, String event, String key, String value) {
        Events.send(context, event, key, value);
    }
}
