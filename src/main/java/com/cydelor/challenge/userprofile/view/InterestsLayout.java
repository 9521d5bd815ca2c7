/*
 * Lays out one TextView chip per string given to setTextList, each inflated from
 * item_interest_chip, in wrapping rows. onMeasure and onLayout walk the children with the same
 * rule, so the chips are placed where the measured height expects them. A chip starts a new row
 * when it would pass the content width, unless it is first in its row; chips and rows are 8 dp
 * apart.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelor.challenge.R;

import java.util.List;

/**
 * The profile's interests as chips that flow left to right and wrap onto new rows.
 */
public class InterestsLayout extends ViewGroup {
    /**
     * 8 dp in pixels: the gap both between chips in a row and between rows.
     */
    private final int mGap;

    public InterestsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setTextList(List<String> texts) {
        // Old chips are removed first; a null list leaves the layout empty.
        removeAllViews();
        if (texts == null) {
            return;
        }
        for (String text : texts) {
            TextView chip = (TextView) inflate(getContext(), R.layout.item_interest_chip, null);
            chip.setText(text);
            addView(chip);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most the content width wide and any height it needs.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            // x > 0 puts a chip wider than the row on a row of its own rather than wrapping again.
            // E.g. maxWidth 300, gap 8, chips 120, 150, 50: the second ends at 128 + 150 = 278 and
            // fits; the third would end at 286 + 50 = 336 and wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            // x carries a trailing gap, so the fit test counts the gap before the next chip but
            // not after the last one.
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // The top of the last row plus its height and the padding; with no children this is the
        // padding alone.
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        // Width always takes the given size; resolveSize keeps the height within the parent's
        // limit.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Same walk as onMeasure with the final width, so rows break at the same chips when the
        // two widths agree.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + mGap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
