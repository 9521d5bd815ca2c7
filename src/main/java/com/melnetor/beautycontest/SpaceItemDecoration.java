package com.melnetor.beautycontest;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps in a grid: space between the columns (half on each side of a tile) and half of it between
 * the rows, none above the first row or below the last. The rank grid is given a fixed height
 * with 4dp between rows (HomePageActivity.calculateHeightAndSet), so with 6dp here the rows stay
 * 3dp apart and the last one is not clipped.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spans = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int pos = parent.getChildAdapterPosition(view);
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.left = mSpace / 2;
        outRect.right = mSpace / 2;
        outRect.top = pos >= spans ? mSpace / 2 : 0;
    }
}
