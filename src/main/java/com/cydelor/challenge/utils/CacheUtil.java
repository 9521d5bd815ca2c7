package com.cydelor.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;

import com.cydelor.challenge.R;
import com.cydelor.common.utils.NetUtils;
import com.cydelor.common.utils.ToastUtils;
import com.melnetor.util.EncryptUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers of the challenge screens: request signs, the day, the network and chat times. */
public class CacheUtil {

    /** Lowercase hex MD5, the form of the server's request signs. */
    public static String getMD5(String text) {
        return EncryptUtil.MD5(text);
    }

    /** Today as yyyyMMdd: the day the daily quotas belong to. */
    public static String getCalendarStringyyyyMMdd() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static boolean isNetworkDisconnect(Context context) {
        return !NetUtils.isConnected(context);
    }

    public static void showNetworkError(Context context) {
        ToastUtils.showShortToast(context, context.getString(R.string.text_network_error));
    }

    public static void showTokenInvalid(Activity activity) {
        ToastUtils.showShortToast(activity, activity.getString(R.string.text_token_invalid));
    }

    /** The label of a chat time (seconds): the time of day today, else the date and time. */
    public static String getTimeDes(Context context, long seconds) {
        long ms = seconds * 1000;
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (!DateUtils.isToday(ms)) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        }
        return DateUtils.formatDateTime(context, ms, flags);
    }
}
