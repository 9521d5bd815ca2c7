package com.cydelor.challenge.userprofile.fragment;

import android.view.View;

/**
 * The profile of the top card's user over the match deck: it slides up from the bottom, and
 * slides down when closed, telling the OnAnimListener so that the deck can come back.
 */
public class MatchPageProfileFragment extends MatcherProfileFragment {
    private static final long DURATION = 300;

    public interface OnAnimListener {
        void onAnimationOutStart();

        void onAnimationOutEnd();
    }

    private OnAnimListener mOnAnimListener;

    public MatchPageProfileFragment() {
    }

    public void setAnimStatus(OnAnimListener listener) {
        mOnAnimListener = listener;
    }

    @Override
    protected void onShown(View root) {
        root.setTranslationY(root.getResources().getDisplayMetrics().heightPixels);
        root.animate().translationY(0).setDuration(DURATION);
    }

    @Override
    protected void close(View root) {
        if (mOnAnimListener != null) {
            mOnAnimListener.onAnimationOutStart();
        }
        if (root == null) {
            finishClose();
            return;
        }
        root.animate().translationY(root.getHeight() > 0 ? root.getHeight() : root.getResources().getDisplayMetrics().heightPixels)
                .setDuration(DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        finishClose();
                    }
                });
    }

    private void finishClose() {
        removeSelf();
        if (mOnAnimListener != null) {
            mOnAnimListener.onAnimationOutEnd();
        }
    }
}
