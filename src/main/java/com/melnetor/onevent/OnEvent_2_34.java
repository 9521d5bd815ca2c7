/*
 * Reports a named event to StatApi through Events.send, with no parameters.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_34 {
    public static void onEvent(Context context, String event) {
        Events.send(context, event);
    }
}
