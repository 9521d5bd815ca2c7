/*
 * Loads the ad library's images over HTTP. decodeBitmapHttp opens a connection with 15-second
 * connect and read timeouts, decodes a 200 answer straight from the stream with BitmapFactory, and
 * turns every failure into null after a debug log. isNetworkAvailable leaves the connectivity
 * check to NetUtils.
 */
package com.cydelor.ad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.cydelor.common.utils.NetUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil
{
    private static final int TIMEOUT_MS = 15000;

    public static boolean isNetworkAvailable(Context context)
    {
        return NetUtils.isConnected(context);
    }

    /**
     * Blocking GET of an image, decoded with the given options (which also receive outMimeType).
     * Null on any failure or a non-200 answer.
     */
    public static Bitmap decodeBitmapHttp(String url, BitmapFactory.Options options)
    {
        if (TextUtils.isEmpty(url))
        {
            return null;
        }
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request and waits for the answer, so both timeouts apply
            // from here on.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                DebugUtil.logV("image %s answered %d", url, connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream())
            {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e)
        {
            DebugUtil.logV("image %s failed: %s", url, e);
            return null;
        } finally
        {
            // Runs on every path, after the stream's try-with-resources has closed the input.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }
}
