/*
 * Small helpers for resources, density conversion, layout inflation and threading. Tasks for the
 * main thread go through one Handler bound to the main Looper. Background tasks share one cached
 * thread pool, which creates threads as needed and reuses idle ones.
 */
package com.cydelor.common.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UIUtils {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService sWorker = Executors.newCachedThreadPool();

    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, which is cast to 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Inflates a layout with no parent.
     */
    public static View inflate(Context context, int layoutId) {
        // With a null parent, the layout_* attributes of the layout's root are not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public static void postToMain(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static void postToMain(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    public static void removeFromMain(Runnable runnable) {
        // Removes only pending posts of this same Runnable instance, so callers must keep the
        // object they posted.
        sMainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs the task on a background thread.
     */
    public static void postToSub(Runnable runnable) {
        sWorker.execute(runnable);
    }
}
