/*
 * Shared helpers: layout direction, two network checks, quiet closing, a per-process share counter
 * that the share page raises and the home screen reads and clears, and a date stamp.
 */
package com.melnetor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.cydelor.common.utils.NetUtils;

import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    public static boolean DEBUG = false;

    /** Shares made in this app session; the home screen adds them to its stored total. */
    private static int sShareCount = 0;

    public static boolean isRtlLayout() {
        // Uses the default locale, not a view's configuration, so it works before any view exists.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }

    /** True on a 2G mobile connection. */
    public static boolean isSickNetWork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Wi-Fi, no network or a disconnected link give false; only a connected mobile link
        // reaches the subtype check.
        if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return false;
        }
        // These subtypes are 2G radio types; 3G, LTE and unknown ones fall to default and give
        // false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return true;
            default:
                return false;
        }
    }

    public static void closeSilently(Closeable c) {
        // Null is a no-op and an IOException on close is swallowed.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            // ignored
        }
    }

    /** Called by the share page after each share. */
    public static void increaseShareCount() {
        // Unsynchronized static counter, lost when the process ends.
        sShareCount++;
    }

    public static int getShareCount() {
        return sShareCount;
    }

    public static void clearShareCount() {
        sShareCount = 0;
    }

    /** Today's date as yyyyMMdd, for once-a-day flags. */
    public static String getDate() {
        // Locale.US keeps the eight digits ASCII in every locale; the day follows the default time
        // zone.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
