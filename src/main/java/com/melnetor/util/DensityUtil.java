/*
 * Converts between dp and pixels.
 */
package com.melnetor.util;

import android.content.Context;

import com.cydelor.common.utils.UIUtils;

public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return UIUtils.dp2px(context, dp);
    }

    public static int px2dip(Context context, float px) {
        // Adds 0.5 to round: 100 px at density 3 gives 33.3 + 0.5, truncated to 33.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
