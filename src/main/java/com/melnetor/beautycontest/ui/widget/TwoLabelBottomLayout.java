package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar of labels given as its children in the layout (on the contest home: 0 vote, 1 join). A tap
 * on a label tells the listener this bar's id and the label's position; setBtnEnable(false) makes
 * the labels ignore taps.
 */
public class TwoLabelBottomLayout extends LinearLayout {

    public interface checkListener {
        void onLabelLayoutChecked(int id, int pos);
    }

    private checkListener mListener;

    public TwoLabelBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int pos = i;
            getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onLabelLayoutChecked(getId(), pos);
                    }
                }
            });
        }
    }

    public void setCheckListener(checkListener listener) {
        mListener = listener;
    }

    public void setBtnEnable(boolean enable) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enable);
            getChildAt(i).setClickable(enable);
        }
    }
}
