package com.cydelor.watermark;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

public class WatermarkUtil {
    /** The watermark's width as a share of the shown image's width, and its gap to the edges. */
    private static final float WIDTH_RATIO = 0.3f;
    private static final float MARGIN_RATIO = 0.03f;

    /**
     * Where the watermark goes: the bottom-right corner of the part of the image that shows.
     * imgRect is the image inside the preview view; layoutRect is the preview's area in its parent,
     * with the image's left and right. The answer, in the parent's coordinates, keeps the
     * picture's aspect ratio and is WIDTH_RATIO of the image's width.
     */
    public static Rect getFilterWatermarkPosition(Resources res, Watermark watermark, Rect imgRect, Rect layoutRect) {
        Rect shown = new Rect(imgRect);
        shown.offset(0, layoutRect.top);
        if (!shown.intersect(layoutRect)) {
            shown.set(layoutRect);
        }
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, watermark.mImageResId, size);
        int w = Math.round(shown.width() * WIDTH_RATIO);
        int h = size.outWidth > 0 ? Math.round(w * (float) size.outHeight / size.outWidth) : w;
        int margin = Math.round(shown.width() * MARGIN_RATIO);
        return new Rect(shown.right - margin - w, shown.bottom - margin - h,
                shown.right - margin, shown.bottom - margin);
    }
}
