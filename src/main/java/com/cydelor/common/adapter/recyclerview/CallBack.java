package com.cydelor.common.adapter.recyclerview;

import android.support.v7.widget.RecyclerView;

/**
 * Implemented by a header or footer holder that wants to know when the adapter drops it. The
 * adapter is a RecyclerViewAdapter.
 */
public interface CallBack {
    void onRemove(RecyclerView recyclerView, RecyclerView.Adapter<?> adapter);
}
