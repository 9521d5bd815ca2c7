package com.mobi.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for the com.mobi.sdk (Altamob) ADSDK (not served): start-up only logs. */
public class ADSDK {
    private static ADSDK instance;

    public static synchronized ADSDK getInstance(Context context) {
        if (instance == null) {
            instance = new ADSDK();
        }
        return instance;
    }

    public void init() {
        Log.v("ADSDK", "init");
    }
}
