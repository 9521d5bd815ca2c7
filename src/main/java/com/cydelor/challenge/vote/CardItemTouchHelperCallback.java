package com.cydelor.challenge.vote;

import android.support.v7.widget.RecyclerView;

import com.cydelor.challenge.server.model.MatchUser;

import java.util.List;

/**
 * Moves the match deck's top card (the contest deck's callback over MatchUser items).
 */
public class CardItemTouchHelperCallback extends
        com.melnetor.beautycontest.ui.widget.cardswipelayout.CardItemTouchHelperCallback<MatchUser> {

    public CardItemTouchHelperCallback(RecyclerView recyclerView, RecyclerView.Adapter adapter, List<MatchUser> dataList) {
        super(recyclerView, adapter, dataList);
    }
}
