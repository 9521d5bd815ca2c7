package com.melnetor.beautycontest.ui.widget.cardswipelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import java.util.List;

/**
 * Moves the top card of a deck laid out by {@link CardLayoutManager}: a drag tilts it and lifts
 * the cards under it, a swipe past half the width takes its item out of the adapter's list.
 * {@link #handleCardSwipe} does the same without a finger (heart buttons, undo).
 */
public class CardItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    /** onSwiping directions (the same values as ItemTouchHelper.LEFT / RIGHT). */
    public static final int SWIPING_NONE = 1;
    public static final int SWIPING_LEFT = ItemTouchHelper.LEFT;
    public static final int SWIPING_RIGHT = ItemTouchHelper.RIGHT;
    /** onSwiped directions. */
    public static final int SWIPED_LEFT = 1;
    public static final int SWIPED_RIGHT = 4;
    /** handleCardSwipe: bring the top card in from the left / right edge. */
    public static final int SLIDE_IN_LEFT = 16;
    public static final int SLIDE_IN_RIGHT = 32;
    /** Tilt of the top card at full ratio. */
    public static final float ROTATE_DEGREE = 15f;

    private final RecyclerView mRecyclerView;
    private final RecyclerView.Adapter mAdapter;
    private final List<T> mDataList;
    private OnSwipeListener<T> mListener;
    private ValueAnimator mAnimator;

    /**
     * @param dataList the adapter's own list (not a copy): swiped items are removed from it.
     */
    public CardItemTouchHelperCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List<T> dataList) {
        mRecyclerView = recyclerView;
        mAdapter = adapter;
        mDataList = dataList;
    }

    public void setOnSwipedListener(OnSwipeListener<T> listener) {
        mListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            position = viewHolder.getLayoutPosition();
        }
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        T item = mDataList.remove(position);
        mAdapter.notifyDataSetChanged();
        if (mListener != null) {
            mListener.onSwiped(viewHolder, item, direction == ItemTouchHelper.LEFT ? SWIPED_LEFT : SWIPED_RIGHT);
            if (mAdapter.getItemCount() == 0) {
                mListener.onSwipedClear();
            }
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            onCardMoved(viewHolder, dX);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setRotation(0f);
    }

    /**
     * Moves the top card without a finger, over durationMs: SWIPING_LEFT (4) / SWIPING_RIGHT (8)
     * throw it out to that side, which then counts as a swipe (item removed, onSwiped);
     * SLIDE_IN_LEFT (16) / SLIDE_IN_RIGHT (32) bring it in from that side (after the caller put
     * its item back on top). Ignored while a previous one runs or when the deck is empty.
     */
    public void handleCardSwipe(final int flag, long durationMs) {
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        int childCount = mRecyclerView.getChildCount();
        if (childCount == 0) {
            return;
        }
        final View view = mRecyclerView.getChildAt(childCount - 1);
        final RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
        float distance = Math.max(mRecyclerView.getWidth(), view.getWidth()) * 1.2f;
        final boolean out = flag == SWIPING_LEFT || flag == SWIPING_RIGHT;
        float from;
        float to;
        if (flag == SWIPING_LEFT) {
            from = 0;
            to = -distance;
        } else if (flag == SWIPING_RIGHT) {
            from = 0;
            to = distance;
        } else if (flag == SLIDE_IN_LEFT) {
            from = -distance;
            to = 0;
        } else if (flag == SLIDE_IN_RIGHT) {
            from = distance;
            to = 0;
        } else {
            return;
        }
        view.setTranslationX(from);
        onCardMoved(holder, from);
        mAnimator = ValueAnimator.ofFloat(from, to);
        mAnimator.setDuration(durationMs);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float dX = (float) animation.getAnimatedValue();
                view.setTranslationX(dX);
                onCardMoved(holder, dX);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setTranslationX(0);
                view.setRotation(0);
                if (out) {
                    onSwiped(holder, flag == SWIPING_LEFT ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
                } else {
                    onCardMoved(holder, 0);
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Tilts the moved card, lifts the cards under it towards the next level as it goes and tells
     * the listener. ratio = dX / (half the deck's width), kept within -1..1.
     */
    private void onCardMoved(RecyclerView.ViewHolder viewHolder, float dX) {
        float threshold = mRecyclerView.getWidth() * getSwipeThreshold(viewHolder);
        float ratio = threshold > 0 ? dX / threshold : 0;
        ratio = Math.max(-1f, Math.min(1f, ratio));
        viewHolder.itemView.setRotation(ratio * ROTATE_DEGREE);
        int childCount = mRecyclerView.getChildCount();
        if (childCount > 0 && mRecyclerView.getChildAt(childCount - 1) == viewHolder.itemView) {
            for (int i = 0; i < childCount - 1; i++) {
                View child = mRecyclerView.getChildAt(i);
                int position = childCount - 1 - i;
                int level = Math.min(position, CardLayoutManager.SHOW_COUNT - 1);
                int nextLevel = Math.min(position - 1, CardLayoutManager.SHOW_COUNT - 1);
                CardLayoutManager.applyLevel(child, level - (level - nextLevel) * Math.abs(ratio), child.getHeight());
            }
        }
        if (mListener != null) {
            int direction = ratio < 0 ? SWIPING_LEFT : ratio > 0 ? SWIPING_RIGHT : SWIPING_NONE;
            mListener.onSwiping(viewHolder, ratio, direction);
        }
    }
}
