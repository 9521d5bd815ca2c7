/*
 * Converts objects to JSON and back through one shared Gson instance. For lists, the element type
 * is built at runtime from clazz, so Gson creates elements of clazz rather than generic maps.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson conversions. Parsing gives null for null, empty or malformed JSON.
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        try {
            // The unchecked cast holds because the Type given to Gson is List parameterized with
            // clazz.
            return (List<T>) GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            return null;
        }
    }
}
