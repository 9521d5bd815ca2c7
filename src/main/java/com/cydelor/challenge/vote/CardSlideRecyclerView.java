package com.cydelor.challenge.vote;

import android.content.Context;
import android.util.AttributeSet;

import com.melnetor.beautycontest.ui.widget.cardswipelayout.CardRecyclerView;

/**
 * The match deck's RecyclerView (activity_match "recyclerview"): the contest's card deck.
 */
public class CardSlideRecyclerView extends CardRecyclerView {

    public CardSlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
