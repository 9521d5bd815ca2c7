/*
 * Builds its rows in code rather than from a layout file, stacks them vertically and keeps one
 * flag, mExpanded, as its only state besides the texts. Every setter and every tap ends in
 * update(), which recomputes each row's visibility, the description's line limit and the toggle's
 * label from that flag and the current texts. No separate refresh call is needed after changing a
 * text.
 */
package com.melnetor.beautycontest.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The campaign's rules panel on the contest home: its title and description, then the prizes
 * (TYPE.WINNING) and the rules (TYPE.TIPS), each under its heading. Collapsed it shows the title
 * and the first lines of the description; a tap anywhere on it opens or closes it. Sections
 * without text stay hidden.
 */
public class ExpandLayout extends LinearLayout implements View.OnClickListener {
    public enum TYPE {
        WINNING, TIPS
    }

    private static final int COLLAPSED_LINES = 2;

    private final TextView mTitle;
    private final TextView mDescription;
    private final TextView mWinningHead;
    private final TextView mWinning;
    private final TextView mTipsHead;
    private final TextView mTips;
    private final TextView mToggle;
    private boolean mExpanded = false;

    public ExpandLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The order of these calls is the top-to-bottom order of the rows, since each addText
        // appends its view to the end.
        mTitle = addText(17, Typeface.BOLD, Color.parseColor("#333333"));
        mDescription = addText(14, Typeface.NORMAL, Color.parseColor("#666666"));
        mWinningHead = addText(15, Typeface.BOLD, Color.parseColor("#333333"));
        mWinningHead.setText(R.string.text_bct_expand_winning);
        mWinning = addText(14, Typeface.NORMAL, Color.parseColor("#666666"));
        mTipsHead = addText(15, Typeface.BOLD, Color.parseColor("#333333"));
        mTipsHead.setText(R.string.text_bct_expand_tips);
        mTips = addText(14, Typeface.NORMAL, Color.parseColor("#666666"));
        mToggle = addText(14, Typeface.NORMAL, Color.parseColor("#ff3c5e"));
        mToggle.setGravity(android.view.Gravity.END);
        setOnClickListener(this);
        // Runs before any text is set, so the panel starts collapsed with every empty row hidden
        // and the toggle showing its collapsed label.
        update();
    }

    private TextView addText(int sp, int style, int color) {
        TextView view = new TextView(getContext());
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTypeface(Typeface.DEFAULT, style);
        view.setTextColor(color);
        // Converts 4dp to pixels for the current density, e.g. 8 at density 2.0; the cast drops
        // any fraction.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        view.setPadding(0, pad, 0, pad);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Any type other than WINNING, null included, writes the rules text.
     */
    public void setText(String text, TYPE type) {
        (type == TYPE.WINNING ? mWinning : mTips).setText(text);
        update();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
        update();
    }

    public void setDescription(String description) {
        mDescription.setText(description);
        update();
    }

    @Override
    public void onClick(View v) {
        mExpanded = !mExpanded;
        update();
    }

    private void update() {
        show(mTitle, true);
        show(mDescription, true);
        // Integer.MAX_VALUE lifts the line limit when expanded; collapsed, a long description is
        // cut at COLLAPSED_LINES and ends with an ellipsis.
        mDescription.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        mDescription.setEllipsize(mExpanded ? null : TextUtils.TruncateAt.END);
        // The heading's text comes from a resource and is never empty, so this extra check hides
        // it when its section body is empty.
        show(mWinningHead, mExpanded && !TextUtils.isEmpty(mWinning.getText()));
        show(mWinning, mExpanded);
        show(mTipsHead, mExpanded && !TextUtils.isEmpty(mTips.getText()));
        show(mTips, mExpanded);
        // Swapped on every update so the label follows mExpanded.
        mToggle.setText(mExpanded ? R.string.text_bct_expand_less : R.string.text_bct_expand_more);
    }

    /** A view without text stays hidden. */
    private static void show(TextView view, boolean show) {
        view.setVisibility(show && !TextUtils.isEmpty(view.getText()) ? VISIBLE : GONE);
    }
}
