/*
 * Converts a dp amount to pixels for the given context by handing the whole calculation on.
 */
package com.ixtanex.hz.selfportrait.util;

import android.content.Context;

/**
 * The editor's name for com.melnetor.util.DensityUtil.
 */
public class DensityUtil {

    public static int dip2px(Context context, int dp) {
        return com.melnetor.util.DensityUtil.dip2px(context, dp);
    }
}
