/*
 * Shows a short toast whose text is looked up from a string resource id.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.ToastUtils;

public class ToastUtil {

    public static void showShortToast(Context context, int resId) {
        ToastUtils.showShortToast(context, context.getString(resId));
    }
}
