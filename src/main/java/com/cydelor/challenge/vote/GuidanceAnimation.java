/*
 * Runs the first-visit swipe hint. Building the object starts the hint card swinging sideways
 * without end. The Go button stops it, hides the whole hint layout, logs an event and then tells
 * the optional listener. Nothing but that click stops the animator.
 */
package com.cydelor.challenge.vote;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.cydelor.challenge.R;
import com.cydelor.challenge.utils.SelfieRouterInterface;
import com.cydelor.common.utils.UIUtils;

/**
 * First-visit hint over the match deck (ll_guidance): a card swings left and right to show the
 * swipe; "Go" closes the hint.
 */
public class GuidanceAnimation {

    public interface OnGuidanceListener {
        void onGuidanceClosed();
    }

    private final ObjectAnimator mAnimator;

    public GuidanceAnimation(Context context, final RelativeLayout guidanceLayout, final OnGuidanceListener listener) {
        View card = guidanceLayout.findViewById(R.id.iv_guidance_card);
        float swing = UIUtils.dp2px(context, 60);
        // The card swings between -60 dp and +60 dp, converted to px, around its laid-out
        // position.
        mAnimator = ObjectAnimator.ofFloat(card, "translationX", -swing, swing);
        mAnimator.setDuration(900);
        // With REVERSE and INFINITE repeats, each 900 ms leg runs back the other way, so the card
        // moves left, right, left without a jump.
        mAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.start();
        guidanceLayout.findViewById(R.id.tv_guidance_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel before hiding, so the endless animator does not keep running on a view
                // that is gone.
                mAnimator.cancel();
                guidanceLayout.setVisibility(View.GONE);
                SelfieRouterInterface.onEvent("social_homepage_guidance_go_click");
                if (listener != null) {
                    listener.onGuidanceClosed();
                }
            }
        });
    }
}
