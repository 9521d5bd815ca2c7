package com.melnetor.frame.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.melnetor.frame.Frame;

/**
 * Shows the photo in the current frame inside the largest square of the view, and draws the same
 * picture into a bitmap on save. The photo is first rotated (multiples of 90 degrees) and flipped.
 */
public class FrameView extends View {
    /** Width of the small copy that is blurred for a blur frame's background. */
    private static final int BLUR_WIDTH = 100;

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final FrameSurface mSurface = new FrameSurface();
    private Bitmap mImage;
    private Frame mFrame;
    private int mRotate;
    private boolean mXTurn;
    private boolean mYTurn;
    private Bitmap mBlurred;
    private String mBlurredKey;

    /** The photo the frame is laid around. */
    public class FrameSurface {
        public void setImage(Bitmap image) {
            mImage = image;
            mBlurred = null;
            invalidate();
        }

        /** The photo's width once rotated. */
        public int getImageWidth() {
            return mImage == null ? 0 : mRotate % 180 == 0 ? mImage.getWidth() : mImage.getHeight();
        }

        public int getImageHeight() {
            return mImage == null ? 0 : mRotate % 180 == 0 ? mImage.getHeight() : mImage.getWidth();
        }
    }

    public FrameView(Context context) {
        super(context);
    }

    public FrameSurface asFrameSurface() {
        return mSurface;
    }

    public void setFrame(Frame frame) {
        mFrame = frame;
        invalidate();
    }

    /** rotate: clockwise degrees, a multiple of 90; xTurn mirrors left-right, yTurn top-bottom. */
    public void setTransform(int rotate, boolean xTurn, boolean yTurn) {
        mRotate = ((rotate % 360) + 360) % 360;
        mXTurn = xTurn;
        mYTurn = yTurn;
        invalidate();
    }

    /** Draws the framed photo over the whole of dst. */
    public void save(Bitmap dst) {
        compose(new Canvas(dst), dst.getWidth(), dst.getHeight());
    }

    public void onPause() {
        mBlurred = null;
    }

    public void onResume() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight());
        if (side <= 0) return;
        canvas.save();
        canvas.translate((getWidth() - side) / 2f, (getHeight() - side) / 2f);
        compose(canvas, side, side);
        canvas.restore();
    }

    private void compose(Canvas canvas, int w, int h) {
        if (mImage == null || mFrame == null) return;
        int iw = mSurface.getImageWidth(), ih = mSurface.getImageHeight();
        if (mFrame.getBlurRadius() > 0) {
            canvas.drawBitmap(blurred(w, h), null, new Rect(0, 0, w, h), mPaint);
        } else {
            canvas.drawColor(mFrame.getColor());
        }
        float scale;
        if (Frame.SCALE_CROP.equals(mFrame.getScaleType())) {
            scale = Math.max((float) w / iw, (float) h / ih);
        } else {
            float pad = 2 * mFrame.getBorder() * Math.min(w, h);
            scale = Math.min((w - pad) / iw, (h - pad) / ih);
        }
        canvas.save();
        canvas.clipRect(0, 0, w, h);
        canvas.drawBitmap(mImage, placement(scale, w / 2f, h / 2f), mPaint);
        canvas.restore();
    }

    /** The matrix that turns and flips the photo, scales it and centres it on (cx, cy). */
    private Matrix placement(float scale, float cx, float cy) {
        Matrix m = new Matrix();
        m.postTranslate(-mImage.getWidth() / 2f, -mImage.getHeight() / 2f);
        m.postScale(mXTurn ? -1 : 1, mYTurn ? -1 : 1);
        m.postRotate(mRotate);
        m.postScale(scale, scale);
        m.postTranslate(cx, cy);
        return m;
    }

    /** A small blurred copy of the photo filling a w x h area, kept until something changes. */
    private Bitmap blurred(int w, int h) {
        int bw = BLUR_WIDTH, bh = Math.max(1, BLUR_WIDTH * h / w);
        int radius = mFrame.getBlurRadius();
        String key = bw + "x" + bh + "/" + radius + "/" + mRotate + mXTurn + mYTurn;
        if (mBlurred != null && key.equals(mBlurredKey)) return mBlurred;
        Bitmap small = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        float scale = Math.max((float) bw / mSurface.getImageWidth(), (float) bh / mSurface.getImageHeight());
        new Canvas(small).drawBitmap(mImage, placement(scale, bw / 2f, bh / 2f), mPaint);
        int[] px = new int[bw * bh];
        small.getPixels(px, 0, bw, 0, 0, bw, bh);
        for (int pass = 0; pass < 3; pass++) {   // three box blurs come close to a gaussian
            boxBlur(px, bw, bh, radius, 1, bw);
            boxBlur(px, bh, bw, radius, bw, 1);
        }
        small.setPixels(px, 0, bw, 0, 0, bw, bh);
        mBlurred = small;
        mBlurredKey = key;
        return small;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction (edges
     * repeated). len pixels per line, lines lines; step moves along a line, lineStep to the next.
     */
    private static void boxBlur(int[] px, int len, int lines, int radius, int step, int lineStep) {
        int[] line = new int[len];
        int n = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < len; i++) line[i] = px[base + i * step];
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = line[Math.min(Math.max(i, 0), len - 1)];
                a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                px[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
                int out = line[Math.max(i - radius, 0)], in = line[Math.min(i + radius + 1, len - 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
