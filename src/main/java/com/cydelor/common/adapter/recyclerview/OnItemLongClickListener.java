package com.cydelor.common.adapter.recyclerview;

import android.view.View;

public interface OnItemLongClickListener {
    /**
     * @param position the item index in the adapter's list (header offset removed)
     */
    void onItemLongClick(View view, int position);
}
