package com.cydelor.common.utils.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Rounds the corners of a loaded image. Subclasses may reshape the image first by overriding
 * {@link #transform(Bitmap, int, int)}; the corners are rounded on its result.
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final int radiusDp;
    private final int radiusPx;

    public GlideRoundTransform(int radiusDp) {
        this.radiusDp = radiusDp;
        this.radiusPx = Math.round(radiusDp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Runs before the rounding; the image is kept as it is unless a subclass says otherwise.
     */
    protected Bitmap transform(Bitmap input, int reqWidth, int reqHeight) {
        return input;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap shaped = transform(toTransform, outWidth, outHeight);
        return TransformationUtils.roundedCorners(pool, shaped, radiusPx);
    }

    private String id() {
        return getClass().getName() + "." + radiusDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(id().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((GlideRoundTransform) o).radiusDp == radiusDp;
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
