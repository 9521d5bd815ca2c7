/*
 * Lays out the match deck through the contest library's stack layout, then gives the click
 * listener only to the last child; a listener set after a layout reaches the cards at the next
 * layout pass.
 */
package com.cydelor.challenge.vote;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnetor.beautycontest.ui.widget.cardswipelayout.CardLayoutManager;

/**
 * The match deck's stack layout; a tap on the top card goes to the click listener.
 */
public class CardSlideLayoutManager extends CardLayoutManager {
    private View.OnClickListener mOnClickListener;

    public CardSlideLayoutManager(RecyclerView recyclerView, ItemTouchHelper itemTouchHelper) {
        super(recyclerView, itemTouchHelper);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // The last child is drawn on top; the others get null, so a recycled card keeps no old
            // listener.
            getChildAt(i).setOnClickListener(i == count - 1 ? mOnClickListener : null);
        }
    }
}
