package com.melnetor.onevent;

import android.content.Context;

import java.util.Map;

public class OnEvent_2_61 {
    public static void onEventWithArgs(Context context, String event, String key, String value) {
        Events.send(context, event, key, value);
    }

    public static void onEventWithArgs(Context context, String event, Map<String, String> params) {
        Events.send(context, event, params);
    }

    public static void onEventWithoutArgs(Context context, String event) {
        Events.send(context, event);
    }

    /** The event name of a shop resource category; an unlisted category is named by its number. */
    public static String getCategoryStringById(int category) {
        switch (category) {
            case 4:
                return "filter";
            case 5:
                return "collage";
            case 7:
                return "sticker";
            case 9:
                return "collage_ex";
            case 16:
                return "makeup";
            default:
                return String.valueOf(category);
        }
    }

    /**
     * Called when the shop closes. No event in this tree keeps collage-tab state between shop
     * visits, so there is nothing to clear.
     */
    public static void resetCollageTab() {
    }
}
