package com.mobi.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the com.mobi.sdk (Altamob) HelperService (not served): a service that does nothing. */
public class HelperService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
