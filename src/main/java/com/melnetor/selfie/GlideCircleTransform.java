/*
 * Circle-crops a Glide image to the requested size and, when the width is positive, strokes a ring
 * of the given colour just inside the crop's edge. One string built from the class name, colour
 * and width serves as the disk cache key and as the basis of equals and hashCode, so transforms
 * with equal settings share cached results.
 */
package com.melnetor.selfie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/** Crops a loaded image to a circle and draws a ring of the given colour and width around it. */
public class GlideCircleTransform extends BitmapTransformation {

    private final int mBorderColor;
    private final int mBorderPx;

    public GlideCircleTransform(Context context, int borderColor, int borderPx) {
        mBorderColor = borderColor;
        mBorderPx = borderPx;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        // A zero or negative width skips the ring and returns the plain crop.
        if (mBorderPx > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(mBorderColor);
            paint.setStrokeWidth(mBorderPx);
            float size = Math.min(circle.getWidth(), circle.getHeight());
            // The stroke is centred on the radius, so shrinking it by half the width keeps the
            // whole ring inside the bitmap: for a size of 100 and a width of 10 the radius is 45,
            // and the stroke spans 40 to 50 from the centre.
            new Canvas(circle).drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, (size - mBorderPx) / 2f, paint);
        }
        return circle;
    }

    private String id() {
        return getClass().getName() + "." + mBorderColor + "." + mBorderPx;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(id().getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform && ((GlideCircleTransform) o).id().equals(id());
    }

    @Override
    public int hashCode() {
        return id().hashCode();
    }
}
