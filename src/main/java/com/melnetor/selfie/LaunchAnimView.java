package com.melnetor.selfie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Launch overlay animation: three dots that light up one after another while the launch page
 * waits for its ad. Runs from startAnim() until the view leaves the window.
 */
public class LaunchAnimView extends View {
    private static final int DOTS = 3;
    private static final long CYCLE_MS = 1200;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private float mPhase;

    public LaunchAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnim() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, DOTS);
        mAnimator.setDuration(CYCLE_MS);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = getWidth() / (float) DOTS;
        float radius = Math.min(step, getHeight()) / 4f;
        for (int i = 0; i < DOTS; i++) {
            // The dot the phase is passing is fully lit; the others fade with their distance to it.
            float distance = Math.abs(mPhase - i - 0.5f);
            distance = Math.min(distance, DOTS - distance);
            mPaint.setAlpha((int) (255 * Math.max(0.3f, 1f - distance)));
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, mPaint);
        }
    }
}
