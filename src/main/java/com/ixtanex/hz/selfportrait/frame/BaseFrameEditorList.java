/*
 * A horizontal scroller whose only child is a LinearLayout row; addItem appends each view to that
 * row at a fixed square size, with the given click listener.
 */
package com.ixtanex.hz.selfportrait.frame;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.melnetor.frame.Frame;
import com.melnetor.util.DensityUtil;

/** A horizontal row of square items of the frame tool. */
public class BaseFrameEditorList extends HorizontalScrollView {

    public interface OnFrameChooseListener {
        /**
         * Called by FrameListFactory's click handler with the tapped Frame.
         */
        void onFrameChooseListener(Frame frame);
    }

    private final LinearLayout mItems;

    public BaseFrameEditorList(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView takes one direct child, so all items go into mItems.
        addView(mItems);
    }

    public void addItem(View item, View.OnClickListener listener) {
        // 56 dp square with a margin of size / 14 on each side, e.g. 112 px gives 8 px.
        int size = DensityUtil.dip2px(getContext(), 56);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(size / 14, size / 14, size / 14, size / 14);
        item.setOnClickListener(listener);
        mItems.addView(item, params);
    }
}
