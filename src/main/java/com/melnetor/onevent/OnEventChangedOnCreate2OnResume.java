package com.melnetor.onevent;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Events raised before a screen has a context to report with (during onCreate) wait here, and go
 * to StatApi when the next activity resumes.
 */
public class OnEventChangedOnCreate2OnResume {
    private static final List<String> sEvents = new ArrayList<>();
    private static final List<Map<String, String>> sParams = new ArrayList<>();

    public static synchronized void onEvent(String event) {
        sEvents.add(event);
        sParams.add(null);
    }

    public static synchronized void onEvent(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        sEvents.add(event);
        sParams.add(params);
    }

    public static synchronized void onResume(Context context) {
        for (int i = 0; i < sEvents.size(); i++) {
            if (sParams.get(i) == null) {
                StatApi.onEvent(context, sEvents.get(i));
            } else {
                StatApi.onEvent(context, sEvents.get(i), sParams.get(i));
            }
        }
        sEvents.clear();
        sParams.clear();
    }
}
