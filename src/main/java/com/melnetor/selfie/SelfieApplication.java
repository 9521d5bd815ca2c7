package com.melnetor.selfie;

import android.app.Application;

/**
 * The app's process start: sets up what the screens read before any of them runs.
 */
public class SelfieApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
    }
}
