/*
 * Builds the watermark picker entirely in code: a vertical LinearLayout holds the close arrow and,
 * below it, a horizontal RecyclerView filled from WatermarkFactory. The adapter owns the selected
 * index and the selection listener. This view's setters only pass the index and the listeners on
 * to the adapter or the arrow.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.selfie.R;
import com.melnetor.util.DensityUtil;

/** The watermark picker: a "close" arrow above a horizontal row of the watermarks. */
public class WatermarkListView extends LinearLayout {
    private final ImageView mDownButton;
    private final WatermarkRecyclerAdapter mAdapter;

    public WatermarkListView(Context context) {
        this(context, null);
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 0x4D000000 is black at alpha 0x4D, roughly 30% opacity, so the photo stays visible
        // behind the picker.
        setBackgroundColor(0x4D000000);
        mDownButton = new ImageView(context);
        mDownButton.setImageResource(R.drawable.watermark_list_down);
        int pad = DensityUtil.dip2px(context, 8);
        mDownButton.setPadding(pad, pad, pad, pad);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mDownButton, params);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new WatermarkRecyclerAdapter(context, WatermarkFactory.createWatermarkList());
        list.setAdapter(mAdapter);
        // A height of 0 with weight 1 lets the row take all the height the arrow leaves over.
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Marks the item in the row without calling the selection listener, so the caller can restore
     * a saved choice quietly.
     */
    public void setCurrentIndex(int index) {
        mAdapter.setCurrentIndex(index);
    }

    /** Called when the user closes the picker. */
    public void setDownClickListener(OnClickListener listener) {
        mDownButton.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkRecyclerAdapter.OnWatermarkSelectedListener listener) {
        mAdapter.setOnWatermarkSelectedListener(listener);
    }
}
