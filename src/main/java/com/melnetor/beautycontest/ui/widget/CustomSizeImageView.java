package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once enabled, takes the aspect ratio of its image: as wide as it may be and
 * as high as that width gives, or, when that is higher than it may be, as high as it may be and
 * narrower. Until enabled, or without an image of known size, it measures as a plain ImageView.
 */
public class CustomSizeImageView extends ImageView {
    private boolean mEnabled = false;

    public CustomSizeImageView(Context context) {
        super(context);
    }

    public CustomSizeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        mEnabled = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        int dw = d == null ? 0 : d.getIntrinsicWidth();
        int dh = d == null ? 0 : d.getIntrinsicHeight();
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (!mEnabled || dw <= 0 || dh <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = maxWidth;
        int height = (int) ((long) width * dh / dw);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED
                && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = (int) ((long) height * dw / dh);
        }
        setMeasuredDimension(width, height);
    }
}
