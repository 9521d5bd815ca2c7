package com.ixtanex.hz.selfportrait.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Bitmaps kept as PNG files named by an int key, in a folder of the app's cache named after the
 * user of the cache.
 */
public class BitmapDiskCache {

    private final File mDir;

    public BitmapDiskCache(Context context, String name) {
        mDir = new File(context.getCacheDir(), name);
    }

    /** The bitmap stored under key, or null. */
    public Bitmap get(int key) {
        File f = new File(mDir, key + ".png");
        return f.isFile() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    public void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
