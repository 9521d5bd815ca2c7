package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress of the preview bottom bar: fills the view from the left by the percentage,
 * with corners rounded by setRoundCorners (pixels).
 */
public class PreviewBottomProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress = 0;
    private int corner = 0;

    public PreviewBottomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#FF7AA8"));
    }

    public void reset() {
        updateProgress(0);
    }

    /** Values outside 0..100 are clamped. */
    public void updateProgress(int percent) {
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public void setRoundCorners(int px) {
        corner = px;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getWidth() * progress / 100f, getHeight());
        canvas.drawRoundRect(rect, corner, corner, paint);
    }
}
