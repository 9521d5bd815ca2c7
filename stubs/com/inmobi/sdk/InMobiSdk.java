package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

/** Stand-in for InMobi's InMobiSdk (the InMobi SDK is not served): start-up only logs. */
public class InMobiSdk {

    public static void init(Context context, String accountId) {
        Log.v("InMobiSdk", "init " + accountId);
    }
}
