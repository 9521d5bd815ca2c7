package com.cydelor.challenge.vote;

import com.melnetor.beautycontest.ui.widget.cardswipelayout.OnSwipeListener;

/**
 * Swipe events of the match deck: onSwiping directions 4 (left, dislike) / 8 (right, like) / 1
 * (none); onSwiped directions 1 (left) / 4 (right).
 */
public interface OnSlideListener<T> extends OnSwipeListener<T> {
}
