/*
 * Forwards a main-screen event to StatApi by name alone, via Events.send.
 */
package com.melnetor.onevent;

import android.content.Context;

public class OnEvent_2_16 {
    public static void onEventMainAct(Context context, String event) {
        Events.send(context, event);
    }
}
