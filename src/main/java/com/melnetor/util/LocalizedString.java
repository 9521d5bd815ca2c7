package com.melnetor.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Locale;
import java.util.Map;

/**
 * A multi-language text field of the shop server: a JSON object keyed by language code, such as
 * {"en":"Summer","zh_CN":"夏天","es":"Verano"}. Plain text that is not such an object is taken
 * as it is, for every language.
 */
public class LocalizedString {

    private static final String DEFAULT_LANGUAGE = "en";

    private final String mRaw;
    private JsonObject mValues;

    public LocalizedString(String raw) {
        mRaw = raw;
        try {
            JsonElement e = raw == null ? null : new JsonParser().parse(raw);
            if (e != null && e.isJsonObject()) {
                mValues = e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            mValues = null;
        }
    }

    /** The text for the current locale: language_COUNTRY, then language, then the default. */
    public String getString() {
        if (mValues == null) {
            return mRaw;
        }
        Locale locale = Locale.getDefault();
        String value = get(locale.getLanguage() + "_" + locale.getCountry());
        if (value == null) {
            value = get(locale.getLanguage());
        }
        return value != null ? value : getDefaultString();
    }

    /** The English text, else the first one given. */
    public String getDefaultString() {
        if (mValues == null) {
            return mRaw;
        }
        String value = get(DEFAULT_LANGUAGE);
        if (value == null) {
            for (Map.Entry<String, JsonElement> e : mValues.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    return e.getValue().getAsString();
                }
            }
        }
        return value;
    }

    private String get(String key) {
        for (Map.Entry<String, JsonElement> e : mValues.entrySet()) {
            if (e.getKey().replace('-', '_').equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return null;
    }
}
