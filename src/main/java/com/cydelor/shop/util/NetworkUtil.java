/*
 * Reports whether the device has a connection, by delegating to NetUtils.isConnected.
 */
package com.cydelor.shop.util;

import android.content.Context;

import com.cydelor.common.utils.NetUtils;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return NetUtils.isConnected(context);
    }
}
