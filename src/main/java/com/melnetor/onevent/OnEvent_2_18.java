/*
 * Gives three ways to hand events to StatApi through Events. Two send the event name alone, and
 * one also sends a parameter map that the caller builds.
 */
package com.melnetor.onevent;

import android.content.Context;

import java.util.Map;

public class OnEvent_2_18 {
    public static void onEventMainAct(Context context, String event) {
        Events.send(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> params) {
        Events.send(context, event, params);
    }

    public static void onEventId(Context context, String event) {
        Events.send(context, event);
    }
}
