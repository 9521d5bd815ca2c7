package com.cydelor.challenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/** The couple photo of a match: the two users' photos side by side, each cropped square. */
public class BitmapMixFactory {
    private static final int SIDE = 480;

    /** Matched user on the left, me on the right; a missing photo leaves its half white. */
    public static Bitmap getCouplePhoto(Context context, Bitmap matched, Bitmap mine) {
        Bitmap couple = Bitmap.createBitmap(SIDE * 2, SIDE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(couple);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        drawSquare(canvas, matched, 0, paint);
        drawSquare(canvas, mine, SIDE, paint);
        return couple;
    }

    private static void drawSquare(Canvas canvas, Bitmap photo, int left, Paint paint) {
        if (photo == null) {
            return;
        }
        int w = photo.getWidth();
        int h = photo.getHeight();
        int s = Math.min(w, h);
        Rect src = new Rect((w - s) / 2, (h - s) / 2, (w + s) / 2, (h + s) / 2);
        canvas.drawBitmap(photo, src, new Rect(left, 0, left + SIDE, SIDE), paint);
    }
}
