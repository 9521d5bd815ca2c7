/*
 * Pull-to-refresh is tracked from the touch stream. onTouchEvent anchors a start Y once the list
 * is at its top, measures how far the finger has dragged below it, and on a long enough release
 * calls the listener once. mRefreshing and mPulled are shared with dispatchDraw, which paints the
 * status line from them. While mRefreshing is true no new pull is measured or started, so the host
 * must call onRefreshComplete after loading.
 */
package com.cydelor.common.push.im.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.cydelor.common.push.R;

/**
 * A ListView that asks for older rows when it is pulled down at its top: a drag of at least
 * PULL_DP past the first row, released, starts a refresh. A line of text at the top says "pull",
 * "release" or "loading" meanwhile; onRefreshComplete() ends the refresh. No header row is added,
 * so list positions are the adapter's.
 */
public class PullRefreshListView extends ListView {
    private static final int PULL_DP = 60;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * PULL_DP in pixels; at density 3 a release needs 180 px of drag.
     */
    private final float mPullDistance;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    /**
     * A negative value means no anchor: the gesture has not yet reached the top of the list.
     */
    private float mStartY = -1;
    private float mPulled;

    public PullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mPullDistance = PULL_DP * density;
        mTextPaint.setColor(Color.GRAY);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        invalidate();
    }

    private boolean atTop() {
        // The first child's top at or below the top padding means fully scrolled up; an empty list
        // counts as at the top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartY = atTop() ? ev.getY() : -1;
                mPulled = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag that begins mid-list anchors as soon as the list reaches its top, so the
                // pull is measured from there.
                if (mStartY < 0 && atTop()) {
                    mStartY = ev.getY();
                }
                if (mStartY >= 0 && !mRefreshing) {
                    // Dragging back above the anchor clamps to 0 instead of going negative.
                    mPulled = Math.max(0, ev.getY() - mStartY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes. Either way, the anchor and pull are reset
                // so the next gesture starts fresh.
                if (!mRefreshing && mPulled >= mPullDistance && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mStartY = -1;
                mPulled = 0;
                invalidate();
                break;
        }
        // Every event still goes to ListView, so scrolling and item clicks keep working during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Loading wins over release, then pull; 0 means nothing is drawn. For example, at density
        // 2 a 130 px drag (at least 120) shows the release text.
        int text = mRefreshing ? R.string.pull_refresh_loading
                : mPulled >= mPullDistance ? R.string.pull_refresh_release
                : mPulled > 0 ? R.string.pull_refresh_pull : 0;
        if (text != 0) {
            // Drawn centred horizontally (the paint aligns CENTER), with its baseline one and a
            // half text heights below the top padding, over the rows.
            canvas.drawText(getResources().getString(text), getWidth() / 2f,
                    getPaddingTop() + mTextPaint.getTextSize() * 1.5f, mTextPaint);
        }
    }
}
