/*
 * Checks that the disk bitmap cache evicts the least recently used file once the size limit is
 * passed, and that entries survive opening the folder again.
 */
package com.cydelor.ad.utils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskLruCacheTest
{
    @Test
    public void keepsRecentlyUsedBitmapsWithinTheSizeLimit()
    {
        Context context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getCacheDir(), "ad-test");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        String a = "http://127.0.0.1:1/ad/a.png";
        String b = "http://127.0.0.1:1/ad/b.png?w=720";
        String c = "http://127.0.0.1:1/ad/c.png";

        DiskLruCache.openCache(context, dir, Long.MAX_VALUE).put(a, bitmap);
        // The one file written with an unlimited size gives the size of one stored bitmap.
        long oneFile = dir.listFiles()[0].length();
        // A limit of two such files: a and b fit, and a third forces an eviction.
        DiskLruCache cache = DiskLruCache.openCache(context, dir, 2 * oneFile);
        cache.put(b, bitmap);
        assertNotNull(cache.get(a)); // a is now used more recently than b
        // Three files pass the limit; b, the one used longest ago, is the one expected to go.
        cache.put(c, bitmap);

        assertNull(cache.get(b));
        assertNotNull(cache.get(a));
        // A fresh open of the same folder still finds c on disk.
        assertNotNull(DiskLruCache.openCache(context, dir, 2 * oneFile).get(c));
    }
}
