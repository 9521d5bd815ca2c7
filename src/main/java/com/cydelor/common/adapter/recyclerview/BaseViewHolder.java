package com.cydelor.common.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a RecyclerViewAdapter. Subclasses look up their views in bindView, which runs once,
 * when the adapter first sets the view type (before the first bindData). It is not called from
 * the constructor, where the subclass's field initialisers would still wipe what it finds.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected RecyclerView recyclerView;
    protected int viewType;
    private boolean viewsBound;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(int position);

    public abstract void bindData(int position, T data, int viewType);

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        if (!viewsBound) {
            viewsBound = true;
            bindView(getAdapterPosition());
        }
    }
}
