package com.melnetor.onevent;

import android.content.Context;

import com.melnetor.stat.StatApi;

import java.util.HashMap;
import java.util.Map;

/** The one body behind every OnEvent_* class: builds the event and hands it to StatApi. */
final class Events {
    private Events() {
    }

    static void send(Context context, String event) {
        StatApi.onEvent(context, event);
    }

    static void send(Context context, String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        StatApi.onEvent(context, event, params);
    }

    static void send(Context context, String event, Map<String, String> params) {
        StatApi.onEvent(context, event, params);
    }
}
