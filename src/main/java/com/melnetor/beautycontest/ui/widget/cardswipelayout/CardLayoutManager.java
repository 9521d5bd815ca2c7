package com.melnetor.beautycontest.ui.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the adapter's first items out as a stack of cards, item 0 on top, each lower card a little
 * smaller and lower. One more card than shown lies hidden under the last so that it can rise when
 * the top one leaves. The deck does not scroll: the ItemTouchHelper attached to the same
 * RecyclerView picks the top card up once a drag passes the touch slop (a tap stays a click).
 */
public class CardLayoutManager extends RecyclerView.LayoutManager {
    /** Cards visible at once. */
    public static final int SHOW_COUNT = 3;
    /** Scale step between two cards. */
    public static final float SCALE_STEP = 0.1f;
    /** A lower card is pushed down by its height divided by this, per level. */
    public static final int TRANSLATE_DIVISOR = 14;

    public CardLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = Math.min(getItemCount(), SHOW_COUNT + 1);
        // Bottom card first, so that item 0 is the last child and is drawn (and hit) on top.
        for (int position = count - 1; position >= 0; position--) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int height = getDecoratedMeasuredHeight(view);
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            layoutDecoratedWithMargins(view, left, top, left + width, top + height);
            view.setTranslationX(0);
            view.setRotation(0);
            applyLevel(view, Math.min(position, SHOW_COUNT - 1), height);
        }
    }

    /**
     * Places a card at a stack level (0 = top, may be fractional while the top card moves).
     */
    static void applyLevel(View view, float level, int height) {
        view.setScaleX(1 - level * SCALE_STEP);
        view.setScaleY(1 - level * SCALE_STEP);
        view.setTranslationY(level * height / TRANSLATE_DIVISOR);
    }
}
