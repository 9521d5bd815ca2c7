/*
 * Sends an event with one key-value parameter, which Events wraps in a one-entry map for StatApi.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_36 {
    public static void onEventWithArgs(Context context, String event, String key, String value) {
        Events.send(context, event, key, value);
    }
}
