package com.melnetor.beautycontest.ui.widget.cardswipelayout;

import android.support.v7.widget.RecyclerView;

/**
 * Swipe events of a card deck driven by {@link CardItemTouchHelperCallback}.
 */
public interface OnSwipeListener<T> {

    /**
     * While the top card moves. ratio runs from -1 (far left) to 1 (far right); direction is
     * {@link CardItemTouchHelperCallback#SWIPING_LEFT}, {@link CardItemTouchHelperCallback#SWIPING_RIGHT}
     * or {@link CardItemTouchHelperCallback#SWIPING_NONE} when the card is back in the middle.
     */
    void onSwiping(RecyclerView.ViewHolder viewHolder, float ratio, int direction);

    /**
     * The card has left the deck and its item was taken out of the list. direction is
     * {@link CardItemTouchHelperCallback#SWIPED_LEFT} or {@link CardItemTouchHelperCallback#SWIPED_RIGHT}.
     */
    void onSwiped(RecyclerView.ViewHolder viewHolder, T t, int direction);

    /**
     * The last card has been swiped away.
     */
    void onSwipedClear();
}
