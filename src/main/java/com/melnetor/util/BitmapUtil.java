package com.melnetor.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /**
     * A blurred copy of src (src is left as it is): a box blur of the given radius run
     * horizontally and then vertically over every channel, alpha included.
     */
    public static Bitmap fastNoMaskblur(Context context, Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs `lines` lines of `len` pixels each; inside a line pixels are `step` apart, lines start
     * `lineStep` apart. The window is clamped at the edges.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0;
                int from = Math.max(0, i - r), to = Math.min(len - 1, i + r);
                for (int k = from; k <= to; k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = to - from + 1;
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    /** The size of a drawable's bitmap, read without decoding its pixels. */
    public static Rect getBitmapBounds(Resources res, int resId) {
        BitmapFactory.Options o = boundsOptions();
        BitmapFactory.decodeResource(res, resId, o);
        return new Rect(0, 0, Math.max(0, o.outWidth), Math.max(0, o.outHeight));
    }

    /** The size of an image file; empty when it cannot be read. */
    public static Rect getBitmapBounds(String path) {
        BitmapFactory.Options o = boundsOptions();
        BitmapFactory.decodeFile(path, o);
        return new Rect(0, 0, Math.max(0, o.outWidth), Math.max(0, o.outHeight));
    }

    /** The largest srcW x srcH rectangle (same aspect) that fits in dstW x dstH, centred. */
    public static RectF caculateFitinSize(int dstW, int dstH, int srcW, int srcH) {
        float scale = Math.min((float) dstW / srcW, (float) dstH / srcH);
        float w = srcW * scale, h = srcH * scale;
        float left = (dstW - w) / 2, top = (dstH - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    public static Bitmap decodeResourceUse565(Resources res, int resId) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(res, resId, o);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        return o;
    }

    /** A picked photo decoded at most maxSide on its longer side (in powers of two); null when unreadable. */
    public static Bitmap decodeUri(Context context, Uri uri, int maxSide) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, opts);
            }
            opts.inSampleSize = 1;
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > maxSide) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (IOException | SecurityException e) {
            Log.w("BitmapUtil", "cannot read " + uri, e);
            return null;
        }
    }
}
