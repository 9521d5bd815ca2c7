package com.cydelor.challenge.utils;

import android.view.View;

/**
 * Short view animations of the match screen. Each starts from where the view is, so a new one
 * cleanly replaces one still running (a replaced animation's end step does not run).
 */
public class AnimUtil {
    private static final long DURATION = 300;

    /**
     * The deck comes back when the profile page closes.
     */
    public static void onVoteViewAnimIn(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION);
    }

    /**
     * The deck shrinks and fades while the profile page covers it; it ends invisible.
     */
    public static void onVoteViewAnimOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate().alpha(0f).scaleX(0.9f).scaleY(0.9f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A fresh deck grows in from a smaller size.
     */
    public static void onVoteViewRefreshAnimIn(View view) {
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.setScaleX(0.8f);
        view.setScaleY(0.8f);
        view.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION);
    }

    /**
     * The top card's name block fades in (null: nothing bound yet).
     */
    public static void onInfoAnimIn(View view) {
        if (view == null) {
            return;
        }
        view.animate().alpha(1f).setDuration(DURATION);
    }

    public static void onInfoAnimOut(View view) {
        if (view == null) {
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION);
    }

    /**
     * The searching screen fades out and ends GONE, opaque again for its next showing.
     */
    public static void onRaderViewAnimOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate().alpha(0f).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }
}
