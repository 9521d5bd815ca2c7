/*
 * Clips the image to a circle path rebuilt on each size change and applied around the normal
 * drawing.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView clipped to the largest circle that fits it (chat avatars).
 */
public class RoundImageView extends ImageView {
    private final Path mPath = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        // The radius is half the shorter side; a 100×80 view gets a circle of radius 40 centred at
        // (50, 40).
        mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the clip limited to the image drawing.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
