package com.melnetor.util;

import com.cydelor.common.utils.LogUtils;

/** Times a named piece of work in the log. */
public class LogUtil {

    public static void startLogTime(String tag) {
        LogUtils.startLogTime(tag);
    }

    public static void stopLogTime(String tag) {
        LogUtils.stopLogTime(tag);
    }
}
