/*
 * Shows one category's stamps in a RecyclerView. The list comes from category.getStamps() once, at
 * construction. onCreateViewHolder inflates an item view for each holder. onBindViewHolder fills
 * that view with the stamp's bitmap, tags it with the Stamp and sets a click handler that passes
 * the holder's current position to the one optional listener.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnetor.faceeditor.R;
import com.cydelor.stamp.Stamp;
import com.cydelor.stamp.StampCategory;

import java.util.List;

/**
 * The stickers of one category, for the sticker tool's grid. Each item view's tag is its Stamp.
 */
public class StampRecycleAdapter extends RecyclerView.Adapter<StampRecycleAdapter.StampHolder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context mContext;
    private final List<Stamp> mStamps;
    private OnRecyclerViewItemClickListener mListener;

    public StampRecycleAdapter(Context context, StampCategory category) {
        mContext = context;
        // The returned list is kept by reference, so getItemCount and onBindViewHolder read
        // whatever it holds when they are called.
        mStamps = category.getStamps();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        // The click handler reads this field on every click, so setting it later, or to null, also
        // affects items already bound.
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mStamps.size();
    }

    @Override
    public StampHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item layout's root must be an ImageView, because onBindViewHolder casts itemView to
        // one; attachToRoot is false because RecyclerView adds the view itself.
        return new StampHolder(LayoutInflater.from(mContext).inflate(R.layout.editor_stamp_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final StampHolder holder, int position) {
        Stamp stamp = mStamps.get(position);
        ((ImageView) holder.itemView).setImageBitmap(stamp.createStamp());
        holder.itemView.setTag(stamp);
        holder.itemView.setContentDescription(stamp.toString());
        // Each bind replaces the handler on a recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition gives the position at click time, which can differ from
                    // the bound one after changes, or be RecyclerView.NO_POSITION (-1) for an item
                    // just removed.
                    mListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    static class StampHolder extends RecyclerView.ViewHolder {
        StampHolder(View itemView) {
            super(itemView);
        }
    }
}
