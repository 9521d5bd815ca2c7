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
     * Each item sets its own span through getSpanSize, looked up by its adapter position.
     */
    public class BaseSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{

        @Override
        public int getSpanSize(int position) {
            return getItem(position).getSpanSize();
        }
    }
    public GridRecyclerViewAdapter(Context context, List<T> items, RecyclerView recyclerView) {
        super(context, items, recyclerView);
    }

}
