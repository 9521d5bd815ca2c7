/*
 * Passes an event and its caller-built parameter map straight on to StatApi via Events.
 */
package com.melnetor.onevent;

import android.content.Context;

import java.util.Map;

public class OnEvent_2_20_A {
    public static void onEventWithArgs(Context context, String event, Map<String, String> params) {
        Events.send(context, event, params);
    }
}
