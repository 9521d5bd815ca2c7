package com.cydelor.editor.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The files behind the keys that the crop screen returns ("crop_bitmap_key").
 */
public class ImageUtil {
    public static final String CROP_DIR = "crop";

    /**
     * A new, not yet existing file for a cropped photo, in the app's cache, with the extension.
     */
    public static File newCropFile(Context context, String extension) {
        File dir = new File(context.getCacheDir(), CROP_DIR);
        dir.mkdirs();
        return new File(dir, "crop_" + System.currentTimeMillis() + "." + extension);
    }

    /**
     * The file behind a crop key (the key is the file's path), or null if there is no such file.
     */
    public static File getCacheFile(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = new File(key);
        return file.isFile() ? file : null;
    }
}
