/*
 * Keeps, for each category, an ordered list of resource keys in shared preferences, stored as one
 * ";"-joined string. add puts a new key at the front and ignores a key already stored. delete
 * removes the first match and writes the rest back, and getSequenceResourceUnique returns the
 * split list or null. Every call reads and writes through the application context from AppConfig,
 * so that context must be set before use.
 */
package com.melnetor.base;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.selfie.AppConfig;
import com.melnetor.util.SharedPreferencesUtil;

public class ResourceOrder {

    private static final String SPLITE_SIGN = ";";

    /**
     * One preference key per category, so the lists of different categories never mix.
     */
    private static String getSpkey(int category) {
        return "sp_resourceorder_180320_category_" + category;
    }

    public static void delete(int category, String resourceKey) {
        Context context = AppConfig.getInstance().appContext;
        String curSeqStringFilter = getSpkey(category);
        String values = (String) SharedPreferencesUtil.get(context, curSeqStringFilter, "");

        if (!TextUtils.isEmpty(values)) {
            String[] orders = values.split(SPLITE_SIGN);

            if (orders == null || orders.length == 0) {
                return;
            }

            // find first....
            int index = findIndexOf(orders, resourceKey);
            // An unknown key leaves the stored string untouched.
            if (index != -1) {

                String tempOrders = "";
                // Rebuilds the string without the removed entry: "a;b;c" with index 1 becomes
                // "a;c".
                for (int i = 0; i < orders.length; i++) {
                    if (i != index) {
                        tempOrders = tempOrders.isEmpty() ? orders[i] : tempOrders + SPLITE_SIGN + orders[i];
                    }
                }
                SharedPreferencesUtil.put(context, curSeqStringFilter, tempOrders);
            }
        }
    }

    public static void add(int category, String resourceKey) {
        Context context = AppConfig.getInstance().appContext;
        String curSeqStringFilter = getSpkey(category);
        String values = (String) SharedPreferencesUtil.get(context, curSeqStringFilter, "");

        if (!TextUtils.isEmpty(values)) {
            String[] orders = values.split(SPLITE_SIGN);

            if (orders == null || orders.length == 0) {
                values = resourceKey;
            } else if (findIndexOf(orders, resourceKey) == -1) {
                // The newest key goes first: adding "d" to "a;b" stores "d;a;b", while adding "a"
                // again leaves it unchanged.
                values = resourceKey + SPLITE_SIGN + values;
            }
        } else {
            values = resourceKey;
        }
        SharedPreferencesUtil.put(context, curSeqStringFilter, values);
    }

    public static String[] getSequenceResourceUnique(int category) {
        Context context = AppConfig.getInstance().appContext;
        String curSeqStringFilter = getSpkey(category);
        String values = (String) SharedPreferencesUtil.get(context, curSeqStringFilter, "");

        // An empty or missing value yields null rather than an empty array, so callers must check
        // for null.
        if (!TextUtils.isEmpty(values)) {
            String[] orders = values.split(SPLITE_SIGN);

            if (orders == null || orders.length == 0) {
                return null;
            } else {
                return orders;
            }
        }
        return null;
    }

    /**
     * Linear search that returns the first position where str matches, or -1. str must not be
     * null, since equals is called on it.
     */
    private static int findIndexOf(String[] myArray, String str) {
        int index = 0;
        for (String s : myArray) {
            if (str.equals(s)) {
                return index;
            }
            index++;
        }
        return -1;
    }

}
