/*
 * Shows each Watermark of the given list as a fixed-width ImageView in a row and keeps one
 * selected index. A tap moves the selection through setCurrentIndex, which rebinds every item, and
 * then reports the watermark and its position to the listener. Calling setCurrentIndex from
 * outside marks an item without any report.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.util.DensityUtil;

import java.util.List;

/** The watermark pictures in a row; the chosen one is marked with a light background. */
public class WatermarkRecyclerAdapter extends RecyclerView.Adapter<WatermarkRecyclerAdapter.Holder> {

    public interface OnWatermarkSelectedListener {
        void onWatermarkSelected(Watermark watermark, int pos);
    }

    private final Context mContext;
    private final List<Watermark> mWatermarks;
    /**
     * Starts at 0, the first item; an index outside the list highlights nothing.
     */
    private int mCurrentIndex;
    private OnWatermarkSelectedListener mListener;

    public WatermarkRecyclerAdapter(Context context, List<Watermark> watermarks) {
        mContext = context;
        mWatermarks = watermarks;
    }

    public void setCurrentIndex(int index) {
        mCurrentIndex = index;
        notifyDataSetChanged();
    }

    public void setOnWatermarkSelectedListener(OnWatermarkSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(mContext);
        int pad = DensityUtil.dip2px(mContext, 8);
        // Every item has the same width from DensityUtil.dip2px(mContext, 88) and fills the row's
        // height, so a row too long for the screen scrolls.
        view.setLayoutParams(new RecyclerView.LayoutParams(DensityUtil.dip2px(mContext, 88), ViewGroup.LayoutParams.MATCH_PARENT));
        view.setPadding(pad, pad, pad, pad);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(mWatermarks.get(position).mImageResId);
        // 0x66ffffff is white at alpha 0x66, roughly 40%. Every other position is set back to
        // transparent because holders are reused for different positions.
        view.setBackgroundColor(position == mCurrentIndex ? 0x66ffffff : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the one passed to onBindViewHolder
                // can go stale. NO_POSITION means the holder has no current place in the adapter,
                // and the tap is ignored.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                setCurrentIndex(pos);
                if (mListener != null) {
                    mListener.onWatermarkSelected(mWatermarks.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWatermarks.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
