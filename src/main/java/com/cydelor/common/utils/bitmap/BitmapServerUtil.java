package com.cydelor.common.utils.bitmap;

import android.content.Context;

/**
 * Gives the URL to load for an image at a wanted size and format. The app's replacement server
 * sends every image at its stored size, so the URL is returned as it is (null becomes ""): the
 * result is the same for the same input, which image caches keyed by it rely on.
 */
public class BitmapServerUtil {

    public enum Scale {
        C_100_100, C_640_640
    }

    public enum Type {
        WEBP
    }

    public static String getResizeBitmapUri(String url, int width) {
        return url == null ? "" : url;
    }

    public static String getResizeBitmapUri(String url, Scale scale, Type type) {
        return url == null ? "" : url;
    }

    /**
     * Sized to the screen width.
     */
    public static String getResizeBitmapUri(String url, Context context) {
        return getResizeBitmapUri(url, context.getResources().getDisplayMetrics().widthPixels);
    }
}
