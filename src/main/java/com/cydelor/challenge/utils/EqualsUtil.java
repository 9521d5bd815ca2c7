package com.cydelor.challenge.utils;

/** Null-safe equality of two values (strings, boxed numbers, lists). */
public class EqualsUtil {

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
