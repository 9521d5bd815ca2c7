/*
 * Describes a failed load by a code and a message; the two constants are the failures the ad
 * waterfalls raise themselves, and toString gives e.g. "AdError 1: No fill.".
 */
package com.cydelor.ad;

/**
 * Why an ad did not load.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError(1, "No fill.");
    public static final AdError UNKNOWN_TYPE_OR_OFF = new AdError(2, "Unknown ad type or slot off.");

    public final int code;
    public final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "AdError " + code + ": " + message;
    }
}
