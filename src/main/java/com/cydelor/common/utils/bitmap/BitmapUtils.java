/*
 * Decodes an image file at a bounded size in two passes. A bounds-only read gives the dimensions,
 * a power-of-two sample size cuts the decode cost, and a final exact scale brings the result
 * within the limits.
 */
package com.cydelor.common.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the image file scaled down to fit within maxWidth x maxHeight (aspect kept), or null
     * when the file cannot be decoded.
     */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample only while both halved sides still reach the limits, so the decoded
        // image never falls below them; 4000x3000 into 1000x1000 gives sample 2 (2000x1500),
        // because sample 4 would leave a height of 750.
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Continuing the example, min(1000/2000, 1000/1500) = 0.5 scales 2000x1500 to 1000x750; a
        // scale of 1 or more returns the decoded bitmap untouched.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        // createScaledBitmap can hand back the same object, so the source is recycled only when a
        // new bitmap was made.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
