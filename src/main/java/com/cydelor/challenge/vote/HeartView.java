package com.cydelor.challenge.vote;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The like / dislike buttons of the match deck (hv_like, hv_unlike): the contest's vote button.
 */
public class HeartView extends com.melnetor.beautycontest.voteview.HeartView {

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
