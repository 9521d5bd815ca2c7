package com.cloudtech.ads.core;

import android.content.Context;
import android.util.Log;

/** Stand-in for CloudTech's (CloudMobi) CTService (not served): start-up and the switch only log. */
public class CTService {

    public static void init(Context context, String slotId) {
        Log.v("CTService", "init " + slotId);
    }

    public static void setSwitchForService(boolean on) {
        Log.v("CTService", "service switch " + on);
    }
}
