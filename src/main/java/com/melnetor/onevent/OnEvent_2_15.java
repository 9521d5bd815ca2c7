/*
 * Forwards a main-screen event to StatApi by name only, via Events.send.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_15 {
    public static void onEventMainAct(Context context, String event) {
        Events.send(context, event);
    }
}
