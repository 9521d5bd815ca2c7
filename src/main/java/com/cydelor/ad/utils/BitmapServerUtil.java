package com.cydelor.ad.utils;

/**
 * The ad images' URL at a given width; the rewrite itself is the common library's.
 */
public class BitmapServerUtil
{
    public static String getResizeBitmapUri(String url, int width)
    {
        return com.cydelor.common.utils.bitmap.BitmapServerUtil.getResizeBitmapUri(url, width);
    }
}
