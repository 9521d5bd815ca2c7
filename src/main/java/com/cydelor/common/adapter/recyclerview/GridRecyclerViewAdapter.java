package com.cydelor.common.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelor.common.adapter.ISpanSizeResolver;

import java.util.List;

public abstract class GridRecyclerViewAdapter<T extends ISpanSizeResolver> extends RecyclerViewAdapter<T> {
    /**
     * Returned by getDefautSpanSizeLookup for use with a GridLayoutManager.
     */
    GridLayoutManager.SpanSizeLookup spanSizeLookup = new BaseSpanSizeLookup();

    public GridLayoutManager.SpanSizeLookup getDefautSpanSizeLookup(){
        return spanSizeLookup;
    }


    /**
     * Each item sets its own span through getSpanSize, looked up by its adapter position. The
     * header and the footer take a whole row of the recyclerView's grid.
     */
    public class BaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{

        @Override
        public int getSpanSize(int position) {
            int viewType = getItemViewType(position);
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                return ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
            }
            return getItem(position).getSpanSize();
        }
    }
    public GridRecyclerViewAdapter(Context context, List<T> items, RecyclerView recyclerView) {
        super(context, items, recyclerView);
    }

}
