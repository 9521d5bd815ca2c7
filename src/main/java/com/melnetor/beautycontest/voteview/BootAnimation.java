package com.melnetor.beautycontest.voteview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The first-run guide over the vote deck (the layout included as boot_animation_include): a hand
 * shows the swipes while a line explains them, text_bct_guide_desc0..3 one after the other, each
 * tap on the overlay going on to the next; after the last it closes and tells the listener.
 * The hand's bitmap is decoded once for the contest (initBitmap on the contest home) and dropped
 * with it (destroyBitmap).
 */
public class BootAnimation implements View.OnClickListener {

    public interface OnBootAnimationListener {
        void onBootAnimationEnd();
    }

    private static final int[] GUIDES = {
            R.string.text_bct_guide_desc0, R.string.text_bct_guide_desc1,
            R.string.text_bct_guide_desc2, R.string.text_bct_guide_desc3};
    /** Where the hand moves in each step: 1 right (like), -1 left (skip), 0 stays (taps). */
    private static final int[] MOVES = {1, -1, 0, 0};
    private static final long SWING_MS = 800;

    private static Bitmap sHand;

    private final View mRoot;
    private final ImageView mHand;
    private final TextView mText;
    private final OnBootAnimationListener mListener;
    private final float mSwing;
    private ObjectAnimator mAnimator;
    private int mStep = -1;

    public static synchronized void initBitmap(Context context) {
        if (sHand == null) {
            sHand = BitmapFactory.decodeResource(context.getResources(), R.drawable.bct_guide_hand);
        }
    }

    /** Drops the shared bitmap (not recycled: a guide still on screen may be drawing it). */
    public static synchronized void destroyBitmap() {
        sHand = null;
    }

    public BootAnimation(Context context, View root, OnBootAnimationListener listener) {
        initBitmap(context);
        mRoot = root;
        mListener = listener;
        mHand = (ImageView) root.findViewById(R.id.iv_bct_guide_hand);
        mText = (TextView) root.findViewById(R.id.tv_bct_guide_text);
        mHand.setImageBitmap(sHand);
        mSwing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        root.setOnClickListener(this);
        root.setVisibility(View.VISIBLE);
        next();
    }

    @Override
    public void onClick(View v) {
        next();
    }

    private void next() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mHand.setTranslationX(0);
        mStep++;
        if (mStep >= GUIDES.length) {
            mRoot.setVisibility(View.GONE);
            mRoot.setOnClickListener(null);
            if (mListener != null) {
                mListener.onBootAnimationEnd();
            }
            return;
        }
        mText.setText(GUIDES[mStep]);
        if (MOVES[mStep] != 0) {
            mAnimator = ObjectAnimator.ofFloat(mHand, "translationX", 0, MOVES[mStep] * mSwing);
            mAnimator.setDuration(SWING_MS);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.setRepeatMode(ValueAnimator.RESTART);
            mAnimator.start();
        }
    }
}
