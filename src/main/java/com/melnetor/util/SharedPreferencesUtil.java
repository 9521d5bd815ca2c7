/*
 * Reads and writes typed values in one private preferences file, choosing the typed getter or
 * setter from the runtime class of the default or value, with objects kept as Gson JSON strings
 * written through put. A key must be read with a default of the type it was written with, because
 * SharedPreferences throws ClassCastException when, for example, an int is read with getBoolean.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * One preferences file for small values. get/put pick the type from the value (String, Integer,
 * Boolean, Float, Long); getObject/putObject keep an object as JSON.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The default decides the read type: an Integer 0 reads an int, while a String, Double or null
     * default reads a string.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // Any other default is passed on as its string, so a Double 1.5 default comes back as the
        // String "1.5" when the key is missing.
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a get
        // right after sees the new value.
        editor.apply();
    }

    /** The stored object, or null when none is stored or it no longer parses. */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // Gson maps the JSON fields onto clazz by name; a string that is not valid JSON for it
            // ends in the null below.
            return new Gson().fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static void putObject(Context context, String key, Object object) {
        put(context, key, object == null ? null : new Gson().toJson(object));
    }
}
