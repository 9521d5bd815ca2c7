/*
 * Draws the searching screen: a white background, three pink filled rings that grow from the
 * centre and fade, a solid centre dot and a grey caption below them. startAnimation drives one
 * shared phase from 0 to 1 every 1.5 s and redraws on each frame. stopAnimation, or detaching from
 * the window, cancels it, and the last phase stays drawn.
 */
package com.cydelor.challenge.vote;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The "searching" screen over the match deck: rings spread out from the middle, with a text
 * under them, while the first page of users loads.
 */
public class RaderView extends View {
    private static final int RING_COUNT = 3;
    private static final long CYCLE_MS = 1500;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor = Color.parseColor("#dc507f");
    private String mText = "";
    private ValueAnimator mAnimator;
    /**
     * Cycle position in [0, 1]; each ring shifts it by i/3.
     */
    private float mPhase;

    public RaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    /**
     * Starts (or keeps) the spreading rings.
     */
    public void startAnimation() {
        // A second call while running keeps the current animator rather than adding another one
        // with its own update listener.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(CYCLE_MS);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stopAnimation() {
        if (mAnimator != null) {
            mAnimator.cancel();
            // Nulling it lets the next startAnimation build a fresh animator.
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest ring reaches 80% of the shorter half-side, with the caption placed below it.
        float maxRadius = Math.min(cx, cy) * 0.8f;
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < RING_COUNT; i++) {
            // Example: at phase 0.5 the rings sit at t = 0.5, 0.833 and 0.167 (the last wraps), so
            // their radii stay a third apart and one ring restarts near the centre.
            float t = (mPhase + (float) i / RING_COUNT) % 1f;
            mPaint.setColor(mColor);
            // Alpha falls from 120 at the centre to 0 at full size, so each ring fades out as it
            // grows; at t = 0.5 it is 60.
            mPaint.setAlpha((int) (120 * (1 - t)));
            canvas.drawCircle(cx, cy, maxRadius * t, mPaint);
        }
        mPaint.setAlpha(255);
        canvas.drawCircle(cx, cy, maxRadius / 6f, mPaint);
        canvas.drawText(mText, cx, cy + maxRadius + mTextPaint.getTextSize() * 1.5f, mTextPaint);
    }
}
