package com.cydelor.shop.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The shop previews' bitmap cache: the app's folder cache (com.cydelor.ad.utils.DiskLruCache) in a
 * folder of the app's cache.
 */
public class DiskLruCache {
    private final com.cydelor.ad.utils.DiskLruCache mCache;

    private DiskLruCache(com.cydelor.ad.utils.DiskLruCache cache) {
        mCache = cache;
    }

    /** Null when the folder cannot be made or written. */
    public static DiskLruCache openCache(Context context, File dir, long maxBytes) {
        com.cydelor.ad.utils.DiskLruCache cache = com.cydelor.ad.utils.DiskLruCache.openCache(context, dir, maxBytes);
        return cache == null ? null : new DiskLruCache(cache);
    }

    public static File getDiskCacheDir(Context context, String uniqueName) {
        return new File(context.getCacheDir(), uniqueName);
    }

    public Bitmap get(String key) {
        return mCache.get(key);
    }

    public void put(String key, Bitmap bitmap) {
        mCache.put(key, bitmap);
    }
}
