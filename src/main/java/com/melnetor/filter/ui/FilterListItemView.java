/*
 * Builds its child views entirely in code. It is a horizontal row holding a vertical tile and a
 * divider line after the tile. The tile has a square box that stacks the thumbnail, a pink outline
 * frame, a star at the top-start corner and a red dot at the top-end corner, with the name text
 * below the box. All of the item's state lives only in the visibility of these children. The show,
 * hide and set methods toggle that visibility, and clearNew reads it back, so nothing is saved
 * beyond the view itself.
 */
package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.filter.Filter;

/**
 * One tile of the filter list: the filter's thumbnail with its name below, a frame while it is
 * the chosen filter, a star for a favourite, a dot while it is new, and an optional divider at
 * its end (after the last favourite).
 */
public class FilterListItemView extends LinearLayout {
    private final ImageView mThumb;
    private final View mPressed;
    private final TextView mFavorite;
    private final View mNew;
    private final TextView mName;
    private final View mDevider;

    public FilterListItemView(Context context) {
        this(context, null);
    }

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The side length in pixels. It sets the thumbnail and frame size, the name width and the
        // divider height, so these line up. At density 2 this is 120 px.
        int size = dp(60);

        LinearLayout tile = new LinearLayout(context);
        tile.setOrientation(VERTICAL);
        FrameLayout thumbBox = new FrameLayout(context);
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbBox.addView(mThumb, new FrameLayout.LayoutParams(size, size));
        mPressed = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(dp(2), Color.parseColor("#ff6f8f"));
        mPressed.setBackground(frame);
        mPressed.setVisibility(GONE);
        // The frame is added after the thumbnail and has the same size, so it draws on top of the
        // picture without covering the star or the dot that are added later.
        thumbBox.addView(mPressed, new FrameLayout.LayoutParams(size, size));
        mFavorite = new TextView(context);
        mFavorite.setText("\u2605");
        mFavorite.setTextColor(Color.parseColor("#ffd54f"));
        mFavorite.setVisibility(GONE);
        thumbBox.addView(mFavorite, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.TOP));
        mNew = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mNew.setBackground(dot);
        mNew.setVisibility(GONE);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8), Gravity.END | Gravity.TOP);
        // Puts the 8 dp dot 3 dp in from the top and end edges of the thumbnail box.
        dotParams.setMargins(0, dp(3), dp(3), 0);
        thumbBox.addView(mNew, dotParams);
        tile.addView(thumbBox);
        mName = new TextView(context);
        mName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mName.setGravity(Gravity.CENTER);
        mName.setSingleLine();
        tile.addView(mName, new LayoutParams(size, LayoutParams.WRAP_CONTENT));
        addView(tile);

        mDevider = new View(context);
        mDevider.setBackgroundColor(Color.parseColor("#33000000"));
        mDevider.setVisibility(GONE);
        LayoutParams lineParams = new LayoutParams(dp(1), size);
        // With the 1 dp line, the divider takes 16 dp of row width in total: 8 dp before the line
        // and 7 dp after it.
        lineParams.setMargins(dp(8), 0, dp(7), 0);
        addView(mDevider, lineParams);
    }

    private int dp(int value) {
        // Rounds to the nearest whole pixel. For example, dp(3) at density 1.5 gives 4.5, which
        // rounds to 5.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setFilterName(String name) {
        mName.setText(name);
    }

    public void setFilterThumb(Bitmap thumb) {
        mThumb.setImageBitmap(thumb);
    }

    public void setFilter(Filter filter) {
        // Only sets the accessibility description to the English name. The visible name and the
        // thumbnail are set separately through setFilterName and setFilterThumb.
        setContentDescription(filter.getEnglishName());
    }

    public void setFavorite(boolean favorite) {
        mFavorite.setVisibility(favorite ? VISIBLE : GONE);
    }

    public void showPressedBtnBg() {
        mPressed.setVisibility(VISIBLE);
    }

    public void hidePressedImage() {
        mPressed.setVisibility(GONE);
    }

    public void showDevider() {
        mDevider.setVisibility(VISIBLE);
    }

    public void hideDevider() {
        mDevider.setVisibility(GONE);
    }

    public View getmDevider() {
        return mDevider;
    }

    public void setAsNew() {
        mNew.setVisibility(VISIBLE);
    }

    /** Hides the new-dot; true if it was showing. */
    public boolean clearNew() {
        // Reads the visibility before hiding the dot, so the caller learns whether the item was
        // marked new. A second call returns false.
        boolean wasNew = mNew.getVisibility() == VISIBLE;
        mNew.setVisibility(GONE);
        return wasNew;
    }
}
