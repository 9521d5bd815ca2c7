package com.cydelor.ad;

import android.content.Context;

import java.util.Map;

/**
 * Receives the ad library's analytics events (AdSdk.setOnEventListener).
 */
public interface IOnEventListener
{
    void onEvent(Context context, String key, Map<String, String> param);
}
