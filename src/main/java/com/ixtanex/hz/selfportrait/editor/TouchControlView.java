package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the filter preview that turns a horizontal swipe into a filter change:
 * a swipe to the left asks for the next filter (+1), a swipe to the right for the previous (-1).
 */
public class TouchControlView extends View {

    /** Horizontal travel, in dp, a swipe needs to change the filter. */
    private static final int SWIPE_MIN_DP = 30;

    public interface TouchControlListener {
        /** The gesture became a horizontal swipe. */
        void onTouchCapture();

        void onTouchDown();

        void onChangeFilter(int switchSteps);
    }

    private TouchControlListener mListener;
    private final float mSwipeMin;
    private float mDownX;
    private float mDownY;
    private boolean mCaptured;

    public TouchControlView(Context context) {
        super(context);
        mSwipeMin = SWIPE_MIN_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setTouchControlListener(TouchControlListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - mDownX;
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mCaptured = false;
                if (mListener != null) mListener.onTouchDown();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mCaptured && Math.abs(dx) >= mSwipeMin && Math.abs(dx) > Math.abs(dy)) {
                    mCaptured = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    if (mListener != null) mListener.onTouchCapture();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (Math.abs(dx) >= mSwipeMin && Math.abs(dx) > Math.abs(dy) && mListener != null) {
                    mListener.onChangeFilter(dx < 0 ? 1 : -1);
                }
                mCaptured = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mCaptured = false;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
