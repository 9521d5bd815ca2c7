package com.cydelor.challenge.vote;

import android.content.Context;
import android.util.AttributeSet;

import com.cydelor.common.push.im.ui.RoundCornerImageView;

/**
 * The card photo (layout_match_item iv_avatar): a Glide image view with rounded corners.
 */
public class VoteRoundImageView extends RoundCornerImageView {

    public VoteRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
