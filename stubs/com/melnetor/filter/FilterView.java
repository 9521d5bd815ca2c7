/*
 * Stand-in for the GL renderer behind FilterView: a plain View that draws the photo, fitted and
 * centred, through the current filter's colour matrix (Filter.getColorMatrix) at the current
 * strength. The renderer's own effects (bling sparkles, watermark layer, GL life cycle) are not
 * drawn: the calls for them are accepted and do nothing.
 */
package com.melnetor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class FilterView extends View {

    public interface OnImageLayoutDoneListener {
        void onImageLayoutDone(RectF rect);
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF mImageRect = new RectF();
    private Bitmap mImage;
    private Filter mFilter;
    private float mStrength = 1f;
    private OnImageLayoutDoneListener mLayoutDoneListener;

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap image) {
        mImage = image;
        layoutImage();
        invalidate();
    }

    public void setFilter(Filter filter) {
        mFilter = filter;
        updatePaint();
    }

    /** The second argument picks the renderer's bling variant; the stand-in has none. */
    public void setFilter(Filter filter, int blingType) {
        setFilter(filter);
    }

    public void setStrength(float strength) {
        mStrength = strength;
        updatePaint();
    }

    public void resetLastBlingType() {
    }

    public boolean isBlingFilter(String root) {
        return root != null && root.startsWith("filters/bling/");
    }

    /** Writes src, scaled to dst, through the current filter and strength into dst. */
    public void save(Bitmap src, Bitmap dst) {
        if (mFilter != null) {
            mFilter.apply(src, dst, mStrength);
        } else {
            new Canvas(dst).drawBitmap(src, null, new RectF(0, 0, dst.getWidth(), dst.getHeight()), mPaint);
        }
    }

    public void changeWatermark(int index) {
    }

    public void setOnImageLayoutDoneListener(OnImageLayoutDoneListener listener) {
        mLayoutDoneListener = listener;
        layoutImage();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mImage != null) {
            canvas.drawBitmap(mImage, null, mImageRect, mPaint);
        }
    }

    private void updatePaint() {
        mPaint.setColorFilter(mFilter == null ? null
                : new ColorMatrixColorFilter(mFilter.getColorMatrix(mStrength)));
        invalidate();
    }

    /** Fits the image into the view, centred, and tells the listener where it lies. */
    private void layoutImage() {
        if (mImage == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min((float) getWidth() / mImage.getWidth(), (float) getHeight() / mImage.getHeight());
        float w = mImage.getWidth() * scale, h = mImage.getHeight() * scale;
        mImageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        if (mLayoutDoneListener != null) {
            mLayoutDoneListener.onImageLayoutDone(new RectF(mImageRect));
        }
    }
}
