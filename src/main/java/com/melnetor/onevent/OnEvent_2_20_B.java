/*
 * Sends an event to StatApi by name alone, through Events.send.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_20_B {
    public static void onEventWithoutArgs(Context context, String event) {
        Events.send(context, event);
    }
}
