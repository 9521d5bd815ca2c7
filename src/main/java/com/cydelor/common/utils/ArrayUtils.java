/*
 * Null-safe emptiness check for any collection, treating null as empty.
 */
package com.cydelor.common.utils;

import java.util.Collection;

public class ArrayUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
