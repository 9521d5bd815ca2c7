package com.cydelor.ad.video;

import android.content.Context;

/**
 * One rewarded video network behind VideoAds. The methods are package-private: the adapters in
 * this package override them with default access.
 */
public abstract class VideoAdBase
{
    Context context;
    String adUnitId;
    VideoAdListener listener;
    /** Set by VideoAds when this level failed to load. */
    boolean loadFailed = false;

    VideoAdBase(Context context, String adUnitId)
    {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    void setListener(VideoAdListener listener)
    {
        this.listener = listener;
    }

    abstract void load();

    abstract void show();

    abstract void pause();

    abstract void resume();

    abstract void destroy();

    abstract boolean isLoaded();
}
