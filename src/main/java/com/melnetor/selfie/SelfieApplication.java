/*
 * Before any screen runs, records the app context and the screen size in AppConfig (both field
 * pairs) and the width in CommonConfig. It then registers lifecycle callbacks, routes ad SDK
 * events into the stat API, and initialises the filter and resource helpers.
 */
package com.melnetor.selfie;

import android.app.Application;
import android.util.DisplayMetrics;

import com.cydelor.ad.AdSdk;
import com.cydelor.shop.extension.model.ResourceUtil;
import com.melnetor.filter.FilterFactory;
import com.melnetor.stat.StatApi;
import com.melnetor.util.CommonConfig;

/**
 * The app's process start: sets up what the screens read before any of them runs.
 */
public class SelfieApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig config = AppConfig.getInstance();
        config.appContext = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        config.screenWidth = config.mScreenW = dm.widthPixels;
        config.screenHeight = config.mScreenH = dm.heightPixels;
        CommonConfig.getInstance(this).mScreenW = dm.widthPixels;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksImpl());
        // Each ad event is passed on unchanged as a stat event.
        AdSdk.setOnEventListener((context, key, params) -> StatApi.onEvent(context, key, params));
        FilterFactory.init(this);
        ResourceUtil.init(this);
    }
}
